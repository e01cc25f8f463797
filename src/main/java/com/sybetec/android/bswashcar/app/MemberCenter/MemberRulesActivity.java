/*
 * Shows rules HTML from the launching intent's "rules" extra in a WebView, with zoom, smaller text
 * and JavaScript enabled.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;

@ContentView(R.layout.activity_member_rules)
public class MemberRulesActivity extends AsukaActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void initView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setJavaScriptEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String rules = bundle.getString("rules");
            // Loaded as inline HTML with no base URL. When the intent has no extras, nothing is
            // loaded and the view stays blank.
            webView.loadDataWithBaseURL(null, rules, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String tag, JSONObject object) {

    }
}
