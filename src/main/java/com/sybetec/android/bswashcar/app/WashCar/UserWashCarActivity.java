/*
 * Drives a car-wash request screen on a Tencent map, switching its panels between placing a new
 * request and following an existing order. With no order id, initView loads the user's name, phone
 * and car and asks for location permissions; the first accepted fix in onLocationChanged stores
 * the coordinates, and initData plots nearby service points plus the user's car and fits the
 * camera to them. With an order id, whether from the intent, an EventBus MessageModel or a pay
 * result, loadOrderMessage shows the panel for the order status and plots the service point and
 * car. Other screens report back through onActivityResult by a "type" extra, and cancelOrder and
 * finishOrder close the order with HTTP posts. Markers and camera fitting share the points list,
 * which every reload clears together with the map.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Auth.UI.ModifyCarActivity;
import com.sybetec.android.bswashcar.app.Main.Model.MessageModel;
import com.sybetec.android.bswashcar.app.Main.UI.LocationActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderReplyActivity;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.TimerHelper;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * 用户点击洗车
 */
@ContentView(R.layout.activity_use_wash_car)
public class UserWashCarActivity extends AsukaActivity implements TencentLocationListener {

    /**
     * Shows carNum and carColor separated by two spaces, with an empty part for either value that
     * is empty.
     */
    @ViewInject(R.id.car_num)
    private TextView car_num;

    @ViewInject(R.id.tech_name)
    private TextView tech_name;

    @ViewInject(R.id.tech_tel)
    private TextView tech_tel;

    @ViewInject(R.id.service_address_name)
    private TextView service_address_name;

    /**
     * Hidden until a loaded order has status "3"; tapping it asks for confirmation and then runs
     * finishOrder.
     */
    @ViewInject(R.id.done)
    private TextView done;

    @ViewInject(R.id.mapview)
    private MapView mapView;

    /**
     * Taken from mapView in initView before any load starts, because every marker, clear and
     * camera move goes through it.
     */
    protected TencentMap tencentMap;

    private DefaultClusterRenderer defaultClusterRenderer;
    private ClusterManager clusterManager;

    /**
     * Gates onLocationChanged so only the first good fix after each registration updates the
     * position and reloads the map; initView and initTencentLocationRequest set it back to true.
     */
    private boolean isFirstLocation;

    /**
     * Filled from the user profile or from the car screen's result, and forwarded to
     * GetServiceActivity and ModifyCarActivity.
     */
    private String carNum;

    private String carColor;

    private int selectCarIndex;

    /**
     * Current position, from the first accepted fix or the location screen's result; initData
     * sends it to the server and it is forwarded to other screens.
     */
    private double lat;

    private double lng;

    /**
     * Built by onNextPage from the shown address plus the typed detail; null until that succeeds,
     * so onAddress may forward null.
     */
    private String addressDetail;

    /**
     * These four layouts act as the screen's states: ll_address for entering a new request,
     * ll_cancel_order while waiting for acceptance, ll_order_accept once a mechanic is assigned,
     * and ll_wash, which every branch that changes visibility hides.
     */
    @ViewInject(R.id.ll_cancel_order)
    private LinearLayout ll_cancel_order;

    @ViewInject(R.id.ll_wash)
    private LinearLayout ll_wash;

    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;

    @ViewInject(R.id.ll_order_accept)
    private LinearLayout ll_order_accept;

    /**
     * Shows the elapsed waiting time that the handler redraws each second.
     */
    @ViewInject(R.id.time)
    private TextView time;

    @ViewInject(R.id.describe)
    private TextView describe;

    @ViewInject(R.id.name_and_tel)
    private TextView name_and_tel;

    @ViewInject(R.id.address)
    private TextView address_name;

    /**
     * Detail typed by the user; onNextPage refuses to continue while it is empty and appends it to
     * the shown address.
     */
    @ViewInject(R.id.address_detail)
    private EditText address_detail;

    /**
     * Seconds since the order was created; set to 0 after payment or computed from createTime on
     * load, then raised by one on each tick.
     */
    private long timeCount;

    /**
     * Empty or null means there is no active order; it is set from the intent, the pay result or
     * an EventBus event, and cleared to "" after a cancel.
     */
    private String orderId;

    /**
     * Service points from the latest nearby-service response, one marker drawn per entry.
     */
    private JSONArray servers;

    /**
     * Message code of the one-second tick loop, used to post it and to remove it.
     */
    private final int START_TIME = 1;

    Boolean isFirst = true;

    /**
     * Shows a two-button prompt with the given message; the left button opens this app's page in
     * the system settings so the user can grant permissions, and the right button only closes it.
     * initLocation calls it when permissions are refused.
     */
    public static void showOpenCameraPermissionDialog(final Activity activity,
                                                      String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("提示");
        dialog.setLeftButton("去设置");
        dialog.setRightButton("取消");
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setText(message);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.addContentView(textView);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI tells the settings screen which app's detail page to open.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show();
    }


    @Override
    protected void initView() {
        selectCarIndex = 0;
        tencentMap = mapView.getMap();
        //注册位置监听器 进入到当前页面开始定位
        isFirstLocation = true;
        // Without extras orderId stays null, so the screen opens as a new request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }
        // An empty order id starts a new request by filling in user details and locating;
        // otherwise the existing order is shown.
        if (StringUtils.isEmpty(orderId)) {
            initUser();
            initLocation();
        } else {
            loadOrderMessage(orderId);
        }
        //初始化显示控件
        clusterManager = new ClusterManager<>(this, tencentMap);
        defaultClusterRenderer = new DefaultClusterRenderer<>(this, tencentMap, clusterManager);
        defaultClusterRenderer.setMinClusterSize(1);
        clusterManager.setRenderer(defaultClusterRenderer);
        // Lets PersonEvent receive MessageModel posts; the registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Requests both location permissions and phone state together; RxPermissions emits true only
     * when all are granted, and only then do location updates start. cancelOrder calls this again
     * to return to a new request.
     */
    private void initLocation() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            initTencentLocationRequest();
                        } else {
                            showOpenCameraPermissionDialog(UserWashCarActivity.this,
                                    "请打开相应权限");
                        }
                    }
                });
    }

    /**
     * Sets isFirstLocation again so that the first fix after this registration reloads the map
     * even when an earlier fix already cleared the flag. Updates are asked for every 60 000 ms; a
     * nonzero return from requestLocationUpdates is only logged.
     */
    private void initTencentLocationRequest() {
        isFirstLocation = true;
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(60 * 1000).setRequestLevel(3).setAllowGPS(true);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
        int error = locationManager.requestLocationUpdates(request, this);
        if (error == 0) {
            LogUtil.i("注册位置监听器成功！");
        } else {
            LogUtil.i("注册位置监听器失败！");
        }
    }

    /**
     * Reads the logged-in user's userId from preferences, fetches the profile without a progress
     * indicator, and fills in the name, phone and car line.
     */
    private void initUser() {
        JSONObject loginUser = PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        HttpHelper.getNoProgress(this, UrlConfig.GET_USER_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject objectUser = JSON.parseObject(response).getJSONObject("user");
                name_and_tel.setText(objectUser.getString("userName") + " " + objectUser.getString("phone"));
                carNum = objectUser.getString("userCarNum");
                carColor = objectUser.getString("carColor");
                // For example, carNum "A123" with an empty carColor displays "A123" followed by
                // two spaces.
                car_num.setText((StringUtils.isEmpty(carNum) ? "" : carNum) + "  " + (StringUtils.isEmpty(carColor) ? "" : carColor));
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Fetches the order, shows the panel that matches its status string "0" to "3" and leaves the
     * panels as they are for any other value, then redraws the map with the order's service point
     * and car.
     */
    private void loadOrderMessage(String orderId) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.getNoProgress(this, UrlConfig.USER_WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject order = JSON.parseObject(response).getJSONObject("order");
                String status = order.getString("status");
                if ("0".equals(status)) {//待接收
                    ll_address.setVisibility(View.GONE);
                    ll_wash.setVisibility(View.GONE);
                    ll_cancel_order.setVisibility(View.VISIBLE);
                    ll_order_accept.setVisibility(View.GONE);
                    String createTime = order.getString("createTime");
                    LogUtil.e(System.currentTimeMillis() + "");
                    // The server time is subtracted from now in milliseconds and turned into
                    // seconds: an order created 90 000 ms ago gives 90, and the immediate first
                    // tick shows "01:31".
                    timeCount = (System.currentTimeMillis() - TimerHelper.getStringToDatesed(createTime)) / 1000;
                    // A loop already running (from the pay result or an earlier load) is
                    // replaced, so the time still advances one second per second.
                    handler.removeMessages(START_TIME);
                    handler.sendEmptyMessage(START_TIME);
                } else if ("1".equals(status)) {//已接受
                    ll_address.setVisibility(View.GONE);
                    ll_wash.setVisibility(View.GONE);
                    ll_cancel_order.setVisibility(View.GONE);
                    ll_order_accept.setVisibility(View.VISIBLE);
                    service_address_name.setText("服务点：" + order.getString("pointName"));
                    tech_name.setText("服务技师：" + order.getString("mechanicName"));
                    tech_tel.setText("联系方式：" + order.getString("mechanicPhone"));
                } else if ("2".equals(status)) {//已到达
                    ll_address.setVisibility(View.GONE);
                    ll_wash.setVisibility(View.GONE);
                    ll_cancel_order.setVisibility(View.GONE);
                    ll_order_accept.setVisibility(View.VISIBLE);
                    describe.setText("技师已到达，进行洗车中......");
                    service_address_name.setText("服务点：" + order.getString("pointName"));
                    tech_name.setText("服务技师：" + order.getString("mechanicName"));
                    tech_tel.setText("联系方式：" + order.getString("mechanicPhone"));
                } else if ("3".equals(status)) {
                    ll_address.setVisibility(View.GONE);
                    ll_wash.setVisibility(View.GONE);
                    ll_cancel_order.setVisibility(View.GONE);
                    ll_order_accept.setVisibility(View.VISIBLE);
                    describe.setText("技师已到达，进行洗车中......");
                    // Status "3" labels the point from servicePoint, while the marker below still
                    // takes its title from pointName.
                    service_address_name.setText("服务点：" + order.getString("servicePoint"));
                    tech_name.setText("服务技师：" + order.getString("mechanicName"));
                    tech_tel.setText("联系方式：" + order.getString("mechanicPhone"));
                    done.setVisibility(View.VISIBLE);
                }
                // The points list and the map are cleared together so the camera fit covers only
                // this order's markers.
                points.clear();
                tencentMap.clear();
                // The service-point marker is skipped when the order has no pointLatitude; the car
                // marker is always added.
                if (!StringUtils.isEmpty(order.getString("pointLatitude"))) {
                    addLocation(order.getDoubleValue("pointLatitude"), order.getDoubleValue("pointLongitude"), R.mipmap.service_icon, order.getString("pointName"));
                }
                addLocation(order.getDoubleValue("latitude"), order.getDoubleValue("longitude"), R.mipmap.user_car_icon, order.getString("carType"));
                // Fits the camera around every recorded point, leaving 150 of padding left and
                // right and 50 at the top and bottom.
                CameraPosition cameraPosition = tencentMap.calculateZoomToSpanLevel(null, points, leftpadding, rightpadding, toppadding, bottompadding);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                tencentMap.moveCamera(cameraUpdate);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Sends the current lat and lng to the nearby-service endpoint, then replaces all markers with
     * one per returned server plus the user's car and fits the camera.
     */
    private void initData() {
        EGRequestParams para = new EGRequestParams();
        // Appending "" turns the double into its decimal text, for example 31.5 becomes "31.5".
        para.addBodyParameter("latitude", lat + "");
        para.addBodyParameter("longitude", lng + "");
        HttpHelper.get(this, UrlConfig.WASH_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                points.clear();
                tencentMap.clear();
                JSONObject object = JSON.parseObject(response);
                servers = object.getJSONArray("servers");
                for (int i = 0; i < servers.size(); i++) {
                    JSONObject serviceObject = (JSONObject) servers.get(i);
                    addLocation(serviceObject.getDoubleValue("latitude"), serviceObject.getDoubleValue("longitude"), R.mipmap.service_icon, serviceObject.getString("pointName"));
                }
                // The car marker is added last with an empty title, so addLocation sets no title
                // on it.
                addLocation(lat, lng, R.mipmap.user_car_icon, "");
                CameraPosition cameraPosition = tencentMap.calculateZoomToSpanLevel(null, points, leftpadding, rightpadding, toppadding, bottompadding);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                tencentMap.moveCamera(cameraUpdate);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Positions of every marker now on the map, in the order they were added; only the camera fit
     * reads it.
     */
    ArrayList<LatLng> points = new ArrayList<>();

    /**
     * Adds a marker with the given icon and an info window, sets the title only when it is
     * non-empty, and records the position for the camera fit.
     */
    private void addLocation(double lat, double lng, int icon, String title) {
        LatLng position = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions(position);
        options.infoWindowEnable(true);
        BitmapDescriptor custom = BitmapDescriptorFactory.fromResource(icon);
        options.icon(custom).viewInfoWindow(true);
        if (!StringUtils.isEmpty(title)) {
            options.title(title);
        }
        tencentMap.addMarker(options);
        points.add(new LatLng(lat, lng));
    }

    /**
     * Padding passed to calculateZoomToSpanLevel by both map loaders.
     */
    private int leftpadding = 150;
    private int rightpadding = 150;
    private int toppadding = 50;
    private int bottompadding = 50;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgId, JSONObject data) {

    }

    /**
     * Requires a typed detail, then joins it to the shown address with no separator and passes
     * address, position, contact and car to GetServiceActivity; its result comes back as type
     * "pay".
     */
    @Event(R.id.ll_address)
    private void onNextPage(View view) {
        String strAddressDetail = address_detail.getText().toString();
        if (StringUtils.isEmpty(strAddressDetail)) {
            showWarning("请输入详细地址");
            return;
        }
        addressDetail = address_name.getText().toString() + strAddressDetail;
        Bundle bundle = new Bundle();
        bundle.putString("address", this.addressDetail);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        bundle.putString("nameAndTel", name_and_tel.getText().toString());
        bundle.putString("carNum", carNum);
        bundle.putString("carColor", carColor);
        startActivityForResult(GetServiceActivity.class, "我要洗车", bundle);
    }

    /**
     * The request code is ignored: the address, car and payment screens are told apart only by the
     * "type" extra, and only RESULT_OK results with extras are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    // Payment created a new order, so the counter starts at 0 and its first tick
                    // after one second shows "00:01".
                    if ("pay".equals(type)) {
                        orderId = bundle.getString("orderId");
                        timeCount = 0;
                        ll_address.setVisibility(View.GONE);
                        ll_wash.setVisibility(View.GONE);
                        ll_cancel_order.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(START_TIME, 1000);
                    } else if ("location".equals(type)) {
                        lat = bundle.getDouble("lat");
                        lng = bundle.getDouble("lng");
                        address_name.setText(bundle.getString("address"));
                        initData();
                    } else if ("car".equals(type)) {
                        carNum = bundle.getString("carNum");
                        carColor = bundle.getString("carColor");
                        car_num.setText((StringUtils.isEmpty(carNum) ? "" : carNum) + "  " + (StringUtils.isEmpty(carColor) ? "" : carColor));
                    }

                }
            }
        }
    }

    /**
     * Confirms before cancelling: only the right button runs cancelOrder, and the left one just
     * closes the dialog.
     */
    @Event(R.id.ll_cancel_order)
    private void onCancelOrder(View view) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("服务提示");
        dialog.setLeftButton("取消");
        dialog.setRightButton("确定");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText("是否取消本次服务");
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.addContentView(textView);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                cancelOrder();
            }
        });
        dialog.show();
    }

    /**
     * Posts the cancel; on success it stops the tick loop, returns to the request panel, clears
     * orderId and runs initLocation again, so the next fix reloads nearby service points.
     */
    private void cancelOrder() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.post(this, UrlConfig.CANCEL_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                showSuccess("已取消订单");
                if (handler.hasMessages(START_TIME)) {
                    handler.removeMessages(START_TIME);
                }
                ll_address.setVisibility(View.VISIBLE);
                ll_wash.setVisibility(View.GONE);
                ll_cancel_order.setVisibility(View.GONE);
                ll_order_accept.setVisibility(View.GONE);
                orderId = "";
                initLocation();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Confirms that the service is complete before finishOrder is called from the right button.
     */
    @Event(R.id.done)
    private void onDone(View view) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("服务提示");
        dialog.setLeftButton("取消");
        dialog.setRightButton("确定");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText("本次服务是否全部已完成");
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.addContentView(textView);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                finishOrder();
            }
        });
        dialog.show();
    }

    /**
     * Posts completion; on success it opens the rating screen with the same orderId and finishes
     * this activity.
     */
    private void finishOrder() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.post(this, UrlConfig.USER_ORDER_FINISH, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                startActivity(OrderReplyActivity.class, "服务评价", bundle);
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Ticks once per second while an order waits to be accepted: each START_TIME message adds one
     * second to timeCount, redraws the elapsed time and queues the next tick, so the loop runs
     * until cancelOrder or onDestroy removes the pending message. Hours appear only when nonzero. For example,
     * 3725 seconds shows "1:02:05" and 125 seconds shows "02:05".
     */
    Handler handler = new Handler() {//记时
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_TIME:
                    timeCount++;
                    long hour = timeCount / 3600;
                    long min = ((timeCount / 60) % 60);
                    long sec = timeCount % 60;
                    String strHour = (hour > 0L ? hour + ":" : "");
                    String strMin = min < 10L ? "0" + min : min + "";
                    String strSec = sec < 10L ? "0" + sec : sec + "";
                    time.setText(strHour + strMin + ":" + strSec);
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread because the load updates views; orderId is stored first so a
     * later cancel or finish uses the pushed order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PersonEvent(MessageModel message) {
        orderId = message.getOrderId();
        loadOrderMessage(message.getOrderId());
    }

    /**
     * Each lifecycle callback below is forwarded to the MapView so the map follows the activity's
     * lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Location updates and the pending tick are removed here, because they would otherwise keep
     * calling back into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(START_TIME);
        EventBus.getDefault().unregister(this);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
        locationManager.removeUpdates(this);
        mapView.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mapView.onRestart();
    }

    /**
     * Only a fix with ERROR_OK is used while isFirstLocation is set: it stores the coordinates and
     * province, shows the place name, clears the flag and loads nearby points. Updates keep
     * arriving every minute but are ignored until initTencentLocationRequest runs again.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == TencentLocation.ERROR_OK && isFirstLocation) {
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            LogUtil.e(tencentLocation.toString());
            lat = tencentLocation.getLatitude();
            lng = tencentLocation.getLongitude();
            province = tencentLocation.getProvince();
            address_name.setText(tencentLocation.getName());
            isFirstLocation = false;
            initData();
        }
    }

    /**
     * Province of the last accepted fix, forwarded to the location picker.
     */
    private String province;

    /**
     * Opens the location picker with the current position, address and province; its result comes
     * back as type "location".
     */
    @Event(R.id.address)
    private void onAddress(View view) {
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        bundle.putString("address", addressDetail);
        bundle.putString("province", province);
        startActivityForResult(LocationActivity.class, "修改定位", bundle);
    }

    /**
     * Opens the car editor with the current car; its result comes back as type "car" and updates
     * the car line.
     */
    @Event(R.id.car)
    private void onCar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("carNum", carNum);
        bundle.putString("carColor", carColor);
        startActivityForResult(ModifyCarActivity.class, "车辆信息", bundle);
    }

    /**
     * Provider status changes are only logged.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.e("State changed", name + "===" + desc);
    }
}
