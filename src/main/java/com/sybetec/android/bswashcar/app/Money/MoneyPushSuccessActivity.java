/*
 * Confirmation screen shown after a withdrawal request succeeds; it loads nothing. Its only action
 * is the back button, which finishes it and reveals whatever screen lies beneath, since the
 * withdrawal form has already finished itself.
 */
package com.sybetec.android.bswashcar.app.Money;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.sybetec.android.bswashcar.R;

/**
 * 提现申请成功
 */
@ContentView(R.layout.activity_money_push_success)
public class MoneyPushSuccessActivity extends AsukaActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject msg) {

    }

    @Event(R.id.back)
    private void onBack(View v) {
        finish();
    }
}
