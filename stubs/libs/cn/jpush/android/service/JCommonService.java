// Stand-in for the JPush client SDK's service (no registry serves it): while push is not stopped it
// fetches this device's messages from the push server every 3 s and broadcasts each to the app.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.jpush.android.api.JPushInterface;

public class JCommonService extends Service {

    private static final String TAG = "JCommonService";
    /** The push server's address, e.g. http://127.0.0.1:PORT; unset, nothing is fetched. */
    private static final String SERVER_PROPERTY = "bswashcar.push";
    private static final long INTERVAL_MS = 3000;

    /** The thread running the loop; the loop ends when this no longer names it. */
    private volatile Thread poller;

    public JCommonService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (poller == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "jpush-poll");
            thread.setDaemon(true);
            poller = thread;
            thread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Unlike the real JPush SDK, which keeps its own connection to the JPush service and is
     * configured by the app key in the manifest, this stub gets messages only by polling the
     * address in the bswashcar.push system property over HTTP, so no message arrives while that
     * property is unset or the server does not answer.
     */
    private void poll() {
        final Thread self = Thread.currentThread();
        Handler main = new Handler(Looper.getMainLooper());
        while (poller == self) {
            if (!JPushInterface.isPushStopped(this)) {
                final JSONArray messages = fetch(JPushInterface.getRegistrationID(this));
                if (messages != null && !messages.isEmpty()) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (poller == self) {
                                broadcast(messages);
                            }
                        }
                    });
                }
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * GET <server>/push/fetch?rid=..., answered {"code":200,"msg":"","data":{"messages":[...]}}.
     * Returns null when there is no server or the fetch fails.
     */
    private static JSONArray fetch(String rid) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(server + "/push/fetch?rid=" + URLEncoder.encode(rid, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject envelope = JSON.parseObject(new String(body.toByteArray(), "UTF-8"));
            if (envelope == null || envelope.getIntValue("code") != 200) {
                return null;
            }
            JSONObject data = envelope.getJSONObject("data");
            return data == null ? null : data.getJSONArray("messages");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "push fetch failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(JSONArray messages) {
        String pkg = getPackageName();
        for (int i = 0; i < messages.size(); i++) {
            Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
            intent.addCategory(pkg);
            intent.setPackage(pkg);
            intent.putExtra(JPushInterface.EXTRA_MESSAGE, JSON.toJSONString(messages.get(i)));
            sendBroadcast(intent);
        }
    }
}
