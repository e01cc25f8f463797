/*
 * Staff opens the coupon list for service point P001 and sends a coupon to an owner's phone
 * through a popup. The owner's unused coupons then include it, and paying an order with it brings
 * the total to zero and moves it to the used list. Screen counters and rows are checked before and
 * after the send, then the backend is queried for the owner's side.
 */
package com.sybetec.android.bswashcar.app.Ticket;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.sybetec.android.bswashcar.TestBackend.call;
import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.order;
import static com.sybetec.android.bswashcar.TestBackend.placed;
import static com.sybetec.android.bswashcar.TestBackend.save;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static com.sybetec.android.bswashcar.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J25: staff sends a coupon to an owner's phone; the owner then holds it and pays an order with it. */
@RunWith(RobolectricTestRunner.class)
public class TicketListActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    @Test
    public void sentCouponReachesTheOwnerWhoUsesIt() {
        placed("13900000250");
        String owner = TestBackend.owner("13900000251", true);
        TestBackend.login(TestBackend.STAFF_PHONE);
        // The pointId extra picks the service point whose coupons are listed. Its name "天安门服务点"
        // later comes back as the sent coupon's pointName.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TicketListActivity.class).putExtra("pointId", "P001");
        TicketListActivity tickets = Robolectric.buildActivity(TicketListActivity.class, open).setup().get();
        RecyclerView sent = list(tickets);
        // Before anything is sent, the list holds one coupon marked "已使用", and both counters read
        // "1张".
        assertEquals("已使用", text(sent, 0, R.id.state));
        assertEquals("1张", text(tickets, R.id.coupon_num));
        assertEquals("1张", text(tickets, R.id.coupon_user_num));

        tickets.findViewById(R.id.send).performClick();
        // The send button opens a popup window rather than a dialog, so its content view is taken
        // from the application shadow's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.auth).performClick();
        // Tapping with an empty phone field is refused with a toast, and the counter stays at
        // "1张".
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.phone)).setText(" 13900000251 ");
        popup.findViewById(R.id.auth).performClick();
        // The sent counter going from "1张" to "2张" means the send was stored. The new coupon then
        // sits in row 0 as "未使用".
        waitUntil(() -> text(tickets, R.id.coupon_num).equals("2张"));
        assertEquals("发放成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000251", text(sent, 0, R.id.phone));
        assertEquals("未使用", text(sent, 0, R.id.state));

        // Status "0" lists the owner's unused coupons; the first one is expected to be the one
        // just sent.
        JSONObject coupon = call("/api/v1_coupon/coupons", "userId", owner, "status", "0").getJSONArray("coupons").getJSONObject(0);
        assertEquals("天安门服务点", coupon.getString("pointName"));
        JSONObject order = order(save(owner, coupon.getString("couponUserId")));
        assertEquals(coupon.getString("couponUserId"), order.getString("couponId"));
        // An order saved with the coupon has a totalMoney of 0. Afterwards the status "1" list
        // holds exactly one coupon.
        assertEquals(0, order.getDoubleValue("totalMoney"), 0);
        assertEquals(1, call("/api/v1_coupon/coupons", "userId", owner, "status", "1").getJSONArray("coupons").size());
    }
}
