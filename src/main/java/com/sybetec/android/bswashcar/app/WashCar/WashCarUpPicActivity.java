/*
 * Runs the photo step of a wash for one order. Each pick from the system image picker is copied
 * into the app cache and added to a three-column grid. Submitting uploads the files in list order,
 * one request at a time, each success counting one more and starting the next. Once all are
 * counted, the wash step URL is posted with the order and user ids. Subclasses pick the file type
 * and URL through the constructor and may extend onWashed, which by default sets RESULT_OK and
 * finishes.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo step before and after a wash, for the order passed in as "orderId". Photos come from
 * the system image picker and are copied to the cache; submit uploads them one by one (UP_FILE with
 * this screen's file type), then sends this screen's wash step. Success returns RESULT_OK.
 */
public abstract class WashCarUpPicActivity extends AsukaActivity implements UITableViewDelegate {
    /**
     * Request code that onActivityResult matches to recognise picker results.
     */
    private static final int PICK_IMAGE = 2;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /** File type of the photos: "0" before the wash, "1" after it. */
    private final String type;
    /**
     * Endpoint posted after every photo is uploaded, fixed by the subclass.
     */
    private final String washUrl;
    /**
     * Read from the intent in initView, then used in the cache file name, every upload and the
     * wash request.
     */
    private String orderId;
    /**
     * Files in pick order. The grid shows them, and upload sends them in this order, indexed by
     * uploaded.
     */
    private final List<File> pics = new ArrayList<>();
    /** Photos already on the server; after a failed upload, submit goes on from the next one. */
    private int uploaded;

    /**
     * Subclasses pass fixed values; BeforeWashCarUpPicActivity, for example, passes "0" and
     * START_WASH.
     */
    protected WashCarUpPicActivity(String type, String washUrl) {
        this.type = type;
        this.washUrl = washUrl;
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("orderId");
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        // The grid is bound to the same list, so after a pick, setting the source again shows the
        // new file.
        recyclerView.setDataSource(pics);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject object) {

    }

    @Event(R.id.add_pic)
    private void onAddPic(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored. A picked file gets the current
        // count as the index in its name.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                pics.add(copyToCache(data.getData()));
                recyclerView.setDataSource(pics);
            } catch (IOException e) {
                showWarning("读取图片失败");
            }
        }
    }

    /** The picker hands out a content:// URI; the upload needs a file. */
    private File copyToCache(Uri uri) throws IOException {
        // The name is built from order, type and count, so order 7, type 0 with two photos already
        // picked gives wash_7_0_2.jpg. An existing file of that name is overwritten.
        File file = new File(getCacheDir(), "wash_" + orderId + "_" + type + "_" + pics.size() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read signals the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file;
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // With no photos, nothing is sent, neither uploads nor the wash step.
        if (pics.isEmpty()) {
            showWarning("请先添加照片");
        } else {
            upload();
        }
    }

    private void upload() {
        // When uploaded equals the list size, every photo is on the server and the wash step
        // follows. With three photos, calls send indices 0, 1 and 2, then wash; a repeat submit
        // after that goes straight to wash.
        if (uploaded == pics.size()) {
            wash();
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        para.addBodyParameter("type", type);
        // Sends one file under the form name file, with orderId and type. The next upload starts
        // only from this success callback, so uploads never overlap.
        HttpHelper.upload(this, UrlConfig.UP_FILE, para, "file", pics.get(uploaded), new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // Counted before recursing so the next call picks the next file. If an upload
                // fails the count stays, and the next submit retries that same file.
                uploaded++;
                upload();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void wash() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        // The stored user must hold loginUser.userId, which is sent as the acting user.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        HttpHelper.post(this, washUrl, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // Only success moves on; subclasses hook in here, as FinishWashCarUpPicActivity
                // does.
                onWashed();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /** The wash step is stored: TechWashCarActivity moves on when it sees RESULT_OK. */
    protected void onWashed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_pic, null);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ImageUtil.ShowIamge(((PicViewHolder) hoderView).pic, Uri.fromFile(pics.get(position)).toString());
    }

    private class PicViewHolder extends BaseViewHolder {
        private ImageView pic;

        public PicViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
