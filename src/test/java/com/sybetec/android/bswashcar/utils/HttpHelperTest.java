/*
 * Opens NewsDetailActivity on notice 99, which the test backend refuses. It then calls
 * HttpHelper.get for the same notice, and HttpHelper.post to a local port with no server. After
 * each case the only recorded callback must be complete, given the message that was shown, and the
 * loading dialog must be hidden again.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Intent;

import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.News.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** HttpHelper's failure path on a real screen: a refusal or a dead server warns, skips success, still completes. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * Filled in call order by record's callbacks, so its string shows which callbacks ran and with
     * what; cleared between the two cases.
     */
    private final List<String> calls = new ArrayList<>();

    private HttpHelper.Ok record() {
        return new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                calls.add("success");
            }

            @Override
            public void complete(String result) {
                calls.add("complete " + result);
            }
        };
    }

    @Test
    public void refusalAndDeadServerWarnAndComplete() {
        TestBackend.server();
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("noticeId", "99")).setup().get();
        // setup() already sends the screen's own request, so this waits for its refusal toast
        // before checking that the title stayed empty.
        TestBackend.waitUntil(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(news, R.id.title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("noticeId", "99");
        HttpHelper.get(news, UrlConfig.NEWS_DETAIL, params, record());
        TestBackend.waitUntil(() -> !calls.isEmpty());
        assertEquals("[complete 消息不存在]", calls.toString());

        calls.clear();
        // Cleared so that the toast read below can only come from the post.
        ShadowToast.reset();
        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // itself fails.
        HttpHelper.post(news, "http://127.0.0.1:1/api/v1_notices/detail", params, record());
        TestBackend.waitUntil(() -> !calls.isEmpty());
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("[complete 网络连接失败，请稍后重试]", calls.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
