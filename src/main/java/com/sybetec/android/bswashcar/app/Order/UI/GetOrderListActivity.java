/*
 * Lists the orders available to the logged-in mechanic and lets the mechanic accept one. initView
 * wires the pull-to-refresh list to the adapter and calls getData. getData sends the stored user's
 * id and shows the returned "orders" array. Each card's button opens a confirmation dialog.
 * Confirming calls acceptOrder, which posts the order and user ids. On success it opens
 * TechWashCarActivity with the orderId and closes this screen. Pulling to refresh clears the list
 * and fetches it again.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.CommonHolder;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.WashCar.TechWashCarActivity;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.FullyLinearLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.comm_refresh_recycleview)
public class GetOrderListActivity extends AsukaActivity {

    @ViewInject(R.id.recyclerView)
    private AsukaPullRecyclerView recyclerView;
    /**
     * Holds the most recent orders array. The success callback replaces the reference instead of
     * appending to it.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        // Starts as an empty array so that the clear() in onRefresh has a non-null target before
        // the first response arrives.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(this));
        // The adapter is assigned in its field initializer, which runs when the activity is
        // constructed, so it is already set by the time initView runs.
        recyclerView.setAdapter(adapter);
        // Load-more is turned off because getData sends only the user id and no paging values, so
        // each response is the whole list.
        recyclerView.getRefreshLayout().setEnableLoadmore(false);
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Empties the current array before the fetch, so a refresh shows only freshly
                // loaded orders.
                array.clear();
                getData();
                recyclerView.endRefresh();
            }

            @Override
            public void onLoadMore() {
                getData();
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    protected void oberserMsg(String action, JSONObject json) {

    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // The user id comes from the stored user object under loginUser.userId. acceptOrder reads
        // it the same way.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        HttpHelper.get(this, UrlConfig.MECHANIC_ORDERS, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // Replaces the array with the server's "orders" array and hands it to the list.
                // For example, a response with three orders shows exactly three cards, whatever
                // was shown before.
                array = object.getJSONArray("orders");
                recyclerView.setList(array);
            }

            @Override
            public void complete(String error) {

            }
        });
    }

    /**
     * Builds one CardHolder per row. Each row is bound to one JSONObject element of the orders
     * array.
     */
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            /**
             * These field initializers run after the super constructor returns, so itemView
             * already holds the inflated item_get_order layout when findViewById is called.
             */
            private TextView car_type = (TextView) itemView.findViewById(R.id.car_type);
            private TextView date = (TextView) itemView.findViewById(R.id.date);
            private TextView service_name = (TextView) itemView.findViewById(R.id.service_name);
            private TextView service_address_name = (TextView) itemView.findViewById(R.id.service_address_name);
            private TextView name = (TextView) itemView.findViewById(R.id.name);
            private TextView phone = (TextView) itemView.findViewById(R.id.phone);
            private TextView get_order = (TextView) itemView.findViewById(R.id.get_order);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_get_order);
            }


            @Override
            public void bindData(final JSONObject jsonObject) {
                car_type.setText("车型：" + jsonObject.getString("carType"));
                date.setText(jsonObject.getString("createTime"));
                // An incrementType of "-1" means there is no value-added service. For example,
                // "-1" is shown as the label followed by "无", and any other value is shown as it
                // is.
                String incrementType = jsonObject.getString("incrementType");
                service_name.setText("增值服务：" + ("-1".equals(incrementType) ? "无" : incrementType));
                service_address_name.setText("服务地址：" + jsonObject.getString("userAddress"));
                name.setText("客户名称：" + jsonObject.getString("userName"));
                phone.setText("联系方式：" + jsonObject.getString("phone"));
                // The listener captures this row's jsonObject. Each bind installs a new listener,
                // so a recycled card always accepts the order it currently shows.
                get_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(jsonObject.getString("orderId"));
                    }
                });
            }
        }
    };

    /**
     * Builds a two-button confirmation dialog. Only the right button does anything here: it calls
     * acceptOrder with the orderId captured from the card.
     */
    private void showDialog(final String orderId) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle("服务提示");
        customAlertDialog.setLeftButton("取消");
        customAlertDialog.setRightButton("确定");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText("是否确定接单");
        // The width is MATCH_PARENT so that the centered gravity centers the message across the
        // full dialog width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        customAlertDialog.addContentView(textView);
        customAlertDialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                acceptOrder(orderId);
            }
        });
        customAlertDialog.show();
    }

    /**
     * Posts orderId together with the current user id. Nothing happens until the server reports
     * success.
     */
    private void acceptOrder(final String orderId) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        HttpHelper.post(this, UrlConfig.ACCEPT_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                Bundle bundle = new Bundle();
                // The orderId is passed on in the bundle so the next screen knows which order it
                // is serving.
                bundle.putString("orderId", orderId);
                startActivity(TechWashCarActivity.class, "前往服务地址", bundle);
                // Finishing after navigation removes the order list from the back stack. Pressing
                // back from the service screen therefore does not return here.
                finish();
            }

            @Override
            public void complete(String error) {
            }
        });
    }
}
