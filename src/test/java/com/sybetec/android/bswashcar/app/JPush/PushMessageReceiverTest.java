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

import static com.sybetec.android.bswashcar.TestBackend.call;
import static org.junit.Assert.assertEquals;

/** J27: a technician accepts the owner's order; the push for it reaches the receiver and comes out on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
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
        call("/api/v1_oauth/login", "phone", phone, "password", TestBackend.PASSWORD,
                "rid", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", phone);
        String coupon = call("/api/v1_coupon/coupons", "userId", userId, "status", "0")
                .getJSONArray("coupons").getJSONObject(0).getString("couponUserId");
        String orderId = call("/api/v1_order/save", "userId", userId, "carType", "轿车车型", "incrementType", "外部清洁养护",
                "couponId", coupon, "userAddress", "天安门广场", "latitude", "39.9087", "longitude", "116.3975").getString("orderId");
        call("/api/v1_order/accept_order", "orderId", orderId, "userId", "M001");

        service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        TestBackend.waitUntil(() -> !orderIds.isEmpty());
        assertEquals(orderId, orderIds.get(0));
    }
}
