package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.sybetec.android.bswashcar.R;

/**
 * Last step of registration: the account was made by the step before, so this screen always
 * returns RESULT_OK, which SetPasswordActivity and LoginActivity pass down to the login tab.
 */
@ContentView(R.layout.activity_finish_register)
public class FinishRegisterActivity extends AsukaActivity {
    @Override
    protected void initView() {
        // Set at once, so leaving with the system back key unwinds the flow too.
        setResult(RESULT_OK);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Event(R.id.back)
    private void onBack(View view) {
        finish();
    }
}
