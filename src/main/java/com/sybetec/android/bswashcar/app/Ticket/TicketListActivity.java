/*
 * Shows the coupons handed out for one service point, with their totals, and lets staff send a
 * coupon to a phone number. initView reads pointId from the launching extras and calls getData,
 * which fills the two counters and the row array from one response. onSend opens a full-screen
 * popup that asks for a phone number. A non-empty entry closes the popup and calls sendCoupon, and
 * a successful send reloads through getData so the counters and the list include the new coupon.
 */
package com.sybetec.android.bswashcar.app.Ticket;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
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
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_ticket_list)
public class TicketListActivity extends AsukaActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    @ViewInject(R.id.coupon_user_num)
    private TextView coupon_user_num;

    /**
     * Rows shown by the list. Each response replaces the whole array and onBindData reads it by
     * position.
     */
    private JSONArray array;
    /**
     * The service point this screen is about; both requests here send it.
     */
    private String pointId;

    @Override
    protected void initView() {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, pointId stays null and is still added to both requests.
            pointId = bundle.getString("pointId");
        }
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pointId", pointId);
        HttpHelper.get(this, UrlConfig.SERVICE_COUPON, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // The counters sit in a nested num object beside the row list, and each count is
                // shown with a fixed unit suffix.
                JSONObject num = object.getJSONObject("num");
                coupon_num.setText(num.getString("couponNum")+"张");
                coupon_user_num.setText(num.getString("couponUserNum")+"张");
                // Updating the field and the data source together keeps onBindData positions in
                // line with the displayed rows.
                array = object.getJSONArray("list");
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject jsonObject) {

    }

    @Event(R.id.send)
    private void onSend(View v){
        final View contentView=LayoutInflater.from(this).inflate(R.layout.popwindow_ticket,null);
        // The popup is full-screen and focusable, so its EditText can take input and the popup
        // covers the screen until it is dismissed.
        final PopupWindow mPopWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(contentView);
        final EditText phone = (EditText) contentView.findViewById(R.id.phone);
        ImageView close = (ImageView) contentView.findViewById(R.id.close);
        TextView auth = (TextView) contentView.findViewById(R.id.auth);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone=phone.getText().toString().trim();
                // Only emptiness is checked here, after trimming surrounding spaces; the phone
                // format is not checked.
                if(StringUtils.isEmpty(strPhone)){
                    showWarning("请输入手机号");
                }else{
                    // The popup closes before the request is sent, so it does not wait for the
                    // network result.
                    mPopWindow.dismiss();
                    sendCoupon(strPhone);
                }
            }
        });
        // The popup is anchored to the root view of the tapped button, because showAtLocation
        // needs a view that is attached to a window.
        mPopWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void sendCoupon(String tel){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pointId", pointId);
        para.addBodyParameter("phone", tel);
        HttpHelper.post(this, UrlConfig.SERVICE_SEND_COUPON, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                showSuccess("发放成功");
                // Reloads the counters and the list so the newly sent coupon appears.
                getData();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Holds the phone, state and date views of one coupon row.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView phone;
        private TextView state;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            phone = (TextView) itemView.findViewById(R.id.phone);
            state = (TextView) itemView.findViewById(R.id.state);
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
        View v = LayoutInflater.from(this).inflate(R.layout.item_ticket, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        final JSONObject object = (JSONObject) array.get(position);
        holder.phone.setText(object.getString("phone"));
        holder.date.setText(object.getString("sendTime"));
        // A status of 1 shows the first label. Any other value, including a missing status (which
        // fastjson reads as 0), shows the second label.
        holder.state.setText(object.getIntValue("status")==1?"已使用":"未使用");
    }
}
