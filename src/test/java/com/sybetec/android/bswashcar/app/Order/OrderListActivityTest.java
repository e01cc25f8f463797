/*
 * Builds an owner's order history through backend calls, then checks the order list screen and
 * both detail screens. One order is moved on four status steps and rated; the other is cancelled.
 * Rows are read through row(), which idles the main looper first. Each tap is followed by open()
 * to build the started detail screen, and the test waits for that screen's money field before
 * checking its other fields.
 */
package com.sybetec.android.bswashcar.app.Order;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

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

import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.open;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: the owner's order records open the finished and the cancelled order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    /**
     * The same phone creates the owner and is passed to TestBackend.coupon, so the coupon used by
     * the finished order belongs to this owner.
     */
    private static final String PHONE = "13900000017";

    @Before
    public void setUp() {
        TestBackend.server();
    }

    /**
     * Idling the main looper first lets posted adapter updates run before the row is read.
     * getChildAt returns null while the list has fewer than i + 1 rows, which is what the wait on
     * row 1 relies on.
     */
    private static View row(Activity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).getChildAt(i);
    }

    /**
     * Saves an order at a fixed address and coordinates and returns its orderId. The increments
     * argument is a comma-separated list, as in the cancelled order's two add-ons, and an empty
     * coupon string saves an order with no coupon.
     */
    private static String order(String userId, String carType, String increments, String coupon) {
        return TestBackend.call("/api/v1_order/save", "userId", userId, "carType", carType, "incrementType", increments,
                "couponId", coupon, "userAddress", "天安门广场1号", "latitude", "39.9087", "longitude", "116.3975").getString("orderId");
    }

    @Test
    public void listsOrdersAndOpensFinishedAndCancelledDetails() {
        String userId = TestBackend.owner(PHONE, true);
        String finished = order(userId, "轿车车型", "外部清洁养护", TestBackend.coupon(PHONE, userId));
        // The finished order is moved on four steps before it is appraised. The finished detail
        // screen later shows that appraisal's remark "很好" and level 5.
        TestBackend.advance(finished, 4);
        TestBackend.call("/api/v1_order/appraise", "orderId", finished, "level", "5", "remark", "很好");
        TestBackend.call("/api/v1_order/cancel", "orderId", order(userId, "商务车型", "外部清洁养护,内饰清洁", ""));

        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // Row 1 existing means both orders are shown. The cancelled order, created last, is
        // expected in row 0 and the finished one in row 1.
        TestBackend.waitUntil(() -> row(list, 1) != null);
        assertEquals("订单状态：已取消", text(row(list, 0), R.id.name));
        assertEquals("车型：商务车型", text(row(list, 0), R.id.car_type));
        assertEquals("订单状态：已完成", text(row(list, 1), R.id.name));
        assertEquals("增值服务：外部清洁养护", text(row(list, 1), R.id.service));
        assertEquals("服务地址：天安门广场1号", text(row(list, 1), R.id.address));

        row(list, 1).performClick();
        OrderFinishDetailActivity done = open(list, OrderFinishDetailActivity.class);
        // The wash money is "30.0元", yet the total is expected to be "0.0元", with the coupon line
        // naming the service point that issued it.
        TestBackend.waitUntil(() -> text(done, R.id.total_money).equals("0.0元"));
        assertEquals("天安门服务点", text(done, R.id.service_address_name));
        assertEquals("张师傅", text(done, R.id.tech_name));
        assertEquals("30.0元", text(done, R.id.wash_money));
        assertEquals("优惠券(天安门服务点)", text(done, R.id.coupon));
        assertEquals("很好", text(done, R.id.remark));
        // The rating bar's star step carries the level "5" sent with the appraisal and is compared
        // with zero tolerance.
        assertEquals(5f, ((RatingBar) done.findViewById(R.id.rating_bar)).getStarStep(), 0f);

        row(list, 0).performClick();
        OrderCancelDetailActivity cancelled = open(list, OrderCancelDetailActivity.class);
        // The cancelled order is a business car with two add-ons. Its detail shows "￥90.0" in
        // total and "40.0元" for add-ons, and "无" as the coupon because it was saved with an empty
        // coupon id.
        TestBackend.waitUntil(() -> text(cancelled, R.id.total_money).equals("￥90.0"));
        assertEquals("商务车型", text(cancelled, R.id.car_type));
        assertEquals("40.0元", text(cancelled, R.id.zz_money));
        assertEquals("无", text(cancelled, R.id.coupon));
    }
}
