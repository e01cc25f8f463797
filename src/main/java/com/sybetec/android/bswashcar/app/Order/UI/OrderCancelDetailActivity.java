/*
 * Shows the price breakdown of one order, whose orderId comes from the intent extras. getData
 * fetches the order detail and fills the car type, the money fields and the value-added service
 * list from the "order" object. The activity itself acts as the list delegate: getItemViewHolder
 * inflates each row and onBindData reads serviceArray by position. Because of that, serviceArray
 * must be the same array that was handed to setDataSource.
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
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_order_cancel_detail)
public class OrderCancelDetailActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.car_type)
    private TextView car_type;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;
    @ViewInject(R.id.px_money)
    private TextView px_money;
    @ViewInject(R.id.zz_money)
    private TextView zz_money;
    @ViewInject(R.id.coupon)
    private TextView coupon;
    @ViewInject(R.id.tgj)
    private TextView tgj;
    @ViewInject(R.id.zk)
    private TextView zk;
    @ViewInject(R.id.total_money)
    private TextView total_money;

    /**
     * Shared between getData, which assigns it, and onBindData, which indexes it for each row.
     */
    private JSONArray serviceArray;

    private String orderId;

    @Override
    protected void initView() {
        // Starts empty so the list has nothing to bind before the response arrives.
        serviceArray = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        // Without extras, orderId stays null and the request is sent with a null orderId.
        if (bundle != null)
            orderId = bundle.getString("orderId");
        // A grid with one column lays the services out as a vertical list.
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        service_recyclerView.setDelegate(this);
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.USER_WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response).getJSONObject("order");
                car_type.setText(object.getString("carType"));
                // The field is assigned before setDataSource so that onBindData indexes the very
                // array the list is showing.
                serviceArray = object.getJSONArray("increments");
                service_recyclerView.setDataSource(serviceArray);
                px_money.setText(object.getString("commomMoney") + "元");
                // getFloatValue formats the number as a float, so a value of 20 shows as "20.0元".
                // The line above shows commomMoney as the raw string instead.
                zz_money.setText(object.getFloatValue("incrementMoney") + "元");
                // A couponId of "-1" means no coupon, which is shown as "无". Otherwise
                // servicePoint is shown in brackets.
                coupon.setText("-1".equals(object.getString("couponId")) ? "无" : "优惠券(" + object.getString("servicePoint") + ")");
                // A zero amount, or a missing one, which getFloatValue also reads as 0, is shown
                // as "无". Any other amount is shown as the raw string.
                tgj.setText(object.getFloatValue("extensionMoney") == 0 ? "无" : object.getString("extensionMoney"));
                // A non-zero discount gets the 折 suffix. For example, "8.5" becomes "8.5折".
                zk.setText(object.getFloatValue("discountMoney") == 0 ? "无" : object.getString("discountMoney") + "折");
                total_money.setText("￥" + object.getString("totalMoney"));
            }

            @Override
            public void complete(String error) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject json) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_order_service_detail, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // Each element of the increments array is cast to JSONObject and is expected to carry
        // "money" and "name".
        JSONObject object = (JSONObject) serviceArray.get(position);
        holder.money.setText(object.getString("money"));
        holder.name.setText(object.getString("name"));
    }

    /**
     * Row holder for one service entry. Its click and long-click handlers do nothing, and
     * onLongClick returns false, so the long click is not consumed.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView money;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            money = (TextView) itemView.findViewById(R.id.money);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
