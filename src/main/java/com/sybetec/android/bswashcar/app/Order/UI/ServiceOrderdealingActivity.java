/*
 * Shows the details of one wash order that is in progress. It reads an orderId from the launching
 * intent, fetches that order's detail from the server, and fills the labels, the car-type icon and
 * a list of add-on service names. It also drops map markers for the customer's car and, when
 * present, the service point, then moves the camera so they fit. The activity is its own list
 * delegate: onBindData reads serviceArray, which the success callback fills before handing it to
 * the list. Each activity lifecycle callback is forwarded to the MapView.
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
import java.util.List;

@ContentView(R.layout.activity_service_order_deal)
public class ServiceOrderdealingActivity extends AsukaActivity implements UITableViewDelegate {
    /**
     * Taken from the injected MapView in initView; every marker and camera move in getData goes
     * through this map.
     */
    protected TencentMap tencentMap;
    private DefaultClusterRenderer defaultClusterRenderer;
    /**
     * Bound to the same map as the renderer that is attached to it in initView.
     */
    private ClusterManager clusterManager;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.service_name)
    private TextView service_name;
    @ViewInject(R.id.service_person_name)
    private TextView service_person_name;
    @ViewInject(R.id.service_person_tel)
    private TextView service_person_tel;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.name)
    private TextView name;//客户
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.car_type)
    private ImageView car_type;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;
    /**
     * Stays null when the activity starts without extras; getData still sends it as the request
     * parameter.
     */
    private String orderId;
    /**
     * Holds the add-on service names as plain strings, one list row each. It is created in
     * initView before getData runs, so the success callback can append to it.
     */
    private JSONArray serviceArray;

    @Override
    protected void initView() {
        serviceArray = new JSONArray();
        tencentMap = mapView.getMap();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }
        clusterManager = new ClusterManager<>(this,
                tencentMap);
        defaultClusterRenderer = new DefaultClusterRenderer(
                this, tencentMap, clusterManager);
        // Sets the renderer's minimum cluster size to 1 before attaching it to the cluster
        // manager.
        defaultClusterRenderer.setMinClusterSize(1);
        clusterManager.setRenderer(defaultClusterRenderer);
        // A one-column grid, so each add-on service takes a full row.
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        service_recyclerView.setDelegate(this);
        getData();
    }

    /**
     * Requests the order detail for orderId; all view updates happen in the success callback,
     * after the response is parsed.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject order = object.getJSONObject("order");
                service_name.setText("服务点：" + order.getString("servicePoint"));
                service_person_name.setText("服务技师：" + order.getString("mechanicName"));
                service_person_tel.setText("联系方式：" + order.getString("mechanicPhone"));
                // fastjson's getIntValue gives 0 for a missing status. Any status other than 1 or
                // 2 leaves the state label as it was.
                int status = order.getIntValue("status");
                switch (status) {
                    case 1:
                        state.setText("订单状态：前往服务点");
                        break;
                    case 2:
                        state.setText("订单状态：正在洗车中");
                        break;
                }
                address.setText("服务地址：" + order.getString("userAddress"));
                name.setText("客户名称：" + order.getString("userName"));
                tel.setText("联系方式：" + order.getString("phone"));
                date.setText("下单时间：" + order.getString("createTime"));
                // The car type must match one of the three labels exactly; any other value keeps
                // the image from the layout.
                String carType = order.getString("carType");
                if ("SUV车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.suv_select);
                } else if ("轿车车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.car_select);
                } else if ("商务车型".equals(carType)) {
                    car_type.setImageResource(R.mipmap.shangwu_select);
                }
                // A comma-separated list of add-on names, where "-1" means none. For example,
                // "A,B" adds two rows, "A" and "B".
                String incrementType = order.getString("incrementType");
                if (!"-1".equals(incrementType)) {
                    String[] serviceTypestr = incrementType.split(",");
                    if (serviceTypestr != null && serviceTypestr.length > 0) {
                        for (int j = 0; j < serviceTypestr.length; j++) {
                            //类型
                            serviceArray.add(serviceTypestr[j]);
                        }
                        // The list reads entries by position through onBindData, so the array must
                        // be filled before this call.
                        service_recyclerView.setDataSource(serviceArray);
                    }
                }

                // Collects every marker position so the camera can be fitted to all of them at
                // once.
                List<LatLng> points = new ArrayList<>();
                // getDoubleValue gives 0 for a missing coordinate, so a missing value places the
                // marker at 0 on that axis.
                LatLng latLng = new LatLng(order.getDoubleValue("latitude"), order.getDoubleValue("longitude"));
                MarkerOptions options = new MarkerOptions(latLng);
                options.infoWindowEnable(true);
                BitmapDescriptor custom = BitmapDescriptorFactory.fromResource(R.mipmap.user_car_icon);
                // The info window shows the car type as its title.
                options.title(order.getString("carType")).icon(custom).viewInfoWindow(true);

                tencentMap.addMarker(options);
                points.add(latLng);

                // The service-point marker is added only when pointLatitude is non-empty; then
                // points holds two positions, otherwise one.
                if (!StringUtils.isEmpty(order.getString("pointLatitude"))) {
                    LatLng pinfoLatLng = new LatLng(order.getDoubleValue("pointLatitude"), order.getDoubleValue("pointLongitude"));
                    MarkerOptions pointOptions = new MarkerOptions(pinfoLatLng);
                    pointOptions.infoWindowEnable(true);
                    BitmapDescriptor customs = BitmapDescriptorFactory.fromResource(R.mipmap.service_icon);
                    pointOptions.title(order.getString("servicePoint")).icon(customs).viewInfoWindow(true);

                    tencentMap.addMarker(pointOptions);
                    points.add(pinfoLatLng);
                }
                // Computes a camera position that frames every collected point. It keeps 150 px
                // clear at the left and right edges and 50 px at the top and bottom.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(tencentMap.calculateZoomToSpanLevel(null, points, leftpadding, rightpadding, toppadding, bottompadding));
                tencentMap.moveCamera(cameraUpdate);


            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * These are declared below getData but are field initializers, so they are set at
     * construction, before initView can reach getData.
     */
    private int leftpadding = 150;
    private int rightpadding = 150;
    private int toppadding = 50;
    private int bottompadding = 50;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject obj) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item root's own layout_* parameters are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_service, null);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ServiceViewHolder holder = (ServiceViewHolder) hoderView;
        // Alternates alignment by row: position 0 is left, 1 is right, 2 is left, and so on.
        if (position % 2 == 0) {
            holder.ll.setGravity(Gravity.LEFT);
        } else {
            holder.ll.setGravity(Gravity.RIGHT);
        }

        // Each entry is one name string split from incrementType.
        holder.name.setText(serviceArray.get(position).toString());
        holder.name.setTextColor(Color.WHITE);
        // Every row gets the same background and white text, whatever its position.
        holder.ll_service.setBackground(getResources().getDrawable(R.drawable.green_soild_radus_6));
    }

    /**
     * This callback and the ones below call super first, then pass the same event to the MapView
     * so the map follows the activity's lifecycle.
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

    /**
     * Holds the row views used by onBindData. The outer ll is aligned per position and the inner
     * ll_service carries the background; clicks and long clicks do nothing.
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
}
