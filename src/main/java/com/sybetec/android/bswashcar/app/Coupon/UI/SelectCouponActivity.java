/*
 * Lets the user pick at most one usable coupon and returns the choice to the caller. initView
 * reads the station ids, car type and any earlier selection from the intent, sets up the list
 * delegate, and then fetches the usable coupons for the logged-in user. A tap on a row toggles the
 * selection against selectPosition and at once finishes with RESULT_OK, carrying the coupon fields
 * and the new position. If the caller passes the returned selectPosition back in, the same row
 * shows as selected when the screen opens again.
 */
package com.sybetec.android.bswashcar.app.Coupon.UI;

import android.content.Intent;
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
import com.sybetec.android.bswashcar.utils.FullyLinearLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_select_coupon)
public class SelectCouponActivity extends AsukaActivity {

    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    @ViewInject(R.id.can_use_recyclerView)
    private RecyclerView can_use_recyclerView;
    /**
     * Stays null until the request succeeds. It is then set to the "coupons" array, or to an empty
     * array when that key is absent, and onBindData indexes into it by list position.
     */
    private JSONArray canUseArray;
    private String pointIds;
    private String carType;
    //已选中的优惠券位置
    private int selectPosition;

    @Override
    protected void initView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pointIds = bundle.getString("pointIds");
            carType = bundle.getString("carType");
            // A value of -1 means nothing is selected, and it is also the default when the key is
            // missing. If the intent has no bundle at all, the field keeps its Java default of 0.
            selectPosition = bundle.getInt("selectPosition", -1);

        }
        // The delegate is installed before the request starts, so the list can already bind rows
        // when the response arrives.
        initCanUseData();
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {

    }


    /**
     * Holds the views for one coupon row. Its own onClick and onLongClick are empty, because row
     * taps are handled by the listener set in onBindData.
     */
    private class CanUseViewHolder extends BaseViewHolder {

        private TextView service_address_name;
        private ImageView select_pic;

        public CanUseViewHolder(View itemView) {
            super(itemView);
            service_address_name = (TextView) itemView.findViewById(R.id.service_address_name);
            select_pic = (ImageView) itemView.findViewById(R.id.select_pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


    private void initCanUseData() {
        can_use_recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(this));
        can_use_recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(SelectCouponActivity.this).inflate(R.layout.item_canuse_coupon, null);
                return new CanUseViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {

                CanUseViewHolder holder = (CanUseViewHolder) hoderView;
                // position indexes canUseArray directly. This works because getData passes the
                // same array to setDataSource.
                JSONObject object = (JSONObject) canUseArray.get(position);
                holder.service_address_name.setText(object.getString("pointName"));
                holder.select_pic.setVisibility(View.VISIBLE);
                // Only the row equal to selectPosition shows the selected icon. With -1, no row
                // matches, so every row shows the unselected icon.
                if (position == selectPosition) {
                    holder.select_pic.setImageResource(R.mipmap.coupon_select);
                } else {
                    holder.select_pic.setImageResource(R.mipmap.coupon_unselect);
                }

                // position is final, so each row's listener captures its own index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already selected clears the choice; for example,
                        // selectPosition 2 and a tap on row 2 give -1. Tapping any other row
                        // selects that row.
                        if (selectPosition == position) {
                            selectPosition = -1;
                        } else {
                            selectPosition = position;
                        }


                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The coupon fields are added only when something is selected. A cleared
                        // choice returns just selectPosition = -1, with no couponUserId.
                        if (selectPosition > -1) {
                            JSONObject object = (JSONObject) canUseArray.get(selectPosition);
                            bundle.putString("couponUserId", object.getString("couponUserId"));
                            // The returned coupon name is the row's pointName, the same text the
                            // list displays.
                            bundle.putString("couponName", object.getString("pointName"));
                        }
                        bundle.putInt("selectPosition", selectPosition);

                        intent.putExtras(bundle);
                        // Every tap ends the screen, so the user makes exactly one choice per
                        // visit.
                        setResult(RESULT_OK, intent);
                        finish();


                    }
                });
            }
        });
    }

    private void getData() {

        EGRequestParams para = new EGRequestParams();
        // The user id comes from the stored login's loginUser object. A missing stored user or key
        // would throw here, before any request is sent.
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        para.addBodyParameter("pointIds", pointIds);
        para.addBodyParameter("carType", carType);

        HttpHelper.getNoProgress(this, UrlConfig.CAN_USE_COUPON, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                canUseArray = object.getJSONArray("coupons");
                // Replacing a missing array with an empty one keeps onBindData and the size check
                // below from seeing null.
                if (canUseArray == null) {
                    canUseArray = new JSONArray();
                }
                can_use_recyclerView.setDataSource(canUseArray);
                // tv_coupon is made visible only when at least one coupon came back. Otherwise it
                // keeps the visibility the layout gives it.
                if (canUseArray.size() > 0) {
                    tv_coupon.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void complete(String response) {

            }
        });


    }


}
