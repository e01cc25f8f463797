package com.sybetec.android.bswashcar.app.Main.UI;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.JPush.PushService;

/**
 * Shared part of the two home screens: the tab pages above two bottom tabs, home and me. Both pages
 * are added once and then only shown or hidden, so each keeps its state. Opening a home screen
 * starts the push service, which delivers the order messages.
 */
public abstract class MainTabActivity extends AsukaActivity {
    @ViewInject(R.id.tab_home)
    private TextView tab_home;
    @ViewInject(R.id.tab_me)
    private TextView tab_me;

    private final Fragment home;
    private final Fragment me;

    protected MainTabActivity(Fragment home, Fragment me) {
        this.home = home;
        this.me = me;
    }

    @Override
    protected void initView() {
        startService(new Intent(this, PushService.class));
        getSupportFragmentManager().beginTransaction().add(R.id.container, home).add(R.id.container, me).hide(me).commit();
        select(true);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Event({R.id.tab_home, R.id.tab_me})
    private void onTab(View view) {
        boolean isHome = view.getId() == R.id.tab_home;
        getSupportFragmentManager().beginTransaction().show(isHome ? home : me).hide(isHome ? me : home).commit();
        select(isHome);
    }

    private void select(boolean isHome) {
        tab_home.setTextColor(getResources().getColor(isHome ? R.color.green : R.color.text_light));
        tab_me.setTextColor(getResources().getColor(isHome ? R.color.text_light : R.color.green));
    }
}
