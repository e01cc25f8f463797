/*
 * Offers an app update and carries it out: showNoticeDialog shows the version and notes, and the
 * update button starts download. The download runs on a new thread and writes the APK into the
 * app's external files dir, or the cache dir when that is unavailable. Progress goes to a blocking
 * progress dialog through a main-looper handler. When the thread ends, the dialog is closed on the
 * main thread, and the file is either passed to install, which hands a FileProvider URI to the
 * system package installer, or a failure toast is shown.
 */
package com.sybetec.android.bswashcar.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.asuka.android.asukaandroid.comm.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新内容，确认后下载 APK 并交给系统安装
 */
public class UpdateManager {
    /**
     * Must equal the authority of the app's declared FileProvider, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.sybetec.android.bswashcar.fileprovider";
    private final Context context;
    /**
     * Bound to the main looper so progress, dismiss and install run on the UI thread while the
     * download does not.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * The negative button has a null listener, so it only closes the dialog.
     */
    public void showNoticeDialog(String versionNum, String remark, final String downloadUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionNum)
                .setMessage(remark)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(downloadUrl);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(final String downloadUrl) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载");
        // Not cancelable: the dialog stays up until the worker thread posts its dismiss.
        progress.setCancelable(false);
        progress.show();
        File dir = context.getExternalFilesDir(null);
        // A fixed name, so each download overwrites the previous APK.
        final File file = new File(dir == null ? context.getCacheDir() : dir, "bswashcar.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    // This is -1 when the server sends no length, and then the percentage stays 0
                    // for the whole download.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int shown = 0;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // done is a long so that done * 100 cannot overflow; 3 MB done of 10 MB
                        // gives 30.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the whole percentage changes, so there are at most 100
                        // posts rather than one per 8 KB chunk.
                        if (percent != shown) {
                            shown = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    ok = true;
                } catch (IOException e) {
                    // Any I/O failure, a malformed URL included, leaves ok false and is only
                    // logged.
                    LogUtil.e(downloadUrl + " " + e);
                }
                // A final copy of ok, because the inner Runnable can only capture effectively
                // final values.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (success) {
                            install(file);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting
        // from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
