/*
 * Withdraws promotion earnings to the user's bank card. On open it shows the available balance in
 * the amount hint and loads the bank details of the logged-in account, choosing the mechanic or
 * the service endpoint by loginType. If no card is bound, it opens the card screen for a result
 * and reloads the details when that screen returns RESULT_OK. onCommit checks that a card is shown
 * and that the amount is a whole number of at least 100, then posts the withdrawal and moves to
 * the success screen.
 */
package com.sybetec.android.bswashcar.app.Extension;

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
import com.sybetec.android.bswashcar.app.Card.MyCardActivity;
import com.sybetec.android.bswashcar.app.Money.MoneyPushSuccessActivity;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_extension_push)
public class ExtensionPushActivity extends AsukaActivity {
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
    /**
     * Holds the full card number, of which only the StringUtils.bankNum form is displayed. It is
     * not sent with the withdrawal request.
     */
    private String bandCard;


    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The balance string comes from MyExtensionActivity, which passes its displayed text
            // including the trailing unit.
            money.setHint("当前拥有推广金" + bundle.getString("money") + ",请输入提现金额");
        }

        getUserInfo();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {

    }


    private void getUserInfo() {
        EGRequestParams para = new EGRequestParams();
        // Declared final so the callback can read it. loginType 2 selects the mechanic endpoint
        // and response key; any other value selects the service ones.
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        final int loginType = user.getIntValue("loginType");
        HttpHelper.get(this, loginType == 2 ? UrlConfig.GET_TECH_MESSAGE : UrlConfig.GET_SERVICE_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject userObject;
                // The key read here must match the endpoint chosen above: "mechanic" for loginType
                // 2 and "services" otherwise.
                if (loginType == 2) {
                    userObject = object.getJSONObject("mechanic");
                } else {
                    userObject = object.getJSONObject("services");
                }
                // An empty bankCard means no card is bound. The bank fields then stay blank, and
                // onCommit later treats that as no card.
                if (StringUtils.isEmpty(userObject.getString("bankCard"))) {
                    showWarning("请先绑定银行卡");
                    // The card screen is started for a result so that onActivityResult can reload
                    // the details once a card has been bound.
                    startActivityForResult(MyCardActivity.class, "绑定银行卡", null);
                } else {
                    bank.setText(userObject.getString("bankName"));
                    bandCard = userObject.getString("bankCard");
                    card_num.setText(StringUtils.bankNum(bandCard));
                    name.setText("银行卡预留姓名：" + userObject.getString("bankReservedName"));
                    tel.setText("银行卡预留联系方式：" + userObject.getString("bankReservedPhone"));
                }

            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload. Backing out leaves the fields empty, so
        // submission stays blocked.
        if (resultCode == RESULT_OK) {
            getUserInfo();
        }
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // The bank name label serves as the "card bound" check, since it is filled only in the
        // branch where bankCard was non-empty.
        String bankString = bank.getText().toString().trim();

        if (StringUtils.isEmpty(bankString)) {
            showWarning("请先绑定银行卡");
        } else {
            String moneyString = money.getText().toString().trim();
            if (StringUtils.isEmpty(moneyString)) {
                showWarning("请输入提现金额");
            } else {

                // Only whole amounts are accepted; other input is refused with a warning. An amount
                // of 100 passes and 99 is rejected.
                final int moneyInt;
                try {
                    moneyInt = Integer.parseInt(moneyString);
                } catch (NumberFormatException e) {
                    showWarning("请输入正确的提现金额");
                    return;
                }
                if (moneyInt < 100) {
                    showWarning("提现金额必须大于100元");
                } else {
                    JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
                    JSONObject userObject = user.getJSONObject("loginUser");
                    EGRequestParams para = new EGRequestParams();
                    para.addBodyParameter("userId", userObject.getString("userId"));
                    // loginType is sent as the stored string, while getUserInfo reads the same
                    // field as an int.
                    para.addBodyParameter("loginType", user.getString("loginType"));
                    para.addBodyParameter("type", "1");
                    // The parsed integer is sent rather than the raw text, so input such as "0100"
                    // goes out as "100".
                    para.addBodyParameter("money", "" + moneyInt);
                    HttpHelper.post(this, UrlConfig.PUSH_MONEY, para, new HttpHelper.Ok() {
                        @Override
                        public void success(String response) {
                            // On success the confirmation screen opens and this screen closes, so
                            // pressing back does not return to the submitted form.
                            startActivity(MoneyPushSuccessActivity.class, "提现成功");
                            finish();
                        }

                        @Override
                        public void complete(String response) {

                        }
                    });


                }

            }
        }


    }


}
