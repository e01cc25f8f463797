/*
 * Registers a home launcher with Robolectric, drives BadgeUtil through two adds, a large add and a
 * clear, and after the steps checks both the count stored under unReadNum and the count in the
 * latest badge broadcast.
 */
package com.sybetec.android.bswashcar.utils.Badge.Badger;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.sybetec.android.bswashcar.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J29: the unread count is kept in preferences and sent to a launcher with badges. */
@RunWith(RobolectricTestRunner.class)
public class BadgeUtilTest {
    @Test
    public void addAndClearKeepTheCountAndBadgeTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric resolves no HOME activity until one is registered, so this gives the home
        // intent a launcher to find.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.sec.android.app.launcher";
        launcher.activityInfo.name = "com.sec.android.app.launcher.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);

        // add alone adds one and add(app, 3) adds three, so the stored count and the badge both
        // read 1 + 3 = 4.
        BadgeUtil.add(app);
        BadgeUtil.add(app, 3);
        assertEquals(4, PreferencesUtil.getInstatnce(app).getInt("unReadNum"));
        assertEquals(4, lastBadge(app));
        // Adding 200 makes 204, but the badge is capped at 99.
        BadgeUtil.add(app, 200);
        assertEquals(99, lastBadge(app));
        BadgeUtil.clear(app);
        assertEquals(0, PreferencesUtil.getInstatnce(app).getInt("unReadNum"));
        assertEquals(0, lastBadge(app));
    }

    /**
     * Reads the latest broadcast, checks it is a badge update naming this app and its welcome
     * activity, and returns its count, or -1 if that extra is absent.
     */
    private static int lastBadge(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals("com.sybetec.android.bswashcar.app.Main.UI.WelcomeActivity", badge.getStringExtra("badge_count_class_name"));
        return badge.getIntExtra("badge_count", -1);
    }
}
