/*
 * Lists the users who registered with the logged-in user's promotion code. initView sets up a
 * one-column list with this activity as its delegate, then asks RECOMM_USERS, sending the stored
 * user's id and loginType. On success, the reply's users array replaces the list's data. The
 * delegate methods then inflate one row per entry and fill name, phone and registration time from
 * the entry at that position.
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
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * The people who registered with the logged-in user's promotion code.
 */
@ContentView(R.layout.comm_recycleview)
public class MemberPeopleActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Starts empty so the list has something before the reply arrives. It is replaced wholesale by
     * the response's users array, which onBindData indexes by position.
     */
    private JSONArray array;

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
        // The stored user must hold a loginUser object with userId, plus a loginType, because the
        // request sends both.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));
        HttpHelper.get(this, UrlConfig.RECOMM_USERS, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // The list shows exactly the array in this reply, so earlier rows are dropped, not
                // merged.
                array = JSON.parseObject(response).getJSONArray("users");
                recyclerView.setDataSource(array);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_member_people, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // position indexes the same array handed to setDataSource, so the field and the list's
        // source must stay the same object.
        JSONObject object = (JSONObject) array.get(position);
        String userName = object.getString("userName");
        // A user who has not passed real-name auth yet has no name.
        holder.name.setText(StringUtils.isEmpty(userName) ? "未实名用户" : userName);
        // phone and createTime are shown as they come, so a missing value prints as the text null.
        holder.phone.setText("联系方式：" + object.getString("phone"));
        holder.date.setText("注册时间：" + object.getString("createTime"));
    }

    /**
     * Holds the three text views of one row, looked up once at creation. Taps and long presses on
     * a row do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView phone;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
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
