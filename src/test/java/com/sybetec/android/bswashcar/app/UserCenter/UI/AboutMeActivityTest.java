/*
 * Drives the about screens under Robolectric. It checks the shown version and that the website and
 * privacy buttons start the expected activities. It replays the privacy intent into the privacy
 * screen to check the page its WebView loads. It checks that the contact screen shows its service
 * phone and mail lines, found anywhere in the view tree through the recursive texts helper.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: about (version, website, privacy statement) and contact. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {
    /**
     * Depth-first walk over the view tree. A TextView adds its text plus a newline, a ViewGroup
     * recurses into each child in order, and any other view adds nothing. The trailing newline
     * lets the checks match a whole line rather than a prefix.
     */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void aboutOpensWebsiteAndPrivacyAndContactShowsItsLines() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("1.0.0", text(about, R.id.version));

        about.findViewById(R.id.web).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.washapp.example", web.getDataString());

        about.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals("隐私声明", privacy.getStringExtra("title"));
        // The intent captured from the privacy click builds a real PrivacyActivity, so the URL
        // check covers what that screen does with the extras it was given.
        WebView page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get().findViewById(R.id.webView);
        assertEquals("http://www.washapp.example/a/guanyuwomen/gongsijianjie/a/privacy/index.html", shadowOf(page).getLastLoadedUrl());

        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        String shown = texts(contact.getWindow().getDecorView());
        assertTrue(shown.contains("客服电话：400-000-0000\n"));
        assertTrue(shown.contains("客服邮箱：service@washapp.example\n"));
    }
}
