/*
 * Shows a finished order: the service address, the mechanic's name and phone, photos taken before
 * and after the wash, the price breakdown, the star rating and the remark. initView gives each of
 * the three lists its own delegate and backing array, and then calls getData. getData fetches the
 * order detail and splits the "files" array by its type value into the two photo arrays. It then
 * binds every view from the same "order" object.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;
import com.sybetec.android.bswashcar.views.RatingBar;

@ContentView(R.layout.activity_order_finish_detail)
public class OrderFinishDetailActivity extends AsukaActivity {

    @ViewInject(R.id.service_address_name)
    private TextView service_address_name;
    @ViewInject(R.id.tech_name)
    private TextView tech_name;
    @ViewInject(R.id.tech_tel)
    private TextView tech_tel;

    @ViewInject(R.id.no_wash_recyclerView)
    private RecyclerView no_wash_recyclerView;
    /**
     * Photos whose type is 0. The first photo grid binds from this array.
     */
    private JSONArray noWashArray;
    @ViewInject(R.id.wash_recyclerView)
    private RecyclerView wash_recyclerView;
    /**
     * Photos with any non-zero type. The second photo grid binds from this array.
     */
    private JSONArray washArray;

    @ViewInject(R.id.car_type)
    private TextView car_type;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;
    @ViewInject(R.id.wash_money)
    private TextView wash_money;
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
    @ViewInject(R.id.remark)
    private TextView remark;

    private JSONArray serviceArray;
    private String orderId;

    @Override
    protected void initView() {
        // Created before getData runs, because the success callback adds to this array instead of
        // replacing it.
        noWashArray = new JSONArray();
        // A five-column grid, so the photos appear five per row.
        no_wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        no_wash_recyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderFinishDetailActivity.this).inflate(R.layout.item_pic, null);
                return new ViewHorder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder holder = (ViewHorder) hoderView;
                JSONObject object = (JSONObject) noWashArray.get(position);
                // ImageUtil loads the image at the file's filePath into the row's ImageView.
                ImageUtil.ShowIamge(holder.pic,object.getString("filePath"));
            }

        });
        washArray = new JSONArray();
        wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        wash_recyclerView.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderFinishDetailActivity.this).inflate(R.layout.item_pic, null);
                return new ViewHorder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder holder = (ViewHorder) hoderView;
                JSONObject object = (JSONObject) washArray.get(position);
                ImageUtil.ShowIamge(holder.pic,object.getString("filePath"));
            }

        });
        serviceArray = new JSONArray();
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        service_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(OrderFinishDetailActivity.this).inflate(R.layout.item_order_service_detail, null);
                return new ServiceHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ServiceHolder holder1 = (ServiceHolder) hoderView;
                JSONObject object = (JSONObject) serviceArray.get(position);
                holder1.money.setText(object.getString("money"));
                holder1.name.setText(object.getString("name"));
            }
        });
        // Disabling the view and its clicks makes the rating bar display only, showing the stored
        // starLevel.
        rating_bar.setEnabled(false);
        rating_bar.setClickable(false);
        // orderId must be read before getData runs, because the request sends it. Without extras
        // it stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            orderId = bundle.getString("orderId");
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.USER_WASH_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject json = JSON.parseObject(response).getJSONObject("order");
                service_address_name.setText(json.getString("pointName"));
                tech_name.setText(json.getString("mechanicName"));
                tech_tel.setText(json.getString("mechanicPhone"));
                // getData runs once, from initView. Because this loop appends, a second call would
                // show every photo twice.
                JSONArray array = json.getJSONArray("files");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    int type = object.getIntValue("type");
                    // For example, files with types [0, 1, 0, 2] put two photos in noWashArray and
                    // two in washArray. Every non-zero type counts as the second group.
                    if (type == 0) {
                        noWashArray.add(object);
                    } else {
                        washArray.add(object);
                    }
                }
                // The data sources are set after the loop so that each grid receives its complete
                // array at once.
                no_wash_recyclerView.setDataSource(noWashArray);
                wash_recyclerView.setDataSource(washArray);

                car_type.setText(json.getString("carType"));
                // Assigned before setDataSource so that the service delegate's onBindData reads
                // the same array the list was given.
                serviceArray = json.getJSONArray("increments");
                service_recyclerView.setDataSource(serviceArray);
                wash_money.setText(json.getString("commomMoney") + "元");
                // getFloatValue formats the amount as a float, so 15 shows as "15.0元".
                zz_money.setText(json.getFloatValue("incrementMoney") + "元");
                // A couponId of "-1" shows "无". Otherwise the servicePoint value is shown inside
                // the brackets.
                coupon.setText("-1".equals(json.getString("couponId")) ? "无" : "优惠券(" + json.getString("servicePoint") + ")");
                // Zero, or a missing value read as 0, shows "无". Otherwise the raw string is
                // shown.
                tgj.setText(json.getFloatValue("extensionMoney") == 0 ? "无" : json.getString("extensionMoney"));
                // A non-zero discount is suffixed with 折. For example, "9" becomes "9折".
                zk.setText(json.getFloatValue("discountMoney") == 0 ? "无" : json.getString("discountMoney") + "折");
                total_money.setText(json.getString("totalMoney") + "元");
                // A missing starLevel is read as 0, so the bar shows no stars.
                rating_bar.setStar(json.getFloatValue("starLevel"));
                remark.setText(json.getString("remark"));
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

    /**
     * A single holder type serves both photo grids. Each row contains one ImageView.
     */
    private class ViewHorder extends BaseViewHolder {
        private ImageView pic;

        public ViewHorder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Holder for one value-added service row, showing its name and money. Its click handlers do
     * nothing.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
