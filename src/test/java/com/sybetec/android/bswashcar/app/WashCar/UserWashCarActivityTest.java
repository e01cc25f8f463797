/*
 * Walks a car owner through the wash flow against the test backend. The flow covers locating and
 * picking an address, choosing services, price and pay countdown, paying by coupon or Alipay,
 * following the order by push, and rating it. Screens started for a result are rebuilt from their
 * captured intents by next and answered with back, so the real activities run in sequence without
 * a launcher. Loads that finish later are awaited with TestBackend.waitUntil, and countdowns are
 * driven by idling the main looper. The wash controller and push service are fields so tearDown
 * can release them.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Coupon.UI.SelectCouponActivity;
import com.sybetec.android.bswashcar.app.JPush.PushService;
import com.sybetec.android.bswashcar.app.Main.UI.LocationActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderReplyActivity;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.maps.MapView;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: order a wash from the wash screen, through address, services, order and coupon screens. */
@RunWith(RobolectricTestRunner.class)
public class UserWashCarActivityTest {
    private static final String PHONE = "13900000011";

    /**
     * The paid Alipay test holds this object's monitor to keep the server from answering while it
     * clicks.
     */
    private BackendServer server;
    private ActivityController<UserWashCarActivity> washing;
    private ServiceController<PushService> push;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    /** The wash screen stays on EventBus until destroyed; the push service polls until destroyed. */
    @After
    public void tearDown() {
        if (washing != null) {
            washing.destroy();
        }
        if (push != null) {
            push.destroy();
        }
    }

    /**
     * Builds a geocoder result in Beijing. The feature name is what the wash screen shows as the
     * address, the first address line prefixes the district, and latitude and longitude place a
     * marker.
     */
    private static Address place(String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAdminArea("北京市");
        a.setAddressLine(0, "北京市东城区" + name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** The next screen started for a result by from, set up from the started intent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the closed screen's result back to the screen that started it. */
    private static void back(Activity to, Activity closed) {
        // Only a finished screen has a result to hand back. The closed screen's own intent tells
        // the receiving screen which request is being answered.
        assertTrue(closed.isFinishing());
        shadowOf(to).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    private static View row(Activity a, int list, int i) {
        // Idles the main looper so pending adapter updates are laid out. getChildAt returns null
        // until row i exists, which callers poll on.
        shadowOf(Looper.getMainLooper()).idle();
        return ((com.asuka.android.asukaandroid.widget.recycleView.RecyclerView) a.findViewById(list)).getRecyclerView().getChildAt(i);
    }

    /** Waits for the pay-way chooser (not the progress dialog, also an AlertDialog) and picks 支付宝. */
    private static void payWithAlipay() {
        TestBackend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // clickOnItem(0) relies on Alipay being the first pay way listed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static List<MarkerOptions> markers(Activity a) {
        // Reads the map's private markers list. The tests wait until it holds three entries before
        // checking addresses.
        return ReflectionHelpers.getField(((MapView) a.findViewById(R.id.mapview)).getMap(), "markers");
    }

    @Test
    public void ordersAWashWithACouponAndCancelsIt() {
        String userId = TestBackend.owner(PHONE, true);
        // The coupon sent for service point P001 is the one the coupon screen lists later. It is
        // what makes the final order free.
        TestBackend.call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", PHONE);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the screen is built so it can ask for location without a
        // prompt. The geocoder is given two places, the first at the GPS fix below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(Arrays.asList(
                place("天安门广场", 39.9087, 116.3975), place("王府井步行街", 39.9149, 116.4108)));

        washing = Robolectric.buildActivity(UserWashCarActivity.class).setup();
        UserWashCarActivity wash = washing.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated after setup so the screen's location listener receives it. The
        // screen then geocodes and marks the map, and three markers show all of that has finished.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestBackend.waitUntil(() -> markers(wash).size() == 3);
        assertEquals("天安门广场", text(wash, R.id.address));
        assertEquals("张三 " + PHONE, text(wash, R.id.name_and_tel));
        assertEquals("京A12345  白色", text(wash, R.id.car_num));
        // The second marker sits at the second geocoded place.
        assertEquals(39.9149, markers(wash).get(1).getPosition().latitude, 1e-9);

        // address: search in the province, pick a row, tick
        wash.findViewById(R.id.address).performClick();
        LocationActivity location = next(wash, LocationActivity.class);
        ((EditText) location.findViewById(R.id.address)).setText("王府井");
        location.findViewById(R.id.confrem).performClick();
        // Search results come back in the order the geocoder was given, so row 1 is the second
        // place.
        TestBackend.waitUntil(() -> row(location, R.id.recyclerView, 1) != null);
        assertEquals("天安门广场", text(row(location, R.id.recyclerView, 0), R.id.title));
        row(location, R.id.recyclerView, 1).performClick();
        // tb_sure returns the pick with type location. back hands it to the wash screen, which
        // marks the map again and shows the new address.
        shadowOf(location).clickMenuItem(R.id.tb_sure);
        assertEquals("location", shadowOf(location).getResultIntent().getStringExtra("type"));
        back(wash, location);
        TestBackend.waitUntil(() -> markers(wash).size() == 3);
        assertEquals("王府井步行街", text(wash, R.id.address));

        // a detail address is required
        wash.findViewById(R.id.ll_address).performClick();
        // The first click without a detail address only toasts. The second click, with a detail,
        // starts the service screen.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) wash.findViewById(R.id.address_detail)).setText("3号楼");
        wash.findViewById(R.id.ll_address).performClick();

        GetServiceActivity service = next(wash, GetServiceActivity.class);
        TestBackend.waitUntil(() -> row(service, R.id.service_recyclerView, 0) != null);
        // Address and detail are joined with no separator.
        assertEquals("王府井步行街3号楼", text(service, R.id.address));
        assertEquals("商务车型(50)", text(row(service, R.id.car_type_recyclerView, 2), R.id.name));
        View basic = row(service, R.id.service_recyclerView, 0);
        assertEquals("外部清洁养护(￥0)", text(basic, R.id.money));
        assertEquals("内饰清洁(￥20)", text(row(service, R.id.service_recyclerView, 1), R.id.money));
        basic.findViewById(R.id.ll_service).performClick();
        // The row is fetched again after the click because the adapter may rebind it. A selected
        // service shows its price in white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, ((TextView) row(service, R.id.service_recyclerView, 0).findViewById(R.id.money)).getCurrentTextColor());
        service.findViewById(R.id.wash_car).performClick();

        WashCarOrderActivity order = next(service, WashCarOrderActivity.class);
        // Total 30.0 is the sedan price 30 plus the basic service at 0, with no discount.
        TestBackend.waitUntil(() -> text(order, R.id.total_money).equals("￥30.0"));
        assertEquals("轿车车型(￥30)", text(order, R.id.car_type));
        assertEquals("0.0元", text(order, R.id.service_money));
        assertEquals("无折扣", text(order, R.id.zhekou));
        assertFalse(((Switch) order.findViewById(R.id.sw)).isEnabled());
        String left = text(order, R.id.time);
        // The pay countdown starts at 10:00 and may already have ticked. After 60 idle seconds the
        // shown time drops by exactly 60, e.g. 09:58 becomes 08:58. substring(7) drops the
        // seven-character label before mm:ss.
        assertTrue(left.matches("支付剩余时间：(10:00|09:5\\d)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(seconds(left.substring(7)) - 60, seconds(text(order, R.id.time).substring(7)));

        // unpaid: the Alipay stand-in answers unpaid, the screen stays
        order.findViewById(R.id.save).performClick();
        payWithAlipay();
        // Without the PaidPayTask shadow, the Alipay call does not succeed and the screen logs a
        // failure. The order still exists on the server, priced 30 and unpaid, and the screen
        // stays for another try.
        TestBackend.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("支付失败")));
        assertFalse(order.isFinishing());
        JSONObject unpaid = TestBackend.call("/api/v1_user/user_order", "userId", userId).getJSONArray("orders").getJSONObject(0);
        assertEquals(30, unpaid.getIntValue("totalMoney"));
        assertFalse(unpaid.getBooleanValue("paid"));

        // the coupon makes it free: saved and returned at once
        order.findViewById(R.id.ll_coupon).performClick();
        SelectCouponActivity coupons = next(order, SelectCouponActivity.class);
        TestBackend.waitUntil(() -> row(coupons, R.id.can_use_recyclerView, 0) != null);
        row(coupons, R.id.can_use_recyclerView, 0).performClick();
        back(order, coupons);
        TestBackend.waitUntil(() -> text(order, R.id.total_money).equals("￥0.0"));
        // With the coupon the total is 0, so saving skips the pay chooser and finishes at once
        // with type pay and the order id.
        assertEquals("天安门服务点", text(order, R.id.coupon));
        order.findViewById(R.id.save).performClick();
        TestBackend.waitUntil(order::isFinishing);
        String orderId = shadowOf(order).getResultIntent().getStringExtra("orderId");
        assertEquals("pay", shadowOf(order).getResultIntent().getStringExtra("type"));
        // Results travel back down the chain, order to service to wash. The wash screen then shows
        // the waiting state, and 65 idle seconds read 01:05 because the order was placed just
        // before.
        back(service, order);
        back(wash, service);
        assertEquals(View.VISIBLE, wash.findViewById(R.id.ll_cancel_order).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("01:05", text(wash, R.id.time));
        JSONObject placed = TestBackend.order(orderId);
        assertEquals("外部清洁养护", placed.getString("incrementType"));
        assertEquals("王府井步行街3号楼", placed.getString("userAddress"));
        assertTrue(placed.getBooleanValue("paid"));

        // cancel
        wash.findViewById(R.id.ll_cancel_order).performClick();
        // alert_right confirms the cancel dialog. Status 5 is cancelled, and the address row
        // reappears for a new order.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        TestBackend.waitUntil(() -> "已取消订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, wash.findViewById(R.id.ll_address).getVisibility());
        assertEquals("5", TestBackend.order(orderId).getString("status"));
    }

    /** Test-only: Alipay that, as the payment service, tells the server the payment was made and answers paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // The server is told of the payment before the app checks, so the order is already
            // paid. 9000 is Alipay's success status.
            TestBackend.paid(orderInfo);
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aPaidAlipayPaymentReturnsTheOrder() {
        TestBackend.owner(PHONE, true);
        // Starts the service screen directly with the coordinates and address it needs, skipping
        // the wash screen.
        Intent intent = new Intent().putExtra("lat", 39.9087).putExtra("lng", 116.3975).putExtra("address", "天安门广场1号");
        GetServiceActivity service;
        synchronized (server) {
            // while the server cannot answer, there is nothing to order yet
            service = Robolectric.buildActivity(GetServiceActivity.class, intent).setup().get();
            service.findViewById(R.id.wash_car).performClick();
            // While services are still loading, the order button starts no screen.
            assertNull(shadowOf(service).getNextStartedActivityForResult());
        }
        TestBackend.waitUntil(() -> row(service, R.id.service_recyclerView, 0) != null);
        service.findViewById(R.id.wash_car).performClick();
        WashCarOrderActivity order = next(service, WashCarOrderActivity.class);
        TestBackend.waitUntil(() -> text(order, R.id.total_money).equals("￥30.0"));
        order.findViewById(R.id.save).performClick();
        payWithAlipay();
        TestBackend.waitUntil(order::isFinishing);
        // A paid order toasts success and returns type pay. It is the first order the mechanic
        // orders endpoint returns for M001, showing technicians can see it.
        assertEquals("支付成功，等待附近的技师接单", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(order).getResultIntent();
        assertEquals("pay", result.getStringExtra("type"));
        JSONObject saved = TestBackend.order(result.getStringExtra("orderId"));
        assertEquals("天安门广场1号", saved.getString("userAddress"));
        assertTrue(saved.getBooleanValue("paid"));
        JSONObject hall = TestBackend.call("/api/v1_order/mechanic_orders", "userId", "M001").getJSONArray("orders").getJSONObject(0);
        assertEquals(result.getStringExtra("orderId"), hall.getString("orderId"));
    }

    /** A technician's photo upload (multipart, as the photo screens send it). */
    private static void upload(String orderId, String type) throws IOException {
        String b = "b0undary";
        // The backend base URL comes from the bswashcar.api system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bswashcar.api") + "/api/v1_order/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        // Three parts, orderId, type and a four-byte file, each framed by the boundary. The body
        // ends with the closing boundary plus "--". The server's answer must contain code 200.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"orderId\"\r\n\r\n" + orderId + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"car.jpg\"\r\n\r\nJPEG\r\n--" + b + "--\r\n";
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":200"));
    }

    private static int seconds(String time) {
        // Parses two-digit mm:ss: "01:05" gives 1 * 60 + 5 = 65.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    @Test
    public void followsTheOrderByPushAndRatesIt() throws IOException {
        String userId = TestBackend.owner(PHONE, true);
        Application app = RuntimeEnvironment.getApplication();
        // Login with the registration ID lets the push service started below receive this owner's
        // order updates.
        TestBackend.call("/api/v1_oauth/login", "phone", PHONE, "password", TestBackend.PASSWORD, "rid", JPushInterface.getRegistrationID(app));
        // Saves an order paid by coupon, so it is placed without going through the pay screen.
        String orderId = TestBackend.save(userId, TestBackend.coupon(PHONE, userId));
        push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);

        washing = Robolectric.buildActivity(UserWashCarActivity.class, new Intent().putExtra("orderId", orderId)).setup();
        UserWashCarActivity wash = washing.get();
        TestBackend.waitUntil(() -> wash.findViewById(R.id.ll_cancel_order).getVisibility() == View.VISIBLE);
        // The waiting timer counts from the order time, so a few seconds have already passed when
        // the screen shows it.
        int waited = seconds(text(wash, R.id.time));
        assertTrue(waited >= 1 && waited < 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(waited + 60, seconds(text(wash, R.id.time)));

        // Moving the order one step has a technician take it. The screen learns of this by push:
        // technician details appear, and cancel and done stay hidden.
        TestBackend.advance(orderId, 1);
        TestBackend.waitUntil(() -> text(wash, R.id.tech_name).equals("服务技师：张师傅"));
        assertEquals(View.GONE, wash.findViewById(R.id.ll_cancel_order).getVisibility());
        assertEquals("服务点：天安门服务点", text(wash, R.id.service_address_name));
        assertEquals("联系方式：" + TestBackend.TECH_PHONE, text(wash, R.id.tech_tel));
        assertEquals(View.GONE, wash.findViewById(R.id.done).getVisibility());

        // A type 0 photo plus start_wash changes the description. A type 1 photo plus over_order
        // shows the done button.
        upload(orderId, "0");
        TestBackend.call("/api/v1_order/start_wash", "orderId", orderId);
        TestBackend.waitUntil(() -> text(wash, R.id.describe).equals("技师已到达，进行洗车中......"));
        upload(orderId, "1");
        TestBackend.call("/api/v1_order/over_order", "orderId", orderId);
        TestBackend.waitUntil(() -> wash.findViewById(R.id.done).getVisibility() == View.VISIBLE);

        // done asks for confirmation; alert_right confirms, and the wash screen finishes and opens
        // the reply screen.
        wash.findViewById(R.id.done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        TestBackend.waitUntil(wash::isFinishing);
        OrderReplyActivity reply = TestBackend.open(wash, OrderReplyActivity.class);
        TestBackend.waitUntil(() -> text(reply, R.id.total_money).equals("￥0.0"));
        assertEquals("天安门服务点", text(reply, R.id.service_address_name));
        assertEquals("张师傅", text(reply, R.id.service_person_name));
        assertEquals("轿车车型", text(reply, R.id.car_type));
        // The list price 30.0 is shown even though the coupon brought the total to 0.
        assertEquals("30.0元", text(reply, R.id.px_money));
        assertEquals("优惠券(天安门服务点)", text(reply, R.id.coupon));
        assertEquals("无", text(reply, R.id.zk));
        assertEquals("外部清洁养护", text(row(reply, R.id.service_recyclerView, 0), R.id.name));
        assertTrue(row(reply, R.id.no_wash_recyclerView, 0) != null && row(reply, R.id.wash_recyclerView, 0) != null);

        View stars = reply.findViewById(R.id.rating_bar);
        // An up event at 76% of the bar's width sets the rating the server later stores as 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.76f, stars.getHeight() / 2f, 0));
        ((EditText) reply.findViewById(R.id.content)).setText("洗得很干净");
        reply.findViewById(R.id.commit).performClick();
        TestBackend.waitUntil(reply::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject done = TestBackend.order(orderId);
        assertEquals("4", done.getString("status"));
        assertEquals("4", done.getString("starLevel"));
        assertEquals("洗得很干净", done.getString("remark"));

        // closed, the screen no longer counts the waiting time
        String shown = text(wash, R.id.time);
        // washing is cleared so tearDown does not destroy it twice. Two idle seconds would change
        // the shown time if the timer still ran.
        washing.destroy();
        washing = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, text(wash, R.id.time));
    }
}
