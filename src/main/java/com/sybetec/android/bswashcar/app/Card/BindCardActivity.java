/*
 * Collects a bank name, card number, reserved name and reserved phone for the logged-in user and
 * posts them to one of two bind-card endpoints. initView prefills the four fields when the opening
 * screen passes the current card as a JSON string under "info". With no extras or an empty string,
 * the fields start blank. onBind checks the fields in order and builds the request from the stored
 * login. On success it opens the success screen, returns RESULT_OK and closes.
 */
package com.sybetec.android.bswashcar.app.Card;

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
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_bind_card)
public class BindCardActivity extends AsukaActivity {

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
        // Extras are absent when the screen is opened only to add a card, as MyCardActivity does
        // from its add button, hence the null check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String info = bundle.getString("info");
            if (!StringUtils.isEmpty(info)) {
                // A key missing from the JSON gives null from getString, which leaves that field
                // empty rather than failing.
                JSONObject mechanic = JSON.parseObject(info);
                bank.setText(mechanic.getString("bankName"));
                card_num.setText(mechanic.getString("bankCard"));
                name.setText(mechanic.getString("bankReservedName"));
                tel.setText(mechanic.getString("bankReservedPhone"));
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject info) {

    }

    @Event(R.id.bind)
    private void onBind(View view){
        // Each field is trimmed and checked in display order; the first empty one shows its own
        // warning and stops the submit, so a field holding only spaces counts as empty.
        String bankName = bank.getText().toString().trim();
        if(StringUtils.isEmpty(bankName)){
            showWarning("请输入银行名称");
            return;
        }
        String bankCard = card_num.getText().toString().trim();
        if(StringUtils.isEmpty(bankCard)){
            showWarning("请输入银行卡号");
            return;
        }
        String bankReservedName = name.getText().toString().trim();
        if(StringUtils.isEmpty(bankReservedName)){
            showWarning("请输入预留姓名");
            return;
        }
        String bankReservedPhone = tel.getText().toString().trim();
        if(StringUtils.isEmpty(bankReservedPhone)){
            showWarning("请输入预留号码");
            return;
        }
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("bankName",bankName);
        para.addBodyParameter("bankCard",bankCard);
        para.addBodyParameter("bankReservedName",bankReservedName);
        para.addBodyParameter("bankReservedPhone",bankReservedPhone);
        // loginType picks the account kind: 2 sends the user id as mechanicId to TECH_BIND_CARD,
        // while any other value, including 0 when the key is absent, sends it as pointId to
        // SERVICE_BIND_CARD.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        final JSONObject loginUser = user.getJSONObject("loginUser");
        final int loginType = user.getIntValue("loginType");
        if(loginType == 2){
            para.addBodyParameter("mechanicId",loginUser.getString("userId"));
        }else{
            para.addBodyParameter("pointId",loginUser.getString("userId"));
        }
        HttpHelper.post(this,loginType == 2 ? UrlConfig.TECH_BIND_CARD : UrlConfig.SERVICE_BIND_CARD, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                startActivity(BindCardSuccessActivity.class,"绑定成功");
                // RESULT_OK is set before finish so a screen that started this one for a result
                // can see that the bind succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });

    }
}
