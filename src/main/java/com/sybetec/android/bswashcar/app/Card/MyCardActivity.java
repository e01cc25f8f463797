/*
 * Shows the bank card bound to the logged-in mechanic or service account, fetched again on every
 * resume. getUserInfo reads the profile from one of two endpoints chosen by loginType and keeps it
 * in mechanic. It then shows either a card panel or an empty panel, depending on whether bankCard
 * is blank. The manage button passes that saved profile to BindCardActivity for editing, and the
 * add button opens the same screen empty.
 */
package com.sybetec.android.bswashcar.app.Card;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_my_card)
public class MyCardActivity extends AsukaActivity {

    @ViewInject(R.id.ll_has_card)
    private LinearLayout ll_has_card;
    @ViewInject(R.id.ll_no_card)
    private LinearLayout ll_no_card;
    @ViewInject(R.id.bank)
    private TextView bank;
    @ViewInject(R.id.card_num)
    private TextView card_num;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.tel)
    private TextView tel;
    private String bandCard;

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * Profile object from the last successful load; onModify serializes it as the "info" extra,
     * and it is null until the first load succeeds.
     */
    JSONObject mechanic;
    private void getUserInfo() {
        final EGRequestParams para = new EGRequestParams();
        final JSONObject user = PreferencesUtil.getInstatnce(MyCardActivity.this).getUser();
        para.addBodyParameter("userId", user.getJSONObject("loginUser").getString("userId"));
        final int loginType = user.getIntValue("loginType");
        HttpHelper.get(MyCardActivity.this, loginType == 2 ? UrlConfig.GET_TECH_MESSAGE : UrlConfig.GET_SERVICE_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // loginType 2 reads the "mechanic" object and any other value reads the "services"
                // object, matching the endpoint picked above.
                mechanic = loginType == 2 ? jsonObject.getJSONObject("mechanic") : jsonObject.getJSONObject("services");
                if (StringUtils.isEmpty(mechanic.getString("bankCard"))) {
                    ll_has_card.setVisibility(View.GONE);
                    ll_no_card.setVisibility(View.VISIBLE);
                } else {
                    ll_has_card.setVisibility(View.VISIBLE);
                    ll_no_card.setVisibility(View.GONE);
                    // Set only when a card exists, so the calling screen receives RESULT_OK when
                    // this one closes with a bound card.
                    setResult(RESULT_OK);
                    bank.setText(mechanic.getString("bankName"));
                    bandCard = mechanic.getString("bankCard");
                    // The raw number is kept in bandCard, while the label shows the form produced
                    // by StringUtils.bankNum.
                    card_num.setText(StringUtils.bankNum(bandCard));
                    name.setText("银行卡预留姓名：" + mechanic.getString("bankReservedName"));
                    tel.setText("银行卡预留联系方式：" + mechanic.getString("bankReservedPhone"));
                }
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
    protected void oberserMsg(String action, JSONObject info) {

    }

    @Event(R.id.manage)
    private void onModify(View view){
        Bundle bundle = new Bundle();
        bundle.putString("info",mechanic.toJSONString());
        startActivity(BindCardActivity.class, "绑定银行卡",bundle);
    }

    @Event(R.id.add_card)
    private void onBindCard(View view){
        startActivity(BindCardActivity.class, "绑定银行卡");
    }
}
