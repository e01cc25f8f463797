/*
 * Logs out from both home screens through logOut(). The helper posts a notification, opens the
 * home screen, taps the "me" tab and the logout button, and confirms the "是否退出登录" dialog. It then
 * checks that notifications are cleared, push is stopped, the stored user is gone, and the login
 * screen starts with title "登录". The owner logs out first; the technician is then logged in and
 * the same steps run with the technician's logout button id.
 */
package com.sybetec.android.bswashcar.app.UserCenter;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Main.UI.MainTabActivity;
import com.sybetec.android.bswashcar.app.Main.UI.TechMainActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: log out from the owner's and the technician's "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    private void logOut(Class<? extends MainTabActivity> home, int logoutId) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the empty check after logout shows that logout
        // cancelled it. The size check confirms it was posted.
        notifications.notify(1, new Notification());
        assertEquals(1, shadowOf(notifications).size());
        ActivityController<? extends MainTabActivity> controller = Robolectric.buildActivity(home).setup();
        MainTabActivity main = controller.get();
        // The logout button is reached after tapping tab_me.
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(logoutId).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ViewGroup content = confirm.findViewById(R.id.alert_content);
        // The dialog's message is the first child of alert_content.
        assertEquals("是否退出登录", ((TextView) content.getChildAt(0)).getText().toString());
        confirm.findViewById(R.id.alert_right).performClick();
        TestBackend.waitUntil(main::isFinishing);

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(JPushInterface.isPushStopped(app));
        assertNull(LoginActivityTest.prefs().getUser());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录", next.getStringExtra("title"));
        // The screen is destroyed and push resumed after the checks. Otherwise the second call's
        // isPushStopped check would already pass before its own logout.
        controller.destroy();
        JPushInterface.resumePush(app);
    }

    @Test
    public void ownerAndTechnicianLogOut() {
        TestBackend.owner("13900000001", false);
        logOut(UserMainActivity.class, R.id.user_logout);
        // The owner's logout cleared the stored user, so the technician is logged in before the
        // second call.
        TestBackend.login(TestBackend.TECH_PHONE);
        logOut(TechMainActivity.class, R.id.logout);
    }
}
