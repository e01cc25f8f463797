/*
 * Shows a finished wash order's detail to a logged-in user. It reads orderId from the intent
 * extras, fetches the order, and fills the customer text fields. Photo files are split by their
 * type into two five-column image grids, and add-on services are listed with their name and money.
 * The amount shown depends on the stored user's loginType. The rating bar is read-only; it and the
 * remark are filled when a star level exists, and the reply area is hidden otherwise. Each of the
 * three lists has its own anonymous delegate that reads its field array at bind time.
 */
package com.sybetec.android.bswashcar.app.Order.UI;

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
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;
import com.sybetec.android.bswashcar.views.RatingBar;

@ContentView(R.layout.activity_teach_order_detail)
public class TeachOrderDetailActivity extends AsukaActivity {
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.car_type)
    private TextView car_type;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.wash_recyclerView)
    private RecyclerView wash_recyclerView;
    @ViewInject(R.id.no_wash_recyclerView)
    private RecyclerView no_wash_recyclerView;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;
    @ViewInject(R.id.rating_bar)
    private RatingBar rating_bar;
    @ViewInject(R.id.remark)
    private TextView remark;
    @ViewInject(R.id.ll_reply)
    private LinearLayout ll_reply;
    /**
     * Gets the files whose type is 0.
     */
    private JSONArray noWashArray;
    /**
     * Gets the files with any nonzero type.
     */
    private JSONArray washArray;
    /**
     * Starts empty but is replaced by the response's increments array, not appended to.
     */
    private JSONArray serviceArray;
    private String orderId;

    @Override
    protected void initView() {
        noWashArray = new JSONArray();
        // Five thumbnails per row; the wash grid below uses the same layout.
        no_wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        no_wash_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(TeachOrderDetailActivity.this).inflate(R.layout.item_pic, null);
                return new ViewHorder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder holder = (ViewHorder) hoderView;
                // Each entry is a file object from the order's files array; only its filePath is
                // used.
                JSONObject obj = (JSONObject) noWashArray.get(position);
                ImageUtil.ShowIamge(holder.pic, obj.getString("filePath"));

            }

        });
        washArray = new JSONArray();
        wash_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        wash_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(TeachOrderDetailActivity.this).inflate(R.layout.item_pic, null);
                return new ViewHorder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ViewHorder holder = (ViewHorder) hoderView;
                JSONObject obj = (JSONObject) washArray.get(position);
                ImageUtil.ShowIamge(holder.pic, obj.getString("filePath"));
            }

        });

        // One service per row.
        serviceArray = new JSONArray();
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        service_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(TeachOrderDetailActivity.this).inflate(R.layout.item_order_service_detail, null);
                return new ServiceHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ServiceHolder holder = (ServiceHolder) hoderView;
                // Reads the serviceArray field at bind time, so it sees the array that getData
                // assigns after this delegate is created.
                JSONObject jsonObject = (JSONObject) serviceArray.get(position);
                holder.money.setText(jsonObject.getString("money"));
                holder.name.setText(jsonObject.getString("name"));
            }

        });
        // Disabling and making it non-clickable keeps the rating bar display-only; the value is
        // set in getData.
        rating_bar.setEnabled(false);
        rating_bar.setClickable(false);
        // Assumes the launching intent carries extras.
        orderId = getIntent().getExtras().getString("orderId");
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        HttpHelper.get(this, UrlConfig.USER_WASH_DETAIL, para, new HttpHelper.Ok() {

            @Override
            public void success(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                JSONObject order = jsonObject.getJSONObject("order");
                name.setText(order.getString("userName"));
                address.setText(order.getString("userAddress"));
                tel.setText(order.getString("phone"));
                car_type.setText(order.getString("carType"));

                // Type 0 goes to the first grid and any other value to the second. getIntValue
                // turns a missing type into 0. For example, types [0, 1, 2] put one file in
                // noWashArray and two in washArray.
                JSONArray files = order.getJSONArray("files");
                for (int i = 0; i < files.size(); i++) {
                    JSONObject file = (JSONObject) files.get(i);
                    int type = file.getIntValue("type");
                    if (type == 0) {
                        noWashArray.add(file);
                    } else {
                        washArray.add(file);
                    }
                }
                // Both data sources are set only after every file has been sorted.
                no_wash_recyclerView.setDataSource(noWashArray);
                wash_recyclerView.setDataSource(washArray);

                serviceArray = order.getJSONArray("increments");
                service_recyclerView.setDataSource(serviceArray);

                // loginType 2 shows mechanicMoney and 3 shows pointMoney; any other value leaves
                // the money label unchanged.
                int loginType = PreferencesUtil.getInstatnce(TeachOrderDetailActivity.this).getUser().getIntValue("loginType");
                if (loginType == 2) {
                    money.setText(order.getString("mechanicMoney"));
                } else if (loginType == 3) {
                    money.setText(order.getString("pointMoney"));
                }

                // An empty or missing starLevel hides the whole reply area. Otherwise it must be a
                // decimal string, such as "4.5", which gives 4.5 stars.
                if (StringUtils.isEmpty(order.getString("starLevel"))) {
                    ll_reply.setVisibility(View.GONE);
                } else {
                    rating_bar.setStar(Float.parseFloat(order.getString("starLevel")));
                    remark.setText(order.getString("remark"));
                }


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
    protected void oberserMsg(String key, JSONObject obj) {

    }

    /**
     * Image cell shared by both photo grids; it holds only the picture view.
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
     * Row for one add-on service, showing its name and money; clicks and long clicks do nothing.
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
