/*
 * Shows the logged-in car owner's orders in a one-column list that is reloaded from GET_USER_ORDER
 * on every resume. Each reply replaces the array the list reads. onBindData maps an order's fields
 * onto a row, turns the numeric status into text, and attaches a tap that opens a screen chosen by
 * status, passing orderId in a bundle. The rows reuse the technician order layout, with its name
 * line showing the status.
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
import com.sybetec.android.bswashcar.app.WashCar.UserWashCarActivity;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * The car owner's orders, newest first. A tap opens the closed-order detail (status 4), the
 * cancelled-order detail (status 5) or, for a running order, the wash screen that follows it.
 */
@ContentView(R.layout.comm_recycleview)
public class OrderListActivity extends AsukaActivity implements UITableViewDelegate {
    /** Indexed by order status 0-5. */
    private static final String[] STATES = {"待接单", "已接单", "洗车中", "待确认完成", "已完成", "已取消"};

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Shared by getData and onBindData: the reply's orders array replaces it, and rows are read
     * from it by position.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // No request is sent here; loading is left to onResume.
        recyclerView.setDelegate(this);
    }

    /**
     * Reloads on every resume, so an order finished or cancelled in the screens opened from here
     * shows its new status on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        // Only the owner's userId is sent, so the stored user must hold a loginUser object.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        HttpHelper.get(this, UrlConfig.GET_USER_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // Replaces the whole array, so a reload on resume drops rows the server no longer
                // returns.
                array = JSON.parseObject(result).getJSONArray("orders");
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Holds the six text views of a row, looked up once. Row taps are wired in onBindData rather
     * than in onClick.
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
        View v = LayoutInflater.from(this).inflate(R.layout.item_tech_order, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        // getIntValue gives 0 when status is absent, which shows 待接单 and opens the wash screen on
        // tap.
        final int status = object.getIntValue("status");
        holder.car_type.setText("车型：" + object.getString("carType"));
        String incrementType = object.getString("incrementType");
        // "-1" means no extra service was booked; any other value is shown as it comes.
        holder.service.setText("增值服务：" + (("-1".equals(incrementType)) ? "无" : incrementType));
        // The row's name line carries the order status here; the owner is the customer of every row.
        holder.name.setText("订单状态：" + STATES[status]);
        holder.address.setText("服务地址：" + object.getString("userAddress"));
        // The date line shows createTime bare, without a label.
        holder.date.setText(object.getString("createTime"));
        holder.tel.setText("联系方式：" + object.getString("phone"));

        // object and status are final copies, so the listener keeps this row's order even after a
        // reload replaces the array.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", object.getString("orderId"));
                // Statuses 4 (已完成) and 5 (已取消) have their own detail screens. Statuses 0 to 3 all
                // go to UserWashCarActivity, so status 2 (洗车中) opens the wash screen with 洗车中.
                if (status == 4) {
                    startActivity(OrderFinishDetailActivity.class, "订单详情", bundle);
                } else if (status == 5) {
                    startActivity(OrderCancelDetailActivity.class, "订单详情", bundle);
                } else {
                    startActivity(UserWashCarActivity.class, "洗车中", bundle);
                }
            }
        });
    }
}
