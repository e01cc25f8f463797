/*
 * Shows one wash order to a technician and moves it through its wash stages. initView reads
 * orderId from the intent extras, sets up a two-column grid of add-on services, and, when an id is
 * present, requests the order detail. The response fills the text views, the grid and two map
 * markers (the user's car and the service point), then fits the camera to both. The shared status
 * field, set from the response, chooses the toolbar title and which photo-upload screen the arrive
 * button opens; a successful return either advances status 1 to 2 or closes the screen.
 * Location-source callbacks pass Tencent location fixes to the map, and every lifecycle call is
 * forwarded to the MapView.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_get_order)
public class TechWashCarActivity extends AsukaActivity implements LocationSource,
        TencentLocationListener {
    /**
     * Injected from the layout; initView takes tencentMap from it before any markers can be added.
     */
    @ViewInject(R.id.mapview)
    private MapView mapView;
    protected TencentMap tencentMap;
    protected UiSettings mapUiSettings;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private MyLocationStyle locationStyle;

    /**
     * Left, right, top and bottom margins handed to calculateZoomToSpanLevel, so both markers are
     * framed inside these insets rather than at the view's edges.
     */
    private int leftpadding = 150;
    private int rightpadding = 150;
    private int toppadding = 50;
    private int bottompadding = 50;

    @Override
    protected void initEvent() {

    }

    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.car)
    private TextView car;
    @ViewInject(R.id.car_type)
    private ImageView car_type;
    @ViewInject(R.id.arrive)
    private TextView arrive;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Read by position in onBindData; starts as an empty array in initView and is replaced by the
     * order's increments list when the detail request succeeds.
     */
    private JSONArray serviceArray;

    /**
     * Stays 0 until the detail response arrives, so a tap on arrive before then matches neither
     * branch in onArrive and does nothing; onActivityResult moves it from 1 to 2.
     */
    private int status;
    /**
     * Stays null when the intent has no extras, and then initView skips the detail request.
     */
    private String orderId;

    @Override
    protected void initView() {
        // Set before initService installs the delegate, so the grid never binds against a null
        // array.
        serviceArray = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }
        // Must be assigned before initData, because the success callback adds markers to this map.
        tencentMap = mapView.getMap();
        initService();
        // Without an id no request is made and the views keep their layout defaults.
        if (!StringUtils.isEmpty(orderId)) {
            initData();
        }
    }

    private void initService() {
        // Two columns, so consecutive services fill a row left then right.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(TechWashCarActivity.this).inflate(R.layout.item_service2, null);
                return new ServiceViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ServiceViewHolder holder = (ServiceViewHolder) hoderView;
                JSONObject object = (JSONObject) serviceArray.get(position);
                // Even positions sit in the first column and are pushed left, odd ones in the
                // second and pushed right; position 3, for example, is the second cell of the
                // second row and aligns right.
                if (position % 2 == 0) {
                    holder.ll.setGravity(Gravity.LEFT);
                } else {
                    holder.ll.setGravity(Gravity.RIGHT);
                }
                // Formats each service as name followed by the price in brackets, so name "Wax"
                // and money "20" show as "Wax(20)".
                holder.money.setText(object.getString("name") + "(" + object.getString("money") + ")");
                holder.money.setTextColor(Color.WHITE);
                holder.ll_service.setBackground(getResources().getDrawable(R.drawable.green_soild_radus_6));
            }
        });
    }

    private void initData() {
        // Expects the saved user JSON to hold a loginUser object; userId comes from that object
        // while loginType comes from the top level.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));
        HttpHelper.get(this, UrlConfig.WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {

                // The reply must contain an "order" object; every field below is read from it.
                JSONObject order = JSON.parseObject(result).getJSONObject("order");
                address.setText("服务地址：" + order.getString("userAddress"));
                name.setText("客户名称：" + order.getString("userName"));
                phone.setText("联系方式：" + order.getString("phone"));
                String carNum = order.getString("carNum");
                String carColor = order.getString("carColor");
                // A missing plate or colour becomes an empty string, so the line still shows the
                // two-space separator.
                car.setText("车辆信息：" + (StringUtils.isEmpty(carNum) ? "" : carNum) + "  " + (StringUtils.isEmpty(carColor) ? "" : carColor));
                // getIntValue yields 0 for an absent field, which falls into the else branch
                // below.
                status = order.getIntValue("status");
                // Any status other than 1 is shown as washing and relabels the arrive button; the
                // state text view is left unchanged here.
                if (status == 1) {
                    getToolBar().setTitle("前往洗车地址");
                } else {
                    getToolBar().setTitle("洗车中");
                    arrive.setText("服务完成");
                }
                String carType = order.getString("carType");
                // Exact string match; any other car type leaves the image from the layout.
                if ("SUV车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.suv_select);
                } else if ("轿车车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.car_select);
                } else if ("商务车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.shangwu_select);
                }
                // Replaces the empty array held since initView, and setDataSource hands the new
                // list to the grid.
                serviceArray = order.getJSONArray("increments");
                recyclerView.setDataSource(serviceArray);
                List<LatLng> points = new ArrayList<LatLng>();
                // getDoubleValue returns 0 for a missing coordinate, which would place the marker
                // at 0,0.
                LatLng userPosition = new LatLng(order.getDoubleValue("latitude"), order.getDoubleValue("longitude"));
                MarkerOptions options = new MarkerOptions(userPosition);
                options.infoWindowEnable(true);
                BitmapDescriptor custom = BitmapDescriptorFactory.fromResource(R.mipmap.user_car_icon);
                options.title(order.getString("carType")).
                        icon(custom).viewInfoWindow(true);
                tencentMap.addMarker(options);

                LatLng servicePosition = new LatLng(order.getDoubleValue("pointLatitude"), order.getDoubleValue("pointLongitude"));
                MarkerOptions serviceOptions = new MarkerOptions(servicePosition);
                serviceOptions.infoWindowEnable(true);
                BitmapDescriptor serviceCustom = BitmapDescriptorFactory.fromResource(R.mipmap.service_icon);
                serviceOptions.title(order.getString("servicePoint")).icon(serviceCustom).viewInfoWindow(true);
                tencentMap.addMarker(serviceOptions);
                points.add(userPosition);
                points.add(servicePosition);
                // The null first argument and the two points with the padding fields produce a
                // camera position that frames both markers; moveCamera applies it at once without
                // animation.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(tencentMap.calculateZoomToSpanLevel(null, points, leftpadding, rightpadding, toppadding, bottompadding));
                tencentMap.moveCamera(cameraUpdate);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Caches the three item views from item_service2 so onBindData can set gravity, text and
     * background without searching again.
     */
    private class ServiceViewHolder extends BaseViewHolder {
        private LinearLayout ll;
        private TextView money;
        private LinearLayout ll_service;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            ll_service = (LinearLayout) itemView.findViewById(R.id.ll_service);
            money = (TextView) itemView.findViewById(R.id.money);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    // 初始化腾讯定位服务
    private void initLocation() {
        // Requests coordinates in GCJ-02, the coordinate system the Tencent map expects, so fixes
        // line up with the markers.
        locationManager = TencentLocationManager.getInstance(this);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        locationRequest = TencentLocationRequest.create();
        // 设置定位周期为10秒（10000毫秒）
        locationRequest.setInterval(10000);
        // Registering this class as the location source lets the map call activate, which needs
        // locationManager and locationRequest, so both are built first.
        tencentMap.setLocationSource(this);
        // 显示我的位置需要如下设置
        tencentMap.setMyLocationEnabled(true);
        // 设置定位图标
        setLocMarkerStyle();
        tencentMap.setMyLocationStyle(locationStyle);
    }

    private void setLocMarkerStyle() {
        // 初始化定位蓝点样式类
        locationStyle = new MyLocationStyle();
        // The logo is shrunk to 55 by 55 pixels by getBitMap before it becomes the my-location
        // icon.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getBitMap(R.mipmap.logo));
        locationStyle.icon(bitmapDescriptor);
        // 设置定位蓝点的Style
        tencentMap.setMyLocationStyle(locationStyle);
    }

    /**
     * Scales each axis on its own to reach 55 by 55, so the aspect ratio can change; a 110 by 220
     * source gets factors 0.5 and 0.25 and ends up square, with filtering on.
     */
    private Bitmap getBitMap(int resource) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 55;
        int newHeight = 55;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizeBitmap;
    }

    // 位置改变的回调
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // 定位成功
        if (error == TencentLocation.ERROR_OK && locationChangedListener != null) {
            // The map's listener takes an android Location, so provider, latitude, longitude and
            // accuracy are copied over from the Tencent fix.
            Location location = new Location(tencentLocation.getProvider());
            // 设置经纬度以及精度
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            // 将位置信息返回给地图
            locationChangedListener.onLocationChanged(location);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // 位置状态变化的回调
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status changes from the location provider are only logged.
        Log.v("State changed", name + "===" + desc);
    }

    // activate 和 deactivate 方法 都是实现LocationSource 的实现类
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Stored before requesting updates, so fixes delivered afterwards always find a listener;
        // Looper.myLooper makes them arrive on the calling thread.
        locationChangedListener = onLocationChangedListener;
        int err = locationManager.requestLocationUpdates(locationRequest, this, Looper.myLooper());
        // A return of 0 shows nothing; codes 1 to 3 each show the toast describing that failure,
        // and any other code is silent.
        switch (err) {
            case 1:
                Toast.makeText(this, "设备缺少使用腾讯定位服务需要的基本条件", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "manifest 中配置的 key 不正确", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "自动加载libtencentloc.so失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void deactivate() {
        // Stops updates to this listener and drops the manager, the request and the map's
        // listener.
        locationManager.removeUpdates(this);
        locationManager = null;
        locationRequest = null;
        locationChangedListener = null;
    }

    @Event(R.id.arrive)
    private void onArrive(View v) {
        Bundle bundle = new Bundle();
        // The next screen gets the same order id to attach its photos to.
        bundle.putString("orderId", orderId);
        // Status 1 leads to the before-wash photos and status 2 to the finish photos.
        if (status == 1) {
            startActivityForResult(BeforeWashCarUpPicActivity.class, "开始洗车上传照片", bundle);
        } else if (status == 2) {
            startActivityForResult(FinishWashCarUpPicActivity.class, "洗车完成上传照片", bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything; a cancelled photo screen leaves status and views as
        // they were.
        if (resultCode == RESULT_OK) {
            // After the before-wash photos, status becomes 2 and the views switch to washing, so
            // the next tap on arrive opens the finish-photo screen; once the finish photos return
            // OK, the else branch closes this screen.
            if (status == 1) {
                status = 2;
                getToolBar().setTitle("洗车中");
                state.setText("状态：洗车中");
                arrive.setText("服务完成");
            }else {
                finish();
            }
        }
    }

    /******
     * 以下生命周期中都调用地图相应的生命周期文件
     *******/

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then the matching MapView method.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mapView.onRestart();
    }

    /**
     * Shows the given message centred in a dialog; the left button opens this app's system details
     * page, and the right button's handler is empty.
     */
    public static void showOpenCameraPermissionDialog(final Activity activity, String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("提示");
        dialog.setLeftButton("去设置");
        dialog.setRightButton("取消");
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setText(message);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.addContentView(textView);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app whose
                // settings page should open.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            @Override
            public void onRightClick() {

            }
        });
        dialog.show();
    }

}
