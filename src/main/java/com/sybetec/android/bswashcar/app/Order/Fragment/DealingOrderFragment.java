/*
 * Lists the logged-in user's service orders with status "2" in a one-column list. initView resets
 * the array, sets the layout manager, registers this fragment as delegate and starts getData.
 * getData sends the stored user id to SERVICE_ORDER and hands the returned "orders" to the list.
 * The list calls back into getItemViewHolder and onBindData, which index that same array. A tap
 * opens ServiceOrderdealingActivity with the order's id.
 */
package com.sybetec.android.bswashcar.app.Order.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Order.UI.ServiceOrderdealingActivity;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.comm_recycleview)
public class DealingOrderFragment extends AsukaFragment implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * A single instance is kept in a static field, so every getInstance call returns the same
     * fragment along with its last loaded array, until it is destroyed with its screen.
     */
    private static DealingOrderFragment fragment;
    /**
     * Backs every row; onBindData indexes it, so it must stay the object given to setDataSource.
     */
    private JSONArray array;

    public static DealingOrderFragment getInstance() {
        // A new fragment is built only on first use or after onDestroy has reset the static field.
        if(fragment == null) {
            fragment = new DealingOrderFragment();
        }
        return fragment;
    }

    /**
     * The shared instance goes with the screen that showed it, so the next screen gets a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    protected void initView(View view) {
        array = new JSONArray();
        // A span of 1 gives a single-column list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        // Registering the delegate first lets the list call this fragment for row views and
        // binding once data arrives.
        recyclerView.setDelegate(this);
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject obj) {

    }

    private void getData() {
        // The stored user needs a "loginUser" entry carrying "userId"; getData runs straight from
        // initView.
        JSONObject loginUser = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        // Status "2" selects this list's orders. "1" and "3" go to the same URL from the other
        // order fragments.
        para.addBodyParameter("status", "2");
        // The request runs without a progress dialog, and the host must be an AsukaActivity for
        // the cast to succeed.
        HttpHelper.getNoProgress((AsukaActivity) getActivity(), UrlConfig.SERVICE_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // Each response replaces the whole array, so the list mirrors only the latest
                // server reply.
                array = object.getJSONArray("orders");
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int type) {
        // One layout, item_order_deal, serves all rows, whatever the type.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_deal, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        // Safe to cast only because getItemViewHolder creates nothing but this ViewHolder.
        ViewHolder holder = (ViewHolder) hoderView;
        // position indexes the array given to setDataSource. Every element must be a JSON
        // object, or the cast fails.
        final JSONObject object = (JSONObject) array.get(position);
        holder.car_type.setText("车型：" + object.getString("carType"));//车型
        holder.date.setText(object.getString("createTime"));//时间
        // "-1" means no value-added service and shows the none text; any other value is shown as
        // sent, e.g. "5" gives "增值服务：5".
        if("-1".equals(object.getString("incrementType")))
            holder.service_name.setText("增值服务：无");//增值服务
        else
            holder.service_name.setText("增值服务：" + object.getString("incrementType"));//增值服务
        holder.address.setText("服务地址：" + object.getString("userAddress"));//服务地址名
        holder.name.setText("客户名称：" + object.getString("userName"));//客户名称
        holder.tel.setText("联系方式：" + object.getString("phone"));//客户联系方式
        holder.service_address_name.setText("服务点：" + object.getString("servicePoint"));//服务点地址
        holder.service_person_name.setText("服务技师：" + object.getString("mechanicName"));//服务技师
        holder.service_person_tel.setText("联系方式：" + object.getString("mechanicPhone"));//技师联系方式
        // The status text is constant here because all rows come from the status "2" request.
        holder.state.setText("洗车中");//状态
        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId",object.getString("orderId"));
                // The opened screen reads the order through the "orderId" extra.
                startActivity(ServiceOrderdealingActivity.class,"订单详情",bundle);
            }
        });
    }

    /**
     * Holds the ten row TextViews found once at creation, which binding fills in.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView car_type;
        private TextView date;
        private TextView service_name;
        private TextView address;
        private TextView name;
        private TextView tel;
        private TextView service_address_name;
        private TextView service_person_name;
        private TextView service_person_tel;
        private TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
            car_type = (TextView) itemView.findViewById(R.id.car_type);
            date = (TextView) itemView.findViewById(R.id.date);
            service_name = (TextView) itemView.findViewById(R.id.service_name);
            address = (TextView) itemView.findViewById(R.id.address);
            name = (TextView) itemView.findViewById(R.id.name);
            tel = (TextView) itemView.findViewById(R.id.tel);
            service_address_name = (TextView) itemView.findViewById(R.id.service_address_name);
            service_person_name = (TextView) itemView.findViewById(R.id.service_person_name);
            service_person_tel = (TextView) itemView.findViewById(R.id.service_person_tel);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        /**
         * Taps are handled by the listener set on itemView in onBindData, so this stays empty.
         */
        @Override
        public void onClick(View view) {

        }

        /**
         * False means a long press is not consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
