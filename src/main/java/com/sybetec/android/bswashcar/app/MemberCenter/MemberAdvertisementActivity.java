/*
 * Reads the promotion code from the launch intent, shows it as text and draws it as a square QR
 * code. With no code, only a waiting message is shown and no image is set. The ZXing matrix is
 * turned pixel by pixel into an int colour array, then into an RGB_565 bitmap.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybetec.android.bswashcar.R;

/**
 * Shows the promotion code passed in as "recommCode", as text and as a QR code.
 */
@ContentView(R.layout.activity_member_advertisement)
public class MemberAdvertisementActivity extends AsukaActivity {
    /**
     * Width and height in pixels of both the requested matrix and the bitmap, so the pixel array
     * holds 480 × 480 = 230400 entries.
     */
    private static final int QR_SIZE = 480;

    @ViewInject(R.id.code)
    private TextView code;
    @ViewInject(R.id.qr_code)
    private ImageView qr_code;

    @Override
    protected void initView() {
        String recommCode = getIntent().getStringExtra("recommCode");
        // The profile screens pass null when the entry is tapped before their profile has loaded.
        if (StringUtils.isEmpty(recommCode)) {
            code.setText("推广码获取中，请稍后再试");
            return;
        }
        code.setText("我的推广码：" + recommCode);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(recommCode, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major fill: pixel (x, y) goes to index y * QR_SIZE + x, so (3, 2) lands
                    // at 2 * 480 + 3 = 963.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qr_code.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565));
        } catch (WriterException e) {
            // An encoding failure is only logged. The text stays set and the image view is left
            // without a bitmap.
            LogUtil.e("推广码二维码生成失败：" + e);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }
}
