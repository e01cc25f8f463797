/*
 * Shows the verification success layout and closes when the back control is tapped.
 */
package com.sybetec.android.bswashcar.app.Auth.UI;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.sybetec.android.bswashcar.R;

/**
 * 实名认证成功页面
 */
@ContentView(R.layout.activity_auth_success)
public class AuthSuccessActivity extends AsukaActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    /**
     * Finishing returns to the screen below; AuthActivity has already finished itself, so the form
     * is not shown again.
     */
    @Event(R.id.back)
    private void onBack(View view){
        finish();
    }

}
