/*
 * Shows the logged-in user's promotion earnings, fetched in one request: current balance, total
 * earned and number of referred users. Its buttons open the earnings detail, referred-people and
 * withdrawal screens, and the withdrawal entry is hidden for loginType 1.
 */
package com.sybetec.android.bswashcar.app.Extension;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberDetailActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberPeopleActivity;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_my_extension)
public class MyExtensionActivity extends AsukaActivity {

    @ViewInject(R.id.money_push)
    private LinearLayout money_push;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.total_money)
    private TextView total_money;
    @ViewInject(R.id.people)
    private TextView people;

    @Override
    protected void initView() {
        // With the entry gone, a loginType 1 account cannot reach ExtensionPushActivity from this
        // screen.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("loginType") == 1) {
            money_push.setVisibility(View.GONE);
        }
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {

    }


    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject userObject = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", userObject.getString("userId"));
        // Both the user id and loginType come from the same stored login JSON that the withdrawal
        // screen reads.
        para.addBodyParameter("loginType", user.getString("loginType"));

        HttpHelper.get(this, UrlConfig.GET_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject mapObject = object.getJSONObject("map");
                // Each value is shown with a unit suffix. The text of money, suffix included, is
                // later handed on as the withdrawal balance.
                money.setText(mapObject.getString("money") + "元");
                // totalMoney goes through getFloatValue, so it prints in float form; for example,
                // 12 becomes "12.0元". money and totalUser are shown as their raw strings.
                total_money.setText(mapObject.getFloatValue("totalMoney") + "元");
                people.setText(mapObject.getString("totalUser") + "人");
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    @Event(R.id.member_detail)
    private void onMemberDetail(View view) {
        startActivity(MemberDetailActivity.class, "推广金明细");
    }

    @Event(R.id.member_person)
    private void onMemberPerson(View view) {
        startActivity(MemberPeopleActivity.class, "推广人员");
    }

    @Event(R.id.money_push)
    private void onMoneyPush(View view) {
        Bundle bundle = new Bundle();
        // The displayed text is sent as is. Before the request returns it is whatever the layout
        // shows; afterwards it carries the "元" suffix into the hint on the next screen.
        bundle.putString("money", money.getText().toString());
        startActivity(ExtensionPushActivity.class, "推广金提现", bundle);
    }


}
