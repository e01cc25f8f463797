/*
 * Waiting screen that registers with the default EventBus when its view is set up; when a
 * MessageModel event arrives it opens the finished-order screen and closes itself, and it
 * unregisters in onDestroy.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Main.Model.MessageModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_tech_finish_wash_car_wait)
public class TechFinishWashCarWaitActivity extends AsukaActivity {
    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String observerType, JSONObject msg) {

    }

    /**
     * Runs on the main thread; any posted MessageModel triggers it, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PersonEvent(MessageModel mesage) {
        startActivity(TechWashCarOverActivity.class,"订单完成");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
