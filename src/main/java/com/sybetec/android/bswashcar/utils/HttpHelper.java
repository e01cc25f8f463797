/*
 * Runs HTTP calls with HttpURLConnection on a new thread, then hands the response to the main
 * thread. request optionally shows the activity's loading indicator, send builds and sends the
 * query string, form body or multipart body and reads the reply as UTF-8, and answer unwraps the
 * JSON envelope into Ok callbacks. Network failures and unparseable replies both reach answer as a
 * missing or bad body and end up in the same warning path.
 */
package com.sybetec.android.bswashcar.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.asuka.android.asukaandroid.http.EGRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 网络请求：后台线程发请求，主线程回调。
 * 返回格式 {"code":200,"msg":"..","data":{..}}，code 为 200 时 success 收到 data，否则提示 msg；之后都会调用 complete。
 */
public class HttpHelper {
    /**
     * Shown when there is no parsable reply or the reply has no msg.
     */
    private static final String NET_ERROR = "网络连接失败，请稍后重试";

    /**
     * success gets data re-serialised as a JSON string; complete then gets msg, which may be null,
     * and runs on both the success and the failure path.
     */
    public interface Ok {
        void success(String result);

        void complete(String result);
    }

    /**
     * GET with the loading indicator; the params go into the query string.
     */
    public static void get(AsukaActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, "GET", url, params, null, null, true, ok);
    }

    /**
     * Same as get but never shows or hides the loading indicator.
     */
    public static void getNoProgress(AsukaActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, "GET", url, params, null, null, false, ok);
    }

    /**
     * POST with the params as a url-encoded form body.
     */
    public static void post(AsukaActivity activity, String url, EGRequestParams params, Ok ok) {
        request(activity, "POST", url, params, null, null, true, ok);
    }

    /**
     * multipart/form-data 上传：fields 为普通字段，file 放在 fileField 字段里
     */
    public static void upload(AsukaActivity activity, String url, EGRequestParams fields, String fileField, File file, Ok ok) {
        // A non-null file makes send switch to a multipart body.
        request(activity, "POST", url, fields, fileField, file, true, ok);
    }

    private static void request(final AsukaActivity activity, final String method, final String url, final EGRequestParams params,
                                final String fileField, final File file, final boolean progress, final Ok ok) {
        // The show here and the dismiss on the main thread are both gated on progress, so every
        // show is paired with one dismiss.
        if (progress) {
            activity.showLoging();
        }
        // Each call starts its own thread; there is no pooling or cancellation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = send(method, url, params, fileField, file);
                } catch (IOException e) {
                    // Timeouts and connection errors end here and leave body null, which answer
                    // turns into the NET_ERROR warning.
                    LogUtil.e(url + " " + e);
                }
                final String answer = body;
                // Posting to the main looper lets the callbacks and activity UI calls touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress) {
                            activity.dissmisLoging();
                        }
                        answer(activity, answer, ok);
                    }
                });
            }
        }).start();
    }

    private static void answer(AsukaActivity activity, String body, Ok ok) {
        // Whether parsing returns null or throws, for example on an empty body or a JSON array,
        // json stays null and the failure path runs.
        JSONObject json = null;
        try {
            json = JSON.parseObject(body);
        } catch (Exception e) {
            LogUtil.e("bad answer: " + body);
        }
        String msg = json == null ? NET_ERROR : json.getString("msg");
        // A missing code reads as 0 through getIntValue, so only an explicit 200 counts as
        // success. For example, {"code":200,"msg":"ok","data":{"id":1}} gives
        // success("{\"id\":1}") and then complete("ok").
        if (json != null && json.getIntValue("code") == 200) {
            Object data = json.get("data");
            // A success reply with no data still gives success a valid empty object.
            ok.success(data == null ? "{}" : JSON.toJSONString(data));
        } else {
            // {"code":500,"msg":"fail"} shows "fail" and then calls complete("fail").
            activity.showWarning(msg == null ? NET_ERROR : msg);
        }
        ok.complete(msg);
    }

    private static String send(String method, String url, EGRequestParams params, String fileField, File file) throws IOException {
        // Built for every method: GET appends it, a form POST writes it as the body, and multipart
        // ignores it and writes the params itself.
        String query = encode(params);
        if ("GET".equals(method) && query.length() > 0) {
            // Keeps any existing query: "a?x=1" plus "y=2" becomes "a?x=1&y=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A 15 s connect timeout and a 30 s read timeout; a timeout surfaces as an IOException
        // handled in request.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method);
        // Methods other than POST send no body.
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            if (file == null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            } else {
                writeMultipart(conn, params, fileField, file);
            }
        }
        // For status 400 and above, the error stream is read, so a server error envelope can still
        // reach answer; with no error body the call fails as an IOException.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        conn.disconnect();
        // Decoded as UTF-8 whatever the response Content-Type says.
        return bytes.toString("UTF-8");
    }

    private static void writeMultipart(HttpURLConnection conn, EGRequestParams params, String fileField, File file) throws IOException {
        // The timestamp makes the separator vary between uploads.
        String boundary = "----bswashcar" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        if (params != null) {
            for (String[] pair : params.getBodyParams()) {
                // Null values are skipped, as in encode; values are written raw, without URL
                // encoding.
                if (pair[1] != null) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n"
                            + pair[1] + "\r\n").getBytes("UTF-8"));
                }
            }
        }
        // An unknown extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
        copy(new FileInputStream(file), out);
        // The closing boundary ends with "--", which marks the end of the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Reads until read returns no data, then closes the input; the output stays open for the
     * caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
    }

    /**
     * name=value&...，值为 null 的参数不发送
     */
    private static String encode(EGRequestParams params) throws IOException {
        // Null params give "", so a GET url is left unchanged.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String[] pair : params.getBodyParams()) {
                if (pair[1] != null) {
                    // [["a","1"],["b",null],["c","x y"]] gives "a=1&c=x+y", since URLEncoder turns
                    // a space into '+'.
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(pair[0], "UTF-8"))
                            .append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
