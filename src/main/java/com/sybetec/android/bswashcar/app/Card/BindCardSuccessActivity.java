/*
 * Confirmation screen shown after a card is bound; it loads no data, and its only action, the back
 * button, closes it.
 */
package com.sybetec.android.bswashcar.app.Card;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.sybetec.android.bswashcar.R;

@ContentView(R.layout.activity_bind_card_success)
public class BindCardSuccessActivity extends AsukaActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String action, JSONObject info) {

    }

    @Event(R.id.btn_back)
    private void onBack(View view){
        finish();
    }
}
