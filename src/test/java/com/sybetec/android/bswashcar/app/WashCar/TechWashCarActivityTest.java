/*
 * Plays a technician through one wash order against the test backend. An order is placed and moved
 * to the accepted step, then the wash screen must show the customer, car, service and two map
 * markers. Arriving and finishing each go through a photo screen started for a result, and the
 * server status moves to 2, then 3, with the two photos recorded. The push service then carries
 * the owner's confirmation to the waiting screen, which closes and opens the completion screen.
 * The push field lets tearDown destroy the service even when an assertion fails first.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.JPush.PushService;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.sybetec.android.bswashcar.TestBackend.advance;
import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.order;
import static com.sybetec.android.bswashcar.TestBackend.placed;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the technician arrives, sends photos and starts washing, finishes with photos, and waits for the owner's push. */
@RunWith(RobolectricTestRunner.class)
public class TechWashCarActivityTest {
    /**
     * Stays null until the test starts the service, so tearDown has nothing to destroy before
     * then.
     */
    private ServiceController<PushService> push;

    @Before
    public void setUp() {
        // Prepares the test backend before each test. Every call and order below goes through it.
        TestBackend.server();
    }

    @After
    public void tearDown() {
        if (push != null) {
            push.destroy();
        }
    }

    /** Opens the photo screen started for a result, adds one picked photo, submits; returns the closed screen. */
    private static <T extends WashCarUpPicActivity> T sendPhoto(Class<T> screen, Activity from) {
        // The photo screen must be the next activity started for a result by from. Building it
        // from that intent makes it run with the extras the wash screen actually passed.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T up = Robolectric.buildActivity(screen, started).setup().get();
        up.findViewById(R.id.add_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Each screen class gets its own content URI, and the content resolver is given three
        // bytes for it, so the upload has data to read without a real gallery.
        Uri photo = Uri.parse("content://media/external/images/media/" + screen.getSimpleName());
        shadowOf(up.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Replays the picker's answer with the photo URI as result data, as the system picker
        // would.
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        up.findViewById(R.id.commit).performClick();
        // Commit uploads in the background. The helper waits for the screen to finish and then
        // requires RESULT_OK, which the caller hands back to the wash screen.
        TestBackend.waitUntil(up::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        return up;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void arriveWashFinishThenTheOwnersConfirmationArrives() throws Exception {
        // Moving the order one step puts it in the hands of a technician before the wash screen
        // opens it.
        String orderId = placed("13900000022");
        advance(orderId, 1);
        TestBackend.login(TestBackend.TECH_PHONE);
        // Logging in again with this device's JPush registration ID gives the server the ID the
        // push service later uses.
        TestBackend.call("/api/v1_oauth/login", "phone", TestBackend.TECH_PHONE, "password", TestBackend.PASSWORD,
                "rid", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TechWashCarActivity.class).putExtra("orderId", orderId);
        TechWashCarActivity wash = Robolectric.buildActivity(TechWashCarActivity.class, open).setup().get();
        // The title changes only after the order has loaded, so waiting on it makes the field
        // checks below safe to run.
        TestBackend.waitUntil(() -> "前往洗车地址".contentEquals(wash.getToolBar().getTitle()));
        assertEquals("服务地址：天安门广场东侧", text(wash, R.id.address));
        assertEquals("客户名称：张三", text(wash, R.id.name));
        assertEquals("联系方式：13900000022", text(wash, R.id.phone));
        assertEquals("车辆信息：京A12345  白色", text(wash, R.id.car));
        assertEquals("外部清洁养护(0)", text(list(wash), 0, R.id.money));
        // TencentMap keeps added markers in a private field named markers. Reflection reads that
        // list to check its count and positions: longitude 116.40 first, latitude 39.9087 second.
        Field markers = TencentMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        List<MarkerOptions> marked = (List<MarkerOptions>) markers.get(((MapView) wash.findViewById(R.id.mapview)).getMap());
        assertEquals(2, marked.size());
        assertEquals(116.40, marked.get(0).getPosition().longitude, 1e-9);
        assertEquals(39.9087, marked.get(1).getPosition().latitude, 1e-9);

        wash.findViewById(R.id.arrive).performClick();
        Intent before = sendPhoto(BeforeWashCarUpPicActivity.class, wash).getIntent();
        // The wash screen moves on only when it receives the photo screen's result. Server status
        // 2 means washing has started.
        shadowOf(wash).receiveResult(before, Activity.RESULT_OK, null);
        assertEquals("洗车中", wash.getToolBar().getTitle().toString());
        assertEquals("服务完成", text(wash, R.id.arrive));
        assertEquals("2", order(orderId).getString("status"));

        wash.findViewById(R.id.arrive).performClick();
        FinishWashCarUpPicActivity finish = sendPhoto(FinishWashCarUpPicActivity.class, wash);
        shadowOf(wash).receiveResult(finish.getIntent(), Activity.RESULT_OK, null);
        // After the finish photos the wash screen closes itself and the status is 3. The files are
        // in upload order: type 0 for the photo before washing, type 1 for the one after.
        assertTrue(wash.isFinishing());
        assertEquals("3", order(orderId).getString("status"));
        JSONArray files = order(orderId).getJSONArray("files");
        assertEquals(0, files.getJSONObject(0).getIntValue("type"));
        assertEquals(1, files.getJSONObject(1).getIntValue("type"));

        // The finish photo screen, not the wash screen, starts the waiting screen, so the started
        // intent is read from it.
        Intent waiting = shadowOf(finish).getNextStartedActivity();
        ActivityController<TechFinishWashCarWaitActivity> wait = Robolectric.buildActivity(TechFinishWashCarWaitActivity.class, waiting).setup();
        // The owner confirms on the server first. The push service, started next, delivers that to
        // the waiting screen, which then finishes and starts the completion screen with the title
        // checked below.
        TestBackend.call("/api/v1_order/over", "orderId", orderId);
        push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        TestBackend.waitUntil(wait.get()::isFinishing);
        Intent over = shadowOf(wait.get()).getNextStartedActivity();
        assertEquals(TechWashCarOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("订单完成", over.getStringExtra("title"));
        wait.destroy();
    }
}
