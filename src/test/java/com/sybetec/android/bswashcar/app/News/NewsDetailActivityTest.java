/*
 * Opens the notice detail screen with the notice id "1" as an extra and checks its title, its date
 * and the HTML loaded into its web view. The title is filled in after the screen is built, so the
 * test waits for it before reading the date and the body.
 */
package com.sybetec.android.bswashcar.app.News;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a notice's title, date and HTML body. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Test
    public void noticeShowsTitleDateAndBody() {
        TestBackend.server();
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("noticeId", "1")).setup().get();
        TextView title = news.findViewById(R.id.title);
        // The title view is empty until the notice arrives; waiting on its length keeps the
        // following assertions from reading a half-filled screen.
        TestBackend.waitUntil(() -> title.getText().length() > 0);
        assertEquals("服务时间调整通知", title.getText().toString());
        assertEquals("2024-05-01 09:00:00", text(news, R.id.date));
        WebView body = news.findViewById(R.id.content);
        // The body is read from the shadow's last loadDataWithBaseURL data and only has to contain
        // the sentence, so markup around it does not matter.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("上门洗车服务时间调整为每天8:00至20:00"));
    }
}
