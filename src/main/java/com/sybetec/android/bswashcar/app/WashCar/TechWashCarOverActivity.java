/*
 * Shows a fixed end-of-wash screen from its layout, with no data loaded; the only behaviour is the
 * back view, which finishes the activity.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.sybetec.android.bswashcar.R;

@ContentView(R.layout.activity_tech_wash_car_over)
public class TechWashCarOverActivity extends AsukaActivity {


    /**
     * Bound to the back view; finishing returns to whichever screen started this one.
     */
    @Event(R.id.back)
    private void onBack(View v){
        finish();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }
}
