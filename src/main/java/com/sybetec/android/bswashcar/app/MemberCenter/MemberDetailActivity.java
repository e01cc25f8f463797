/*
 * Lists the user's promotion money history in a single-column grid: entries from voList are shown
 * as earned and entries from extensions as spent. getData reads the stored user and its loginType
 * and requests RECOMM_USER_ORDERS. It then tags each extensions item with isExtensions and appends
 * both lists to array, which onBindData reads to choose the earned or the spent layout for each
 * row.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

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

@ContentView(R.layout.comm_recycleview)
public class MemberDetailActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Starts empty in initView and is only appended to. getData is called once from initView, so
     * each row appears once.
     */
    private JSONArray array;
    /**
     * Read in onBindData to label spent rows: 1 shows the car-wash service label, any other value
     * shows the withdrawal label.
     */
    private int loginType;

    @Override
    protected void initView() {
        array = new JSONArray();

        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);

        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String tag, JSONObject object) {

    }

    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");

        // Stored as an int for binding and sent as the raw string in the request. If the key is
        // missing, getIntValue gives 0, so spent rows show the withdrawal label.
        loginType = user.getIntValue("loginType");

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));
        HttpHelper.get(this, UrlConfig.RECOMM_USER_ORDERS, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject maps = object.getJSONObject("maps");

                JSONArray voList = maps.getJSONArray("voList");

                JSONArray extensions = maps.getJSONArray("extensions");
                // The flag is set on the parsed objects in place, so onBindData can still tell
                // spent rows apart after both lists are merged into one array.
                for(int i=0; i<extensions.size(); i++) {
                    JSONObject jsonObject = (JSONObject) extensions.get(i);
                    jsonObject.put("isExtensions", true);
                }

                // voList goes first, then extensions, so every earned row comes before every spent
                // row whatever their createTime.
                array.addAll(voList);
                array.addAll(extensions);
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_member_detail, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        JSONObject object = (JSONObject) array.get(position);
        // Spent rows show a minus amount from extensionMoney and hide the service line. Earned
        // rows show a plus amount from extendMoney, the buyer's userName and totalMoney. For
        // example, extendMoney 5.5 renders "+5.5元".
        if(object.getBooleanValue("isExtensions")) {
            holder.title.setText("消费推广金");

            if(loginType == 1) {
                holder.name.setText("洗车服务");
            }else {
                holder.name.setText("推广金提现");
            }

            holder.money.setText("-"+object.getFloatValue("extensionMoney")+"元");

            holder.service.setVisibility(View.GONE);
        }else {
            holder.title.setText("获得推广金");

            holder.name.setText("推广消费人员："+object.getString("userName"));
            holder.money.setText("+"+object.getFloatValue("extendMoney")+"元");

            holder.service.setVisibility(View.VISIBLE);
            holder.service.setText("消费服务："+object.getFloatValue("totalMoney")+"元");
        }

        holder.date.setText(object.getString("createTime"));
    }

    /**
     * View references for one history row. Taps and long presses are ignored, since onClick is
     * empty and onLongClick returns false.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView title;
        private TextView money;
        private TextView name;
        private TextView service;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            money = (TextView) itemView.findViewById(R.id.money);
            name = (TextView) itemView.findViewById(R.id.name);
            service = (TextView) itemView.findViewById(R.id.service);
            date = (TextView) itemView.findViewById(R.id.date);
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
