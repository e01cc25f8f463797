package com.sybetec.android.bswashcar.app.Order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Order.UI.OrderCancelDetailActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderFinishDetailActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderListActivity;
import com.sybetec.android.bswashcar.views.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: the owner's order records open the finished and the cancelled order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    private static final String PHONE = "13900000017";

    @Before
    public void setUp() {
        TestBackend.server();
    }

    private static View row(Activity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((com.asuka.android.asukaandroid.widget.recycleView.RecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView().getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String order(String userId, String carType, String increments, String coupon) {
        return TestBackend.call("/api/v1_order/save", "userId", userId, "carType", carType, "incrementType", increments,
                "couponId", coupon, "userAddress", "天安门广场1号", "latitude", "39.9087", "longitude", "116.3975").getString("orderId");
    }

    private static <T extends Activity> T open(Activity list, View row, Class<T> cls) {
        row.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    @Test
    public void listsOrdersAndOpensFinishedAndCancelledDetails() {
        String userId = TestBackend.owner(PHONE, true);
        TestBackend.call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", PHONE);
        String coupon = TestBackend.call("/api/v1_coupon/coupons", "userId", userId, "status", "0").getJSONArray("coupons").getJSONObject(0).getString("couponUserId");
        String finished = order(userId, "轿车车型", "外部清洁养护", coupon);
        TestBackend.call("/api/v1_order/accept_order", "orderId", finished, "userId", "M001");
        TestBackend.call("/api/v1_order/start_wash", "orderId", finished);
        TestBackend.call("/api/v1_order/over_order", "orderId", finished);
        TestBackend.call("/api/v1_order/over", "orderId", finished);
        TestBackend.call("/api/v1_order/appraise", "orderId", finished, "level", "5", "remark", "很好");
        TestBackend.call("/api/v1_order/cancel", "orderId", order(userId, "商务车型", "外部清洁养护,内饰清洁", ""));

        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        TestBackend.waitUntil(() -> row(list, 1) != null);
        assertEquals("订单状态：已取消", text(row(list, 0), R.id.name));
        assertEquals("车型：商务车型", text(row(list, 0), R.id.car_type));
        assertEquals("订单状态：已完成", text(row(list, 1), R.id.name));
        assertEquals("增值服务：外部清洁养护", text(row(list, 1), R.id.service));
        assertEquals("服务地址：天安门广场1号", text(row(list, 1), R.id.address));

        OrderFinishDetailActivity done = open(list, row(list, 1), OrderFinishDetailActivity.class);
        TestBackend.waitUntil(() -> text(done, R.id.total_money).equals("0.0元"));
        assertEquals("天安门服务点", text(done, R.id.service_address_name));
        assertEquals("张师傅", text(done, R.id.tech_name));
        assertEquals("30.0元", text(done, R.id.wash_money));
        assertEquals("优惠券(天安门服务点)", text(done, R.id.coupon));
        assertEquals("很好", text(done, R.id.remark));
        assertEquals(5f, ((RatingBar) done.findViewById(R.id.rating_bar)).getStarStep(), 0f);

        OrderCancelDetailActivity cancelled = open(list, row(list, 0), OrderCancelDetailActivity.class);
        TestBackend.waitUntil(() -> text(cancelled, R.id.total_money).equals("￥90.0"));
        assertEquals("商务车型", text(cancelled, R.id.car_type));
        assertEquals("40.0元", text(cancelled, R.id.zz_money));
        assertEquals("无", text(cancelled, R.id.coupon));
    }
}
