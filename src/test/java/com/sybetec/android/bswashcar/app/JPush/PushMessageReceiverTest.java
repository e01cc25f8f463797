/*
 * Checks that accepting an owner's order produces a push which, once PushService is started,
 * reaches EventBus as a MessageModel carrying that order's id. The test subscribes itself to
 * EventBus, logs the owner in with the device's JPush registration ID, creates and advances an
 * order, then starts the service and polls until its subscriber has recorded an id. The
 * subscription and the service are torn down after each test.
 */
package com.sybetec.android.bswashcar.app.JPush;

import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Main.Model.MessageModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.sybetec.android.bswashcar.TestBackend.advance;
import static com.sybetec.android.bswashcar.TestBackend.call;
import static com.sybetec.android.bswashcar.TestBackend.coupon;
import static com.sybetec.android.bswashcar.TestBackend.save;
import static org.junit.Assert.assertEquals;

/** J27: a technician accepts the owner's order; the push for it reaches the receiver and comes out on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    /**
     * Filled by onMessage in arrival order; only the first entry is checked.
     */
    private final List<String> orderIds = new ArrayList<>();
    private ServiceController<PushService> service;

    @Subscribe
    public void onMessage(MessageModel message) {
        orderIds.add(message.getOrderId());
    }

    @Before
    public void setUp() {
        TestBackend.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void acceptedOrderIsPushedToTheOwner() {
        String phone = "13900000027";
        String userId = TestBackend.owner(phone, true);
        // The rid is the JPush registration ID of this test application, so the login ties the
        // push target to this device.
        call("/api/v1_oauth/login", "phone", phone, "password", TestBackend.PASSWORD,
                "rid", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        String orderId = save(userId, coupon(phone, userId));
        // One step of advance is the acceptance by a technician that the push reports.
        advance(orderId, 1);

        // Started only after the order is accepted, and kept in the field so tearDown destroys it
        // even when the wait below fails.
        service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        // Polls until EventBus has delivered at least one MessageModel to onMessage.
        TestBackend.waitUntil(() -> !orderIds.isEmpty());
        assertEquals(orderId, orderIds.get(0));
    }
}
