/*
 * Creates three orders from three phones and moves two of them on by one and four steps. It then
 * opens the staff service hall and checks its three pager tabs: waiting, in progress and done.
 * Each tab's first row is tapped to open that order's own detail screen. Each list is reached
 * through its fragment's getInstance() view, and each detail screen is waited on until its loaded
 * text appears.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Order.Fragment.DealedOrderFragment;
import com.sybetec.android.bswashcar.app.Order.Fragment.DealingOrderFragment;
import com.sybetec.android.bswashcar.app.Order.Fragment.UndealOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sybetec.android.bswashcar.TestBackend.advance;
import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.open;
import static com.sybetec.android.bswashcar.TestBackend.placed;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static com.sybetec.android.bswashcar.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;

/** J24: the staff's service hall lists waiting, running and done orders, each opening its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ManageOrderActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    @Test
    public void tabsListOrdersByStateAndOpenTheirDetails() {
        placed("13900000241");
        // How far an order is advanced decides its tab. An order that is only placed lists as
        // waiting (…241). One step puts it under "订单处理中" with technician "张师傅" and state "前往服务点"
        // (…242). Four steps put it under "已完成订单" as "订单已完成" (…243).
        advance(placed("13900000242"), 1);
        advance(placed("13900000243"), 4);
        // Staff logs in after the orders exist and before the hall loads them.
        TestBackend.login(TestBackend.STAFF_PHONE);
        ManageOrderActivity hall = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
        ViewPager pager = hall.findViewById(R.id.pager);
        assertEquals("待处理订单", pager.getAdapter().getPageTitle(0));
        assertEquals("订单处理中", pager.getAdapter().getPageTitle(1));
        assertEquals("已完成订单", pager.getAdapter().getPageTitle(2));

        // Rows are read from the view of the fragment returned by getInstance(). The assertions
        // only hold if that is the fragment the pager shows.
        RecyclerView waiting = list(UndealOrderFragment.getInstance().getView());
        assertEquals("联系方式：13900000241", text(waiting, 0, R.id.tel));
        waiting.findViewHolderForAdapterPosition(0).itemView.performClick();
        ServiceOrderWaitActivity wait = open(hall, ServiceOrderWaitActivity.class);
        // The detail screen fills in after it starts, so the test waits on the phone text before
        // reading the address.
        waitUntil(() -> text(wait, R.id.tel).equals("联系方式：13900000241"));
        assertEquals("服务地址：天安门广场东侧", text(wait, R.id.address));

        RecyclerView running = list(DealingOrderFragment.getInstance().getView());
        assertEquals("联系方式：13900000242", text(running, 0, R.id.tel));
        assertEquals("服务技师：张师傅", text(running, 0, R.id.service_person_name));
        running.findViewHolderForAdapterPosition(0).itemView.performClick();
        ServiceOrderdealingActivity dealing = open(hall, ServiceOrderdealingActivity.class);
        waitUntil(() -> text(dealing, R.id.state).equals("订单状态：前往服务点"));
        assertEquals("服务点：天安门服务点", text(dealing, R.id.service_name));

        RecyclerView done = list(DealedOrderFragment.getInstance().getView());
        assertEquals("订单已完成", text(done, 0, R.id.state));
        assertEquals("联系方式：13900000243", text(done, 0, R.id.tel));
        done.findViewHolderForAdapterPosition(0).itemView.performClick();
        TeachOrderDetailActivity detail = open(hall, TeachOrderDetailActivity.class);
        // The done order's detail is only checked for its money field reaching "6.0".
        waitUntil(() -> text(detail, R.id.money).equals("6.0"));
    }
}
