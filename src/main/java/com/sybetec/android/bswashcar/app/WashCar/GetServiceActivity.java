/*
 * Shows a wash-service selection screen: it reads location, contact and car details from the
 * launching Intent, fetches the car types and their add-on services for that location, and lets
 * the user pick one car type and a set of add-ons before ordering. Both lists share state:
 * selectCarIndex picks the entry of carTypeArray whose "increments" array becomes serviceArray,
 * and each service's selection is stored as an "is_select" flag written into its own JSON object.
 * initView binds the extras and sets up both list delegates before initData sends the request,
 * whose success callback fills both lists. The wash button packs the chosen car, the flagged
 * services and the server list into a Bundle for the order screen, and an OK result from that
 * screen is passed back and closes this one.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.content.Intent;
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
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_get_service)
public class GetServiceActivity extends AsukaActivity {
    @ViewInject(R.id.car_type_recyclerView)
    private RecyclerView car_type_recyclerView;

    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;

    @ViewInject(R.id.name_and_tel)
    private TextView name_and_tel;

    @ViewInject(R.id.car_num_and_color)
    private TextView car_num_and_color;

    @ViewInject(R.id.address)
    private TextView address;

    /**
     * Index into carTypeArray of the chosen car type; it starts at 0, so the first type is the one
     * shown as selected and used for services when the data arrives.
     */
    private int selectCarIndex = 0;
    private String nameAndTel;
    private String carNum;
    private String carColor;
    private String addressDetail;
    private double lat;
    private double lng;

    /**
     * carTypeArray comes from the response's "serves" key and servers from "servers"; both stay
     * null until the request succeeds. serviceArray is the selected type's "increments" array,
     * whose objects are changed in place.
     */
    private JSONArray carTypeArray;
    private JSONArray serviceArray;
    private JSONArray servers;


    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, lat and lng stay 0.0 and are still sent by initData.
        if (bundle != null) {
            lat = bundle.getDouble("lat");
            lng = bundle.getDouble("lng");
            addressDetail = bundle.getString("address");
            address.setText(addressDetail);
            nameAndTel = bundle.getString("nameAndTel");
            name_and_tel.setText(nameAndTel);
            carNum = bundle.getString("carNum");
            carColor = bundle.getString("carColor");
            // A null or empty part is shown as empty, and the parts are joined by two spaces, e.g.
            // carNum "A1" with no color gives "A1  ".
            car_num_and_color.setText((StringUtils.isEmpty(carNum)?"":carNum)+"  "+(StringUtils.isEmpty(carColor)?"":carColor));
        }
        // Both delegates are set before initData, so the success callback's setDataSource calls
        // find lists that already know how to build and bind cells.
        initCarType();
        initService();
        initData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String observerType, JSONObject msg) {

    }

    /**
     * 车型
     */
    private void initCarType(){
        car_type_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,2));
        car_type_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(GetServiceActivity.this).inflate(R.layout.item_car_type, null, false);
                return new CarViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                final CarViewHolder holder = (CarViewHolder) hoderView;
                // In the two-column grid even positions sit in the left column and odd ones in the
                // right, so each cell is pushed toward its outer edge.
                if (position % 2 == 0) {
                    holder.ll.setGravity(Gravity.LEFT);
                }else{
                    holder.ll.setGravity(Gravity.RIGHT);
                }
                // Cells read the carTypeArray field directly, so it must stay the same array that
                // was given to setDataSource.
                final JSONObject object = (JSONObject) carTypeArray.get(position);
                holder.name.setText(object.getString("carType")+"("+object.getString("serveMoney")+")");
                if (selectCarIndex==position){
                    holder.ll_car.setBackgroundResource(R.drawable.green_soild_radus_6);
                    holder.name.setTextColor(getResources().getColor(R.color.white));

                    // The icon is chosen by exact match on carType; a type matching none of the
                    // three strings sets no image, so a reused holder keeps its previous icon.
                    if ("轿车车型".equals(object.getString("carType"))) {
                        holder.pic.setImageResource(R.mipmap.jiaoche_select_icon);
                    }else if ("SUV车型".equals(object.getString("carType"))){
                        holder.pic.setImageResource(R.mipmap.suv_select_icon);
                    }else if ("商务车型".equals(object.getString("carType"))){
                        holder.pic.setImageResource(R.mipmap.shangwu_select_icon);
                    }
                }else{
                    holder.ll_car.setBackgroundResource(R.drawable.green_stroke_radus_6);
                    holder.name.setTextColor(Color.parseColor("#434343"));
                    if ("轿车车型".equals(object.getString("carType"))) {
                        holder.pic.setImageResource(R.mipmap.jiaoche_unselect_icon);
                    }else if ("SUV车型".equals(object.getString("carType"))){
                        holder.pic.setImageResource(R.mipmap.suv_unselect_icon);
                    }else if ("商务车型".equals(object.getString("carType"))){
                        holder.pic.setImageResource(R.mipmap.shangwu_unselect_icon);
                    }
                }

                holder.ll_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected type does nothing, which keeps its current
                        // service selections.
                        if (position!=selectCarIndex){
                            selectCarIndex = position;
                            // Rebinding the whole list redraws the old cell outlined and the new
                            // one filled.
                            car_type_recyclerView.setDataSource(carTypeArray);
                            // The flag objects of the previous type are left as they are, so
                            // switching back to a type shows the toggles it had before.
                            serviceArray = object.getJSONArray("increments");
                            // Same preselection as in initData, so the fixed incrementType is
                            // always flagged for the newly chosen type.
                            for (int i = 0; i < serviceArray.size(); i++) {
                                JSONObject jsonObject = (JSONObject) serviceArray.get(i);
                                if ("外部清洁养护".equals(jsonObject.getString("incrementType"))) {
                                    jsonObject.put("is_select",true);
                                }
                            }
                            service_recyclerView.setDataSource(serviceArray);
                        }
                    }
                });
            }
        });
    }
    /**
     * 服务
     */
    private void initService(){
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,2));
        service_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(GetServiceActivity.this).inflate(R.layout.item_service2, null);
                return new ServiceViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                final ServiceViewHolder holder = (ServiceViewHolder) hoderView;
                // Reads the serviceArray field, which the car-type click replaces before rebinding
                // this list.
                final JSONObject object = (JSONObject) serviceArray.get(position);
                if (position%2==0){
                    holder.ll.setGravity(Gravity.LEFT);
                }else{
                    holder.ll.setGravity(Gravity.RIGHT);
                }
                // Builds a label such as "<incrementType>(￥20)" when incrementMoney is "20".
                holder.money.setText(object.getString("incrementType")+"("+"￥"+object.getString("incrementMoney")+")");
                // getBooleanValue gives false for a missing key, so services never flagged are
                // drawn outlined.
                if (object.getBooleanValue("is_select")){
                    holder.money.setTextColor(Color.WHITE);
                    holder.ll_service.setBackground(getResources().getDrawable(R.drawable.green_soild_radus_6));
                }else{
                    holder.money.setTextColor(Color.parseColor("#434343"));
                    holder.ll_service.setBackground(getResources().getDrawable(R.drawable.green_stroke_radus_6));
                }
                holder.ll_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preselected incrementType cannot be turned off; any other service
                        // flips its flag on each tap and the list is redrawn.
                        if (!"外部清洁养护".equals(object.getString("incrementType"))){
                            object.put("is_select",!object.getBooleanValue("is_select"));
                            service_recyclerView.setDataSource(serviceArray);
                        }
                    }
                });
            }
        });
    }
    /**
     * 查询洗车信息
     */
    private void  initData(){
        EGRequestParams para = new EGRequestParams();
        // Coordinates are sent as decimal strings built by concatenation.
        para.addBodyParameter("latitude",""+lat);
        para.addBodyParameter("longitude",""+lng);
        HttpHelper.get(this, UrlConfig.WASH_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // servers is not shown here; it is only forwarded to the order screen.
                servers = object.getJSONArray("servers");
                carTypeArray = object.getJSONArray("serves");

                car_type_recyclerView.setDataSource(carTypeArray);

                // Uses the current selectCarIndex, 0 on first load, to choose whose increments
                // become the service list.
                JSONObject carObject = (JSONObject) carTypeArray.get(selectCarIndex);
                serviceArray = carObject.getJSONArray("increments");
                for (int i = 0; i < serviceArray.size(); i++) {
                    JSONObject jsonObject = (JSONObject) serviceArray.get(i);
                    if ("外部清洁养护".equals(jsonObject.getString("incrementType"))) {
                        jsonObject.put("is_select", true);
                    }
                }
                service_recyclerView.setDataSource(serviceArray);
            }

            @Override
            public void complete(String errMessage) {

            }
        });
    }

    @Event(R.id.wash_car)
    private void onWashCar(View view){
        // Until the wash info has loaded there are no car types or services to order.
        if (carTypeArray == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // selectCarIndex is only changed by taps on loaded cells, so it indexes an existing entry
        // here.
        JSONObject car = (JSONObject) carTypeArray.get(selectCarIndex);
        bundle.putString("carType",car.getString("carType"));
        bundle.putString("serveMoney",car.getString("serveMoney"));
        // Only services whose is_select flag is true are passed, serialized as JSON text.
        bundle.putString("car_service",getCarServiceArray().toJSONString());
        bundle.putString("servers",servers.toJSONString());
        // Coordinates are passed on as strings, not the doubles this screen received.
        bundle.putString("lat",""+lat);
        bundle.putString("lng",""+lng);
        bundle.putString("address",addressDetail);
        // Started for a result so that onActivityResult can close this screen when the order goes
        // through.
        startActivityForResult(WashCarOrderActivity.class, "洗车订单", bundle);
    }

    /**
     * Collects the flagged service objects in list order into a new array; if none are flagged the
     * array is empty.
     */
    private JSONArray getCarServiceArray(){
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < serviceArray.size(); i++) {
            JSONObject serviceObject = (JSONObject) serviceArray.get(i);
            if (serviceObject.getBooleanValue("is_select")){
                jsonArray.add(serviceObject);
            }
        }
        return jsonArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result and its data are handed unchanged to this screen's caller and this screen
        // closes; any other result leaves the user here to change the selection.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Holds the views of one car-type cell: pic for the icon, name for the label, ll_car as the
     * tappable card and ll as the outer row whose gravity sets the side. Taps are handled by the
     * listener set in onBindData, so onClick is empty.
     */
    private class CarViewHolder extends BaseViewHolder{
         private ImageView pic;
         private TextView name;
         private LinearLayout ll_car;
         private LinearLayout ll;

        public CarViewHolder(View itemView) {
            super(itemView);
            pic=(ImageView)itemView.findViewById(R.id.pic);
            name=(TextView)itemView.findViewById(R.id.name);
            ll_car=(LinearLayout)itemView.findViewById(R.id.ll_car);
            ll=(LinearLayout)itemView.findViewById(R.id.ll);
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
     * Holds the views of one service cell: money for the label, ll_service as the tappable card
     * and ll for alignment. Taps use the listener set in onBindData.
     */
    private class ServiceViewHolder extends BaseViewHolder{
        private TextView money;
        private LinearLayout ll_service;
        private LinearLayout ll;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            ll=(LinearLayout)itemView.findViewById(R.id.ll);
            ll_service=(LinearLayout)itemView.findViewById(R.id.ll_service);
            money=(TextView)itemView.findViewById(R.id.money);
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
