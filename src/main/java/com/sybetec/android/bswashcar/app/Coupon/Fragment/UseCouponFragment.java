/*
 * Lists the logged-in user's coupons fetched with status "1" in a recycler view, through one
 * shared fragment instance. initView resets the backing array, attaches a linear layout manager,
 * registers this fragment as the row delegate and starts the request. On success the returned
 * coupons are appended to the array and handed to the list. The delegate callbacks build rows from
 * the same item_unuse_coupon layout used by UnuseCouponFragment. Each row is filled with the
 * coupon's pointName and given the use_coupon_bg background to set this list apart.
 */
package com.sybetec.android.bswashcar.app.Coupon.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.sybetec.android.bswashcar.utils.FullyLinearLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.comm_recycleview)
public class UseCouponFragment extends AsukaFragment implements UITableViewDelegate {

    /**
     * Shared static instance: every getInstance call after the first returns this same fragment,
     * until it is destroyed with its screen.
     */
    private static UseCouponFragment fragment;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private JSONArray array;

    public static UseCouponFragment getInstance() {
        if (fragment == null) {
            fragment = new UseCouponFragment();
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
    protected void initView(View rootView) {
        // A fresh array for each view creation keeps rows from an earlier view out of the list,
        // since getData only appends.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerView.setDelegate(this);
        getData();
    }

    @Override
    protected void initEvent() {

    }

    private void getData() {
        JSONObject loginUser = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));

        // The status value "1" is the only request difference from UnuseCouponFragment, which
        // sends "0" to the same COUPONS endpoint.
        para.addBodyParameter("status", "1");
        // The request runs without a progress dialog, and the host activity is cast to
        // AsukaActivity for the helper, so the fragment must sit in one.
        HttpHelper.getNoProgress((AsukaActivity) getActivity(), UrlConfig.COUPONS, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONArray coupons = JSON.parseObject(result).getJSONArray("coupons");
                // A missing or empty coupons array leaves the list without a data source, so no
                // rows are drawn.
                if(coupons != null && coupons.size() > 0 ){
                    array.addAll(coupons);
                    recyclerView.setDataSource(array);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void oberserMsg(String action, JSONObject info) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The row layout is shared with UnuseCouponFragment; onBindData is where the two lists
        // diverge, by replacing the row background.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_unuse_coupon, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // Position indexes the same array that was passed to setDataSource, so each row shows the
        // coupon at its own index.
        JSONObject object = (JSONObject) array.get(position);
        holder.pointName.setText(object.getString("pointName"));
        // The background is set on every bind, so each row, new or reused, shows use_coupon_bg in
        // place of the layout's own background.
        holder.rl.setBackgroundResource(R.mipmap.use_coupon_bg);
    }

    /**
     * Row holder caching the pointName text view and the rl container whose background onBindData
     * replaces; a click does nothing, and onLongClick returns false, so a long press is not
     * consumed.
     */
    private class ViewHolder extends BaseViewHolder {

        TextView pointName;
        private RelativeLayout rl;

        public ViewHolder(View itemView) {
            super(itemView);
            pointName = (TextView) itemView.findViewById(R.id.pointName);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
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
