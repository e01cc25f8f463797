/*
 * About screen: initView fills the version label from APKVersionCodeUtils.getVerName, the web
 * button opens the website through the system ACTION_VIEW handler, and the privacy button opens
 * PrivacyActivity through the base class helper.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.APKVersionCodeUtils;

@ContentView(R.layout.activity_about_me)
public class AboutMeActivity extends AsukaActivity {

    @ViewInject(R.id.version)
    private TextView version;

    @Override
    protected void initView() {
        version.setText(APKVersionCodeUtils.getVerName(this));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgName, JSONObject param) {

    }

    /**
     * 官网
     *
     * @param view
     */
    @Event(R.id.web)
    private void onWeb(View view) {
        Uri uri = Uri.parse("http://www.washapp.example");
        // ACTION_VIEW with an http Uri hands the page to whichever app handles web links;
        // startActivity throws ActivityNotFoundException if no app does.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 关注公众号
     *
     * @param view
     */
    @Event(R.id.wx)
    private void onWx(View view) {

    }

    /**
     * 隐私声明
     *
     * @param view
     */
    @Event(R.id.privacy)
    private void onPrivacy(View view) {
        // Uses the base class's overload that takes a target class and a string, rather than
        // building an Intent by hand.
        startActivity(PrivacyActivity.class, "隐私声明");
    }
}
