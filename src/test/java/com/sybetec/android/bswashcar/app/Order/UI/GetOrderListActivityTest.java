/*
 * Checks the technician's order hall in three steps. One placed order shows on first load, and a
 * second one shows after the refresh listener is fired. Accepting the top row through its confirm
 * dialog then finishes the hall and starts the wash screen with that order's id. The technician is
 * logged in after each placed() call and before the hall loads or reloads. The stored order is
 * then read back to confirm the acceptance.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.WashCar.TechWashCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.sybetec.android.bswashcar.TestBackend.order;
import static com.sybetec.android.bswashcar.TestBackend.placed;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J21: the order hall lists the placed orders, a pull reloads it; confirming one accepts it and opens the wash screen. */
@RunWith(RobolectricTestRunner.class)
public class GetOrderListActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    @Test
    public void confirmingAnOfferedOrderAcceptsIt() throws Exception {
        placed("13900000021");
        TestBackend.login(TestBackend.TECH_PHONE);
        GetOrderListActivity hall = Robolectric.buildActivity(GetOrderListActivity.class).setup().get();
        // The pull view wraps both a RecyclerView and a SwipeRefreshLayout; rows are read from the
        // inner list.
        AsukaPullRecyclerView pull = hall.findViewById(R.id.recyclerView);
        RecyclerView list = pull.getRecyclerView();
        assertEquals("服务地址：天安门广场东侧", text(list, 0, R.id.service_address_name));

        String orderId = placed("13900000022");
        TestBackend.login(TestBackend.TECH_PHONE);
        // A pull gesture ends in the refresh layout's listener.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so it is made accessible. Calling onRefresh directly runs the same
        // reload as a pull, without any touch events.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(pull.getRefreshLayout())).onRefresh();
        // A count of 2 means the reload picked up the second order, which is expected at position
        // 0 as its phone "13900000022" shows.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("联系方式：13900000022", text(list, 0, R.id.phone));
        assertEquals("车型：轿车车型", text(list, 0, R.id.car_type));
        assertEquals("增值服务：外部清洁养护", text(list, 0, R.id.service_name));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.get_order).performClick();
        // The dialog is fetched as the latest one shown, which is the one the row's get_order
        // button opened. alert_right is its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        TestBackend.waitUntil(hall::isFinishing);
        Intent wash = shadowOf(hall).getNextStartedActivity();
        assertEquals(TechWashCarActivity.class.getName(), wash.getComponent().getClassName());
        assertEquals(orderId, wash.getStringExtra("orderId"));
        // Status "1" and the mechanic name are read from the backend rather than the screen, which
        // shows that the acceptance was stored.
        assertEquals("1", order(orderId).getString("status"));
        assertEquals("张师傅", order(orderId).getString("mechanicName"));
    }
}
