package com.sybetec.android.bswashcar.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.TestBackend;

import org.robolectric.Robolectric;

import static com.sybetec.android.bswashcar.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the technician's and staff's tests: car owners' orders and the other side's steps, sent to the server as the app
 * would, and a few ways to walk the screens.
 */
public final class Steps {
    private static final String[] STEPS = {"accept_order", "start_wash", "over_order", "over"};

    private Steps() {
    }

    /** A verified owner with this phone gets a P001 coupon from the staff and places a zero-total order with it near P001. */
    public static String placed(String phone) {
        String userId = TestBackend.owner(phone, true);
        call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", phone);
        return save(userId);
    }

    /** The owner's order with their first unused coupon and only 外部清洁养护. */
    public static String save(String userId) {
        String coupon = call("/api/v1_coupon/coupons", "userId", userId, "status", "0").getJSONArray("coupons")
                .getJSONObject(0).getString("couponUserId");
        return call("/api/v1_order/save", "userId", userId, "carType", "轿车车型", "incrementType", "外部清洁养护",
                "couponId", coupon, "userAddress", "天安门广场东侧", "latitude", "39.91", "longitude", "116.40")
                .getString("orderId");
    }

    /** Accepted by technician M001, washing, washed, closed by the owner: the first `steps` of these. */
    public static void advance(String orderId, int steps) {
        for (int i = 0; i < steps; i++) {
            call("/api/v1_order/" + STEPS[i], "orderId", orderId, "userId", "M001");
        }
    }

    public static JSONObject order(String orderId) {
        return call("/api/v1_order/order_detail", "orderId", orderId).getJSONObject("order");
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
    public static String text(android.support.v7.widget.RecyclerView list, int position, int id) {
        TestBackend.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    public static android.support.v7.widget.RecyclerView list(Activity activity) {
        return ((com.asuka.android.asukaandroid.widget.recycleView.RecyclerView) activity.findViewById(
                com.sybetec.android.bswashcar.R.id.recyclerView)).getRecyclerView();
    }
}
