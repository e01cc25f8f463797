/*
 * User-center screen summarizing the user's commission: the withdrawable balance, the number of
 * times and the total. The summary is fetched in onResume, so it refreshes each time the screen
 * becomes visible again, for example after a withdrawal. The withdrawable balance is also kept in
 * lastMoney so it can be passed on. The detail button opens the record list. The withdraw button
 * first loads the profile to check for a bound bank card, then opens either the bind-card screen
 * or the withdrawal form with lastMoney in its bundle.
 */
package com.sybetec.android.bswashcar.app.Money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Card.BindCardActivity;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * 用户中心 - 我的佣金
 */
@ContentView(R.layout.activity_my_money)
public class MyMoneyActivity extends AsukaActivity {

    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.times)
    private TextView times;
    @ViewInject(R.id.total_money)
    private TextView total_money;
    /**
     * Withdrawable balance from the latest summary; it stays 0 until a summary request succeeds
     * and is forwarded to MoneyPushActivity as its hint value.
     */
    private float lastMoney;

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in initView keeps the figures current after returning from the
        // withdrawal or bind-card screens.
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject msg) {

    }

    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));

        HttpHelper.get(this, UrlConfig.TECH_SERVICE_MY_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                JSONObject maps = object.getJSONObject("maps");
                // The float is kept only for forwarding; the display uses the server's string, so
                // "120.50" shows as "￥120.50" while the float holds 120.5.
                lastMoney = maps.getFloatValue("lastMoney");  //可提现的
                money.setText("￥" + maps.getString("lastMoney"));
                times.setText(maps.getString("timeNum") + "次");
                total_money.setText("￥" + maps.getString("totalMoney"));
            }

            @Override
            public void complete(String code) {

            }
        });

    }

    @Event(R.id.btn_money_detail)
    private void onMoneyDetail(View view) {
        startActivity(MoneyListActivity.class, "佣金明细");
    }

    @Event(R.id.btn_money_push)
    private void onMoneyPush(View view) {
        /**检查是否绑定过银行卡，如果没有 提示绑定
         * */

        getUserInfo();

    }

    /**
     * Repeats the profile lookup used by MoneyPushActivity, but here it only decides which screen
     * to open next.
     */
    private void getUserInfo() {
        EGRequestParams para = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        final int loginType = user.getIntValue("loginType");

        // 技师
        String url = "";
        // Login type 2 selects the technician endpoint and the "mechanic" key; every other value
        // uses the service endpoint and the "services" key.
        if (loginType == 2) {
            url = UrlConfig.GET_TECH_MESSAGE;
        } else {
            url = UrlConfig.GET_SERVICE_MESSAGE;
        }

        HttpHelper.get(this, url, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                JSONObject mechanic = null;
                if (loginType == 2) {
                    mechanic = object.getJSONObject("mechanic");
                } else {
                    mechanic = object.getJSONObject("services");
                }
                String bankCard = mechanic.getString("bankCard");
                if (StringUtils.isEmpty(bankCard)) { //没绑卡
                    // This activity handles no result from the bind screen, so after binding the
                    // user taps withdraw again to reach the form.
                    startActivityForResult(BindCardActivity.class, "绑定银行卡", null);
                    showWarning("请先绑定银行卡");
                } else {
                    Bundle bundle = new Bundle();
                    // The balance comes from the last summary response, not from this profile
                    // request.
                    bundle.putFloat("lastMoney", lastMoney);
                    startActivity(MoneyPushActivity.class, "佣金提现", bundle);
                }
            }

            @Override
            public void complete(String code) {

            }
        });

    }

}
