/*
 * Shows the privacy statement by loading a remote page into the injected WebView, with zoom
 * allowed, text one step smaller and JavaScript enabled; the settings are applied before loadUrl
 * so the page renders with them.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;

/*隐私声明*/
@ContentView(R.layout.activity_privacy)
public class PrivacyActivity extends AsukaActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    private WebSettings settings;

    @Override
    protected void initView() {
        settings = webView.getSettings();
        settings.setSupportZoom(true);
        // SMALLER shrinks the page text relative to the WebView's normal size.
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("http://www.washapp.example/a/guanyuwomen/gongsijianjie/a/privacy/index.html");
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgName, JSONObject param) {

    }

}
