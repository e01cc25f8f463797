/*
 * Lets the user request a withdrawal of commission to a bound bank card. initView puts the balance
 * passed from the previous screen into the amount hint, then loads the user's profile to show the
 * card details. If the profile has no card, it opens the bind-card screen for a result and reloads
 * the profile when that screen returns RESULT_OK. The bank TextView, filled only by a successful
 * profile load, is what onCommit checks to know a card is present. onCommit then validates the
 * amount and posts the request; on success it opens the confirmation screen and closes this one.
 */
package com.sybetec.android.bswashcar.app.Money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * 佣金提现
 */
@ContentView(R.layout.activity_money_push)
public class MoneyPushActivity extends AsukaActivity {

    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.bank)
    private TextView bank;
    @ViewInject(R.id.card_num)
    private TextView card_num;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.tel)
    private TextView tel;

    @Override
    protected void initView() {
        // Extras can be absent when the screen is opened without a bundle; the hint then stays as
        // the layout defines it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // For example, a passed value of 250.5 gives the hint "当前拥有佣金250.5元，请输入提现金额".
            float lastMoney = extras.getFloat("lastMoney");
            money.setHint("当前拥有佣金" + lastMoney + "元，请输入提现金额");
        }

        getUserInfo();
    }

    private void getUserInfo() {
        EGRequestParams para = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        // Declared final so the anonymous callback can read it to choose which response object to
        // use.
        final int loginType = user.getIntValue("loginType");

        // 技师
        String url = "";
        // The login type selects both the endpoint and the response key: type 2 reads "mechanic",
        // every other type reads "services".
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
                // With no card the method returns before filling any view, so bank stays empty and
                // onCommit refuses to submit until a card is bound.
                if (StringUtils.isEmpty(bankCard)) {
                    startActivityForResult(BindCardActivity.class, "绑定银行卡", null);
                    return;
                }
                bank.setText(mechanic.getString("bankName"));
                // The card number is shown as formatted by StringUtils.bankNum, not as the raw
                // string.
                card_num.setText(StringUtils.bankNum(bankCard));
                name.setText("银行卡预留姓名：" + mechanic.getString("bankReservedName"));
                tel.setText("银行卡预留联系方式：" + mechanic.getString("bankReservedPhone"));
            }

            @Override
            public void complete(String code) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads the profile; the request code is not checked, and a cancelled
        // bind leaves the card fields empty.
        if (resultCode == Activity.RESULT_OK) {
            getUserInfo();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject msg) {

    }


    @Event(R.id.btn_commit)
    private void onCommit(View v) {
        // The bank name text stands in for "card loaded", because only a successful getUserInfo
        // with a card sets it.
        String cardStr = bank.getText().toString().trim();
        if (StringUtils.isEmpty(cardStr)) {
            showWarning("请先绑定银行卡");
            return;
        }

        String moneyString = money.getText().toString().trim();
        if (StringUtils.isEmpty(moneyString)) {
            showWarning("请输入提现金额");
            return;
        }

        // Only whole-number input parses. A value like "150.5", any non-digit text or a number
        // too large for an int is refused with a warning.
        int moneyInt;
        try {
            moneyInt = Integer.parseInt(moneyString);
        } catch (NumberFormatException e) {
            showWarning("请输入正确的提现金额");
            return;
        }
        // The lower bound is inclusive: "99" is refused and "100" is accepted.
        if (moneyInt < 100) {
            showWarning("提现金额必须大于100元");
            return;
        }

        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));
        para.addBodyParameter("type", "0");

        // The parsed int is sent, not the typed text, so an input of "0100" is sent as "100".
        para.addBodyParameter("money", moneyInt + "");

        HttpHelper.post(this, UrlConfig.PUSH_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // The form is finished after the confirmation screen starts, so going back from
                // the confirmation skips the form.
                startActivity(MoneyPushSuccessActivity.class, "提现成功");
                finish();
            }

            @Override
            public void complete(String code) {

            }
        });
    }

}
