/*
 * Shows the details of one finished wash order and lets the user submit a star rating and a remark
 * for it. initView reads the order id from the launching intent's extras and gives each of the
 * three lists an empty array and a delegate that builds and binds its rows, then calls getData.
 * getData fetches the order, splits its photos into before-wash and after-wash grids, fills the
 * extra-service list and writes the price lines. onCommit posts the rating and remark for the same
 * order id and, on success, finishes with RESULT_OK.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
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
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;
import com.sybetec.android.bswashcar.views.RatingBar;

@ContentView(R.layout.activity_order_reply)
public class OrderReplyActivity extends AsukaActivity {

    @ViewInject(R.id.service_address_name)
    private TextView service_address_name;
    @ViewInject(R.id.service_person_name)
    private TextView service_person_name;
    @ViewInject(R.id.service_person_tel)
    private TextView service_person_tel;
    @ViewInject(R.id.no_wash_recyclerView)
    private RecyclerView no_wash_recyclerView;//洗车前
    @ViewInject(R.id.wash_recyclerView)
    private RecyclerView wash_recyclerView;//洗车后
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;

    @ViewInject(R.id.car_type)
    private TextView car_type;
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

    @ViewInject(R.id.rating_bar)
    private RatingBar rating_bar;
    @ViewInject(R.id.content)
    private EditText content;

    /**
     * Rows of the before-wash photo grid. It is created empty in initView and only appended to in
     * getData, and the delegate reads this field at bind time.
     */
    private JSONArray noWashArray;//洗车前
    private JSONArray washArray;//洗车后
    /**
     * Rows of the extra-service list. getData replaces this field with the order's increments
     * array, and the service delegate reads the field at bind time, so it binds from whichever
     * array was assigned last.
     */
    private JSONArray serviceArray;


    /**
     * Taken from the intent extras and stays null when no extras were passed; getData and onCommit
     * both send it as their orderId parameter.
     */
    private String orderId;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }

        // Arrays and delegates are set up before getData is called, so the success callback only
        // has to add rows and hand each list its data source. The photo grids are given a span of
        // 5 and the service list a span of 1.
        noWashArray = new JSONArray();
        no_wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        no_wash_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderReplyActivity.this).inflate(R.layout.item_pic, null);
                ViewHorder viewHorder = new ViewHorder(view);
                return viewHorder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder viewHorder = (ViewHorder) hoderView;
                // Each photo row is a JSON object whose filePath is handed to ImageUtil to show in
                // the row's ImageView.
                JSONObject jsonObject = (JSONObject) noWashArray.get(position);
                ImageUtil.ShowIamge(viewHorder.pic, jsonObject.getString("filePath"));
            }
        });


        washArray = new JSONArray();
        wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        wash_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderReplyActivity.this).inflate(R.layout.item_pic, null);
                ViewHorder viewHorder = new ViewHorder(view);
                return viewHorder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder viewHorder = (ViewHorder) hoderView;
                JSONObject jsonObject = (JSONObject) washArray.get(position);
                ImageUtil.ShowIamge(viewHorder.pic, jsonObject.getString("filePath"));
            }
        });


        serviceArray = new JSONArray();
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        service_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderReplyActivity.this).inflate(R.layout.item_order_service_detail, null);
                ServiceHolder viewHorder = new ServiceHolder(view);
                return viewHorder;
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ServiceHolder viewHorder = (ServiceHolder) hoderView;
                // Each service row is a JSON object whose money and name strings are shown as they
                // arrive.
                JSONObject jsonObject = (JSONObject) serviceArray.get(position);
                viewHorder.money.setText(jsonObject.getString("money"));
                viewHorder.name.setText(jsonObject.getString("name"));
            }
        });


        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.USER_WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // The response holds an order object, and every field shown below is read from it.
                JSONObject object = JSON.parseObject(response);
                JSONObject order = object.getJSONObject("order");

                service_address_name.setText(order.getString("pointName"));
                service_person_name.setText(order.getString("mechanicName"));
                service_person_tel.setText(order.getString("mechanicPhone"));


                // Photos with type 0 go to the before-wash grid and every other type goes to the
                // after-wash grid; for example types 0, 1, 0 give two before photos and one after
                // photo. getIntValue reads a missing type as 0.
                JSONArray jsonArray = order.getJSONArray("files");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    int type = jsonObject.getIntValue("type");
                    if (type == 0) {//洗车前
                        noWashArray.add(jsonObject);
                    } else {//洗车后
                        washArray.add(jsonObject);
                    }
                }
                no_wash_recyclerView.setDataSource(noWashArray);
                wash_recyclerView.setDataSource(washArray);

                serviceArray = order.getJSONArray("increments");
                service_recyclerView.setDataSource(serviceArray);

                car_type.setText(order.getString("carType"));
                // The base price is shown as the raw string, while the increment price goes
                // through getFloatValue, so an incrementMoney of 12 is shown as 12.0元.
                px_money.setText(order.getString("commomMoney") + "元");
                zz_money.setText(order.getFloatValue("incrementMoney") + "元");
                // A couponId of -1 means no coupon and shows 无; any other id shows the order's
                // servicePoint text in parentheses.
                coupon.setText("-1".equals(order.getString("couponId")) ? "无" : "优惠券(" + order.getString("servicePoint") + ")");
                // fastjson's getFloatValue returns 0 for a missing field too, so an absent or zero
                // extensionMoney or discountMoney shows 无. Otherwise the raw string is shown, with
                // 折 appended for the discount.
                tgj.setText(order.getFloatValue("extensionMoney") == 0 ? "无" : order.getString("extensionMoney"));
                zk.setText(order.getFloatValue("discountMoney") == 0 ? "无" : order.getString("discountMoney") + "折");
                total_money.setText("￥" + order.getString("totalMoney"));


            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    /**
     * Bound to the commit button through the Event annotation. It sends orderId, level and remark
     * in one POST. The cast to int drops any fraction, so a star step of 4.5 would be sent as 4,
     * and an all-whitespace remark is sent as an empty string.
     */
    @Event(R.id.commit)
    private void onCommit(View view) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        int star = (int) rating_bar.getStarStep();
        String strContent = content.getText().toString().trim();
        para.addBodyParameter("level", "" + star);
        para.addBodyParameter("remark", strContent);
        HttpHelper.post(this, UrlConfig.APPRAISE_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                showSuccess("评价成功");
                // RESULT_OK is set before finish so that an activity which started this one for a
                // result receives it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Row holder shared by both photo grids. It only keeps the pic ImageView, and its click and
     * long-click handlers do nothing.
     */
    private class ViewHorder extends BaseViewHolder {

        private ImageView pic;

        public ViewHorder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
     * Row holder for the extra-service list. It keeps the name and money text views, and clicks
     * are ignored.
     */
    private class ServiceHolder extends BaseViewHolder {

        private TextView name;
        private TextView money;

        public ServiceHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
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
}
