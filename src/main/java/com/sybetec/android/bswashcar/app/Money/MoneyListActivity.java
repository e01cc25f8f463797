/*
 * Shows the logged-in user's commission records as a one-column list. initView sets up the
 * recycler view, registers this activity as its delegate and requests the records. The success
 * callback stores the response's maps.voList in the array field and hands that same array to the
 * recycler view as its data source. The recycler view then calls getItemViewHolder to create each
 * row and onBindData to fill a row from the array by position. The field must be assigned before
 * the data source is set, because binding reads the field and not the recycler's copy.
 */
package com.sybetec.android.bswashcar.app.Money;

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
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * 佣金明细
 */
@ContentView(R.layout.comm_recycleview)
public class MoneyListActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Written only by the request callback and read by onBindData, so it must hold the same list
     * passed to setDataSource or row positions would not match.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        // A grid manager with a span count of 1 lays the rows out as a plain vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // The delegate is registered before the request starts, so the recycler view can create
        // and bind rows as soon as data arrives.
        recyclerView.setDelegate(this);
        getData();
    }

    private void getData() {
        // The stored user holds loginType at the top level and userId inside the nested loginUser
        // object; the same two values are sent by the other commission screens.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));

        HttpHelper.get(this, UrlConfig.TECH_SERVICE_MONEY_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                JSONObject maps = object.getJSONObject("maps");
                array = maps.getJSONArray("voList");

                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String code) {

            }
        });

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject msg) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached; the recycler view attaches it itself.
        View view = LayoutInflater.from(this).inflate(R.layout.item_money, null, false);
        return new ViewHolder(view);
    }

    /**
     * 子类真实对应的view init
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView name;
        private TextView money;
        private TextView car_type;
        private TextView service_name;
        private TextView date;

        /**
         * Looks up the five text views once per row, so binding only sets text and does not search
         * the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            money = (TextView) itemView.findViewById(R.id.money);
            car_type = (TextView) itemView.findViewById(R.id.car_type);
            service_name = (TextView) itemView.findViewById(R.id.service_name);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed; rows have no click or long-click
            // behavior.
            return false;
        }
    }


    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        // The position from the recycler view indexes the stored array, whose elements are cast to
        // JSONObject.
        JSONObject object = (JSONObject) array.get(position);
        //设值
        ViewHolder viewHolder = (ViewHolder) hoderView;
        viewHolder.name.setText("服务用户：" + object.getString("userName"));
        // The amount is shown as a gain, for example extendMoney "35.5" becomes "+35.5元".
        viewHolder.money.setText("+" + object.getString("extendMoney") + "元");
        viewHolder.car_type.setText("车型：" + object.getString("carType"));
        String incrementType = object.getString("incrementType");
        // The server marks a record with no value-added service as "-1", which is shown as "无";
        // any other value is shown as sent.
        viewHolder.service_name.setText("增值服务：" + ("-1".equals(incrementType) ? "无" : incrementType));
        viewHolder.date.setText(object.getString("createTime"));
    }

}
