/*
 * Shows a pending service order with the customer's details, the requested extra services and a
 * map of the car and the service point. initView reads orderId from the intent, takes the map from
 * the MapView, sets up a cluster manager and renderer, makes this activity the service list's
 * delegate and then calls getData. getData fills the text fields, the car-type icon and
 * serviceArray from the response, then adds markers and moves the camera so they fit. The
 * lifecycle overrides pass each activity event on to the MapView.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.ArrayList;

/**
 * The activity is itself the UITableViewDelegate, so getItemViewHolder and onBindData below build
 * and bind the rows of the service list.
 */
@ContentView(R.layout.activity_service_order_wait)
public class ServiceOrderWaitActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.car_type)
    private ImageView car_type;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;

    /**
     * Names of the extra services, one plain string per row; only getData fills it.
     */
    private JSONArray serviceArray;

    private String orderId;

    @ViewInject(R.id.mapview)
    private MapView mapView;
    protected TencentMap tencentMap;
    private ClusterManager clusterManager;
    private DefaultClusterRenderer defaultClusterRenderer;

    /**
     * Paddings passed to calculateZoomToSpanLevel when fitting the camera: 150 on the left and
     * right, 50 on the top and bottom.
     */
    private int leftpadding = 150;
    private int rightpadding = 150;
    private int toppadding = 50;
    private int bottompadding = 50;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        serviceArray = new JSONArray();
        // The map must be taken before the cluster manager is built, because both the manager and
        // its renderer are constructed on tencentMap.
        tencentMap = mapView.getMap();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }

        clusterManager = new ClusterManager<>(this, tencentMap);
        defaultClusterRenderer = new DefaultClusterRenderer<>(this, tencentMap, clusterManager);
        defaultClusterRenderer.setMinClusterSize(1);
        clusterManager.setRenderer(defaultClusterRenderer);

        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // Rows are bound by this activity's own getItemViewHolder and onBindData.
        service_recyclerView.setDelegate(this);
        getData();
    }


    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject order = object.getJSONObject("order");
                address.setText("服务地址：" + order.getString("userAddress"));
                name.setText("客户名称：" + order.getString("userName"));
                tel.setText("联系方式：" + order.getString("phone"));
                date.setText("下单时间：" + order.getString("createTime"));
                String carType = order.getString("carType");
                // The car type string is matched exactly to pick an icon. Any other value skips
                // all three branches and leaves the icon the layout already set.
                if ("SUV车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.suv_select);
                } else if ("轿车车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.car_select);
                } else if ("商务车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.shangwu_select);
                }
                String incrementType = order.getString("incrementType");
                // A value of -1 means no extra services. Otherwise the text is split on commas,
                // one row per piece: a,b gives two rows, and because split drops trailing empty
                // pieces, a,b, also gives two.
                if (!"-1".equals(incrementType)) {
                    String[] spl = incrementType.split(",");
                    if (spl != null && spl.length > 0) {
                        for (int i = 0; i < spl.length; i++) {
                            serviceArray.add(spl[i]);
                        }
                        service_recyclerView.setDataSource(serviceArray);
                    }
                }

                // lstLat collects each marker position so the camera can be fitted to all of them.
                // It always holds the user's car and holds the service point only when one is
                // given.
                ArrayList<LatLng> lstLat = new ArrayList<LatLng>();
                LatLng userLatLng = new LatLng(order.getDoubleValue("latitude"), order.getDoubleValue("longitude"));
                MarkerOptions options = new MarkerOptions(userLatLng);
                options.infoWindowEnable(true);
                BitmapDescriptor custom = BitmapDescriptorFactory.fromResource(R.mipmap.user_car_icon);
                // Each marker's info window shows its title: the car type for the user, the
                // service point name for the other.
                options.title(order.getString("carType")).icon(custom).viewInfoWindow(true);
                tencentMap.addMarker(options);
                lstLat.add(userLatLng);

                // The service point marker is added only when pointLatitude is present and not
                // empty.
                if (!StringUtils.isEmpty(order.getString("pointLatitude"))) {
                    LatLng serviceLatLng = new LatLng(order.getDoubleValue("pointLatitude"), order.getDoubleValue("pointLongitude"));
                    MarkerOptions serviceOptions = new MarkerOptions(serviceLatLng);
                    serviceOptions.infoWindowEnable(true);
                    BitmapDescriptor custom1 = BitmapDescriptorFactory.fromResource(R.mipmap.service_icon);
                    serviceOptions.title(order.getString("servicePoint")).icon(custom1).viewInfoWindow(true);
                    tencentMap.addMarker(serviceOptions);
                    lstLat.add(serviceLatLng);
                }

                // calculateZoomToSpanLevel works out a camera position that fits every point in
                // lstLat inside the paddings, and moveCamera then applies it.
                CameraUpdate cameraSigma =
                        CameraUpdateFactory.newCameraPosition(tencentMap.calculateZoomToSpanLevel(null, lstLat, leftpadding, rightpadding, toppadding, bottompadding));
                tencentMap.moveCamera(cameraSigma);


            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_service, null);
        ServiceViewHolder viewHorder = new ServiceViewHolder(view);
        return viewHorder;
    }

    /**
     * Even positions align left and odd positions align right, so in the single column consecutive
     * services alternate sides: positions 0, 1 and 2 go left, right and left. Every row gets white
     * text on a green rounded background.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ServiceViewHolder viewHolder = (ServiceViewHolder) hoderView;
        if (position % 2 == 0) {
            viewHolder.ll.setGravity(Gravity.LEFT);
        } else {
            viewHolder.ll.setGravity(Gravity.RIGHT);
        }
        viewHolder.name.setText(serviceArray.get(position).toString());

        viewHolder.name.setTextColor(Color.WHITE);
        viewHolder.ll_service.setBackground(getResources().getDrawable(R.drawable.green_soild_radus_6));
    }

    /**
     * Row holder for the service list. It keeps the outer layout used for alignment, the inner
     * layout that carries the background, and the name text; clicks are ignored.
     */
    private class ServiceViewHolder extends BaseViewHolder {

        private TextView name;
        private LinearLayout ll;
        private LinearLayout ll_service;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            ll_service = (LinearLayout) itemView.findViewById(R.id.ll_service);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * MapView needs the activity lifecycle forwarded to it. Each override here calls super first
     * and then the matching MapView method.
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
}
