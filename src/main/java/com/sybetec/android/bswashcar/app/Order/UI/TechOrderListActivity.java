/*
 * Shows the logged-in account's orders as a one-column list and opens an order's detail screen on
 * tap. initView sets up the list and its delegate, then calls getData. getData reads the saved
 * user, picks the endpoint by loginType and, when the response arrives, stores the returned JSON
 * array and gives that same array to the list. The list then calls getItemViewHolder and
 * onBindData, which read rows from the shared array field by position.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.comm_recycleview)
public class TechOrderListActivity extends AsukaActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Rows behind the list. Each response replaces the whole array and onBindData reads it by
     * position, so it must stay the same array that was passed to setDataSource.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        // Starts empty so the field is not null before the first response arrives.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // The delegate is set before any data arrives, because the list calls back into
        // getItemViewHolder and onBindData to build its rows.
        recyclerView.setDelegate(this);
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject jsonObject) {

    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // Expects the saved user JSON to carry loginType and a loginUser object with a userId, as
        // stored by the login screen.
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        // loginType 2 selects the own-order endpoint and any other value selects the service-order
        // endpoint. The same captured value later picks the response key, so the request and the
        // parsing always match.
        final int loginType = user.getIntValue("loginType");
        HttpHelper.get(this, loginType == 2 ? UrlConfig.GET_MY_ORDER_LIST : UrlConfig.GET_SERVICE_ORDER_LIST, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // For loginType 2 the rows come under "list"; for any other type they come under
                // "orders".
                if(loginType==2){
                    array = object.getJSONArray("list");
                }else{
                    array = object.getJSONArray("orders");
                }
                // The field and the data source are assigned together, so positions in onBindData
                // index the rows the list is showing.
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Caches the six text views of one order row so binding does not look them up again.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView car_type;
        private TextView service;
        private TextView address;
        private TextView name;
        private TextView tel;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            car_type = (TextView) itemView.findViewById(R.id.car_type);
            service = (TextView) itemView.findViewById(R.id.service);
            address = (TextView) itemView.findViewById(R.id.address);
            name = (TextView) itemView.findViewById(R.id.name);
            tel = (TextView) itemView.findViewById(R.id.tel);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(this).inflate(R.layout.item_tech_order,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder=(ViewHolder) hoderView;
        final JSONObject object= (JSONObject) array.get(position);
        holder.car_type.setText("车型："+object.getString("carType"));
        String incrementType=object.getString("incrementType");
        // An incrementType of "-1" shows a fixed placeholder instead of the raw value; any other
        // value is appended unchanged.
        holder.service.setText("增值服务："+(("-1".equals(incrementType))?"无":incrementType));
        holder.name.setText("客户名称："+object.getString("userName"));
        holder.address.setText("服务地址："+object.getString("userAddress"));
        holder.date.setText(object.getString("createTime"));
        holder.tel.setText("联系方式："+object.getString("phone"));

        // The listener is replaced on every bind and captures this row's object, so a recycled
        // holder opens the order it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The detail screen receives only the order id, under the key orderId.
                bundle.putString("orderId",object.getString("orderId"));
                startActivity(TeachOrderDetailActivity.class,"订单详情",bundle);
            }
        });
    }
}
