/*
 * Downloads images on a small shared thread pool and decodes them into bitmaps. The result is set
 * on the ImageView from the main thread, either as is or cropped to a circle for avatars.
 */
package com.sybetec.android.bswashcar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.asuka.android.asukaandroid.comm.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片：后台线程下载，主线程显示
 */
public class ImageUtil {
    /**
     * Three shared worker threads for all loads; further requests wait in the pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    public static void ShowIamge(ImageView view, String url) {
        load(view, url, false);
    }

    /**
     * 头像，裁成圆形
     */
    public static void ShowHeader(ImageView view, String url) {
        load(view, url, true);
    }

    private static void load(final ImageView view, final String url, final boolean round) {
        // A null or empty url is ignored, and the view keeps whatever it already shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Data that cannot be decoded as an image is dropped with no log and no change
                    // to the view.
                    if (bitmap == null) {
                        return;
                    }
                    // The bitmap is decoded off the main thread, but views may only be changed on
                    // it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (round) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                                // Circular clipping uses the shorter side, so non-square pictures
                                // are cropped.
                                drawable.setCircular(true);
                                view.setImageDrawable(drawable);
                            } else {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a malformed url or a network error, is only logged.
                    LogUtil.e(url + " " + e);
                }
            }
        });
    }
}
