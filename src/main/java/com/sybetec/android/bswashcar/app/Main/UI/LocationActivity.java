/*
 * Lets the user pick a location on a map and hands it back to the calling screen. Starting
 * coordinates, address and province arrive as intent extras, and getServicePoint fetches nearby
 * service points for them, plots those points and the chosen location as markers, and fits the
 * camera around them. A keyword search scoped to the province region fills the list below the map.
 * Tapping a result replaces lat, lng and addressDetail and runs getServicePoint again. The confirm
 * menu item returns whatever lat, lng and addressDetail hold at that moment, so these fields are
 * the state every step reads or writes.
 */
package com.sybetec.android.bswashcar.app.Main.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.DividerItemDecoration;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.ArrayList;

@ContentView(R.layout.activity_location)
public class LocationActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.mapview)
    private MapView mapView;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    protected TencentMap tencentMap;

    /**
     * Coordinates of every marker on the map. They are rebuilt on each service-point load and
     * passed to calculateZoomToSpanLevel so the camera frames all of them.
     */
    ArrayList<LatLng> points =new ArrayList<>();
    ArrayList<Marker> markers =new ArrayList<>();

    /**
     * Passed to calculateZoomToSpanLevel in left, right, top, bottom order, so the framed markers
     * keep a margin from the map edges.
     */
    private int leftpadding=150,rightpadding=150,toppadding=50,bottompadding=50;

    TencentSearch tencentSearch;

    @ViewInject(R.id.address)
    private EditText address;

    /**
     * Search results, each a JSONObject with lat, lng, title and address keys. The list uses it as
     * its data source, and onBindData reads entries by position from it.
     */
    private JSONArray array;

    /**
     * Currently chosen coordinates. They come from the extras, are overwritten when a search
     * result is tapped, and are returned by the confirm item; they stay 0 if neither happens.
     */
    private double lat,lng;

    /**
     * Set only from the extras and used as the search region in onSearch.
     */
    private String province;

    /**
     * Returned under the "address" key. From the extras it holds the passed address, but after a
     * tap it holds the result's title, not its address.
     */
    private String addressDetail;

    @Override
    protected void initView() {
        tencentMap = mapView.getMap();
        array =new JSONArray();

        // A span count of 1 gives a single-column list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false));

        Bundle bundle =getIntent().getExtras();

        // Without extras nothing loads, and the map stays empty until a search result is tapped.
        if(bundle!=null){
           lat =bundle.getDouble("lat");
           lng =bundle.getDouble("lng");
           addressDetail =bundle.getString("address");
            province =bundle.getString("province");
            getServicePoint();
        }

        // Created only after the extras are handled; onSearch is the only user, and it runs from a
        // click after initView.
        tencentSearch =new TencentSearch(this);
    }

    @Event(R.id.confrem)
    private void onSearch(View view){

        String keyWord =address.getText().toString();
        // An empty keyword shows a warning and sends no request.
        if(StringUtils.isEmpty(keyWord)){
            showWarning("请输入要搜索的关键字");
            return;
        }
        hideSoftInput(LocationActivity.this,address);


        //设置额外的搜索参数
        SearchParam.Region region = new SearchParam.Region( province).autoExtend(true);
        SearchParam searchParam = new SearchParam(keyWord, region);

        // The search runs asynchronously, and the list is updated only inside the listener.
        tencentSearch.search(searchParam, new HttpResponseListener<BaseObject>() {

            @Override
            public void onSuccess(int statusCode, BaseObject result) {
                // A null result or missing data returns early, leaving the previous list shown
                // unchanged.
                if (result == null) {
                    return;
                }
                SearchResultObject obj = (SearchResultObject) result;
                if (obj.data == null) {
                    return;
                }

                // Cleared so new results replace the old ones instead of being appended to them.
                array.clear();

                for (SearchResultObject.SearchResultData data : obj.data) {
                    //输出每条数据的标题和地址
                    Log.e("SearchDemo", "title:" + data.title + ";" + data.address);

                    // Each hit is flattened into the key set that onBindData and the row click
                    // handler read back.
                    JSONObject object =new JSONObject();

                    object.put("lat",data.latLng.latitude);
                    object.put("lng",data.latLng.longitude);
                    object.put("title",data.title);
                    object.put("address",data.address);

                    array.add(object);
                }

                recyclerView.setDataSource(array);
                // The list becomes visible only after a successful search and is hidden again when
                // a row is tapped.
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Adds a location_icon marker at the current lat/lng and appends its point for framing. It
     * must run after the clear in getServicePoint, or that clear would drop this marker.
     */
    private void addMyLocation(){
        LatLng position =new LatLng(lat,lng);
        MarkerOptions options =new MarkerOptions(position);
        options.infoWindowEnable(true);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        options.icon(bitmap).viewInfoWindow(true);
        tencentMap.addMarker(options);
        points.add(new LatLng(lat,lng));

    }

    /**
     * Sends the current coordinates as string body parameters to WASH_MESSAGE and reads the
     * "servers" array from the reply. Each entry becomes a service_icon marker titled with its
     * pointName.
     */
    private void getServicePoint(){
        EGRequestParams para =new EGRequestParams();

        para.addBodyParameter("latitude",""+lat);
        para.addBodyParameter("longitude",""+lng);

        HttpHelper.get(this, UrlConfig.WASH_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONArray servers =JSON.parseObject(response).getJSONArray("servers");


                // Removes every earlier marker, including the old location marker, so repeated
                // calls after taps do not stack markers.
                tencentMap.clear();
                points.clear();

                for(int i=0; i<servers.size(); i++){
                    JSONObject service =(JSONObject)servers.get(i);

                    LatLng position =new LatLng(service.getDoubleValue("latitude"),service.getDoubleValue("longitude"));

                    MarkerOptions options =new MarkerOptions(position);
                    options.infoWindowEnable(true);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.service_icon);
                    options.title(service.getString("pointName")).icon(bitmap).viewInfoWindow(true);
                    tencentMap.addMarker(options);
                    points.add(new LatLng(service.getDoubleValue("latitude"),service.getDoubleValue("longitude")));
                }

                // Added last, so points holds N service points plus one. With an empty servers
                // array, points holds only the chosen location.
                addMyLocation();

                // The camera position is computed to fit every entry in points inside the padding.
                // For example, three servers give four points to frame.
                CameraPosition cameraPosition = tencentMap.calculateZoomToSpanLevel(null,points,leftpadding,rightpadding,toppadding,bottompadding);

                //位置变换
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                tencentMap.moveCamera(cameraUpdate);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row is not attached here; the list attaches it later.
        View view =LayoutInflater.from(LocationActivity.this).inflate(R.layout.item_address,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // The cast holds because getItemViewHolder only ever creates this ViewHolder.
        ViewHolder holder =(ViewHolder)hoderView;
        // Final so the click listener below captures this row's entry.
        final JSONObject object =(JSONObject)array.get(position);
        holder.address.setText(object.getString("address"));
        holder.title.setText(object.getString("title"));

        // A new listener is set on each bind, so a recycled row always acts on its current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lat =object.getDouble("lat");
                lng =object.getDouble("lng");
                // The title, not the address, becomes the returned address and the text shown in
                // the search field.
                addressDetail =object.getString("title");
                address.setText(addressDetail);

                recyclerView.setVisibility(View.GONE);

                getServicePoint();
            }
        });
    }

    /**
     * Holds the title and address views of one row. Its own click and long-click methods do
     * nothing, because row taps go through the listener set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView title;
        private TextView address;

        public ViewHolder(View itemView) {
            super(itemView);
            title =(TextView) itemView.findViewById(R.id.title);
            address =(TextView) itemView.findViewById(R.id.address);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Returns lat, lng, address and type "location" with RESULT_OK. If nothing was passed
            // in or chosen, it returns 0 coordinates and a null address.
            case R.id.tb_sure:

                Bundle bundle =new Bundle();
                bundle.putDouble("lat",lat);
                bundle.putDouble("lng",lng);
                bundle.putString("address",addressDetail);
                bundle.putString("type","location");

                Intent intent =new Intent();
                intent.putExtras(bundle);

                setResult(RESULT_OK,intent);

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback forwards to the MapView after calling super, keeping the map in
        // step with the activity.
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
