/*
 * Shows one news notice. initView sets up the WebView and reads the "noticeId" extra, and getData
 * fetches that notice. Its success callback fills the title and date views and renders the
 * notice's HTML body in the WebView.
 */
package com.sybetec.android.bswashcar.app.News;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends AsukaActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.content)
    private WebView webView;
    private WebSettings settings;

    @Override
    protected void initView() {
        // The settings are applied before any content is loaded. The load happens later, in the
        // asynchronous callback, so it already gets zoom, smaller text and JavaScript.
        settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        settings.setJavaScriptEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // With no extras, or a null or empty id, no request is made and the views keep their
        // layout contents.
        if(bundle!=null) {
            String noticeId = bundle.getString("noticeId");
            if(!StringUtils.isEmpty(noticeId)) {
                getData(noticeId);
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject val) {

    }

    /**
     * 获取消息详情
     * @param id
     */
    private void getData(String id) {
        EGRequestParams para = new EGRequestParams();
        // The id travels as the "noticeId" parameter of a GET through HttpHelper, which shows its
        // own progress while the request runs.
        para.addBodyParameter("noticeId",id);
        HttpHelper.get(this, UrlConfig.NEWS_DETAIL, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // The notice sits under the key "notinces"; this must match the response key
                // exactly.
                JSONObject notice = object.getJSONObject("notinces");
                title.setText(notice.getString("title"));
                date.setText(notice.getString("updateTime"));
                String mcontent=notice.getString("content");
                // Every "<img" gains a style that caps width at the view's width and keeps the
                // aspect ratio. For example, "<img src=a.png>" becomes "<img
                // style=max-width:100%;height:auto src=a.png>".
                mcontent = mcontent.replace("<img", "<img style=max-width:100%;height:auto");
                // The HTML string is rendered directly as UTF-8 text, with null base and history
                // URLs.
                webView.loadDataWithBaseURL(null, mcontent, "text/html", "UTF-8", null);
            }
            @Override
            public void complete(String response) {

            }
        });
    }
}
