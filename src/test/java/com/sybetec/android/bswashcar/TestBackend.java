package com.sybetec.android.bswashcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: the backend stand-in (started once, reset for each test, the app pointed at it through its
 * settings), users and orders made on it as the app would make them, and a few ways to walk the screens.
 */
public final class TestBackend {
    public static final String TECH_PHONE = "13800000002";
    public static final String STAFF_PHONE = "13800000003";
    public static final String PASSWORD = "123456";
    private static final String[] STEPS = {"accept_order", "start_wash", "over_order", "over"};

    private static BackendServer server;

    private TestBackend() {
    }

    /** The server with its seed state only. Call before the app first touches UrlConfig. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Each Robolectric sandbox (one per test configuration) has its own server: point the settings back at this one.
        System.setProperty("bswashcar.api", server.url());
        System.setProperty("bswashcar.push", server.url());
        server.reset();
        return server;
    }

    /** Posts to the server as the app would; returns the envelope's data, or fails with the server's message. */
    public static JSONObject call(String path, String... nameValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONObject answer = JSON.parseObject(s.next());
                if (answer.getIntValue("code") != 200) {
                    fail(path + ": " + answer.getString("msg"));
                }
                return answer.getJSONObject("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the server and stores the answer as the app's logged-in user. */
    public static JSONObject login(String phone) {
        JSONObject user = call("/api/v1_oauth/login", "phone", phone, "loginName", phone, "password", PASSWORD, "rid", "");
        PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication()).saveUser(user.toJSONString());
        return user;
    }

    /** Registers a car owner (optionally verified, with a plate) and logs them in; returns their userId. */
    public static String owner(String phone, boolean verified) {
        call("/api/v1_oauth/getSmsCode", "phone", phone, "type", "1");
        call("/api/v1_oauth/usable", "phone", phone, "smsCode", server.smsCode(phone, 1));
        call("/api/v1_oauth/register", "phone", phone, "password", PASSWORD, "rePassword", PASSWORD);
        String userId = login(phone).getJSONObject("loginUser").getString("userId");
        if (verified) {
            call("/api/v1_oauth/real_name", "userName", "张三", "userSex", "0", "userIDCard", "11010519491231002X",
                    "userCarNum", "京A12345", "carColor", "白色", "userId", userId);
            login(phone);
        }
        return userId;
    }

    /** The staff of P001 send this owner a coupon; returns the id of the owner's first unused coupon. */
    public static String coupon(String phone, String userId) {
        call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", phone);
        return call("/api/v1_coupon/coupons", "userId", userId, "status", "0").getJSONArray("coupons")
                .getJSONObject(0).getString("couponUserId");
    }

    /** The owner's order of 轿车车型 with only 外部清洁养护 and this coupon (so free), near P001; returns its id. */
    public static String save(String userId, String couponId) {
        return call("/api/v1_order/save", "userId", userId, "carType", "轿车车型", "incrementType", "外部清洁养护",
                "couponId", couponId, "userAddress", "天安门广场东侧", "latitude", "39.91", "longitude", "116.40")
                .getString("orderId");
    }

    /** A verified owner with this phone places a free order with a coupon from P001; returns its id. */
    public static String placed(String phone) {
        String userId = owner(phone, true);
        return save(userId, coupon(phone, userId));
    }

    /** Accepted by technician M001, washing, washed, closed by the owner: the first `steps` of these. */
    public static void advance(String orderId, int steps) {
        for (int i = 0; i < steps; i++) {
            call("/api/v1_order/" + STEPS[i], "orderId", orderId, "userId", "M001");
        }
    }

    /** In the payment service's place: tells the server that the trade in this order info (dataStr) was paid. */
    public static void paid(String orderInfo) {
        call("/pay/notify", "out_trade_no", orderInfo.replaceAll("^out_trade_no=([^&]*).*$", "$1"));
    }

    public static JSONObject order(String orderId) {
        return call("/api/v1_order/order_detail", "orderId", orderId).getJSONObject("order");
    }

    /** Runs the main looper until the condition holds, while the app's requests run on their own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen `from` started last, which must be a `cls`, opened. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of view `id` in row `position` of a list, once the list shows that row. */
    public static String text(RecyclerView list, int position, int id) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** The list inside the app's R.id.recyclerView under this view. */
    public static RecyclerView list(View root) {
        return ((com.asuka.android.asukaandroid.widget.recycleView.RecyclerView) root.findViewById(R.id.recyclerView))
                .getRecyclerView();
    }

    public static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }
}
