/*
 * Shows a splash screen with a one-second countdown, then routes to the login screen or a main
 * screen. initView posts the first tick, and each tick decrements timeCount, updates the label and
 * posts the next tick. Once timeCount falls below zero, the stored user decides the route: no user
 * opens LoginActivity, loginType 1 opens UserMainActivity, and any other value opens
 * TechMainActivity. The activity then finishes.
 */
package com.sybetec.android.bswashcar.app.Main.UI;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.githang.statusbar.StatusBarCompat;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;

/**
 * 欢迎页
 */
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends AsukaActivity {

    /**
     * Starting from 3, the ticks show 2s, 1s and 0s. The fourth tick, about four seconds in,
     * brings it to -1 and triggers navigation.
     */
    private int timeCount =3;
    /**
     * The message code that marks a countdown tick; onDestroy removes pending messages with this
     * code.
     */
    private final int START_TIME =1;

    /**
     * Each tick schedules the next one. The chain ends when navigation finishes the activity, or
     * when the activity is destroyed first.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case START_TIME:
                    timeCount--;
                    if(timeCount<0){
                        // The stored user is read only when the countdown ends, not at startup.
                        JSONObject user =PreferencesUtil.getInstatnce(WelcomeActivity.this).getUser();
                        if(user==null){
                            startActivity(LoginActivity.class,"登录");
                        }else {
                            //loginType  1:洗车用户 其他:技师
                            int loginType =user.getIntValue("loginType");
                            if(loginType==1){
                                startActivity(UserMainActivity.class,"首页");
                            }else {
                                startActivity(TechMainActivity.class,"首页");
                            }
                        }
                        finish();
                        return;
                    }
                    time.setText(timeCount+"s");

                    handler.sendEmptyMessageDelayed(START_TIME,1000);
                    break;
            }
        }
    };

    @ViewInject(R.id.time)
    private TextView time;


    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        // Hiding the toolbar and making the status bar translucent lets the splash layout fill the
        // screen.
        StatusBarCompat.setTranslucent(getWindow(), true);
        handler.sendEmptyMessageDelayed(START_TIME,1000);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so none runs after the activity is destroyed.
        handler.removeMessages(START_TIME);
    }

}
