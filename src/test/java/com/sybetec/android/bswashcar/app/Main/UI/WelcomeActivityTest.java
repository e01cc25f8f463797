/*
 * Runs the splash activity on Robolectric's paused main looper, advancing its clock to follow the
 * countdown text and to check which screen opens when it ends. Without a stored user it opens
 * login with the title "登录". With a stored owner or technician it opens that role's main activity.
 * Pressing back and destroying it before the end opens nothing.
 */
package com.sybetec.android.bswashcar.app.Main.UI;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash counts down, then opens the screen for the stored user. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    /**
     * 4100 ms passes the four-second point at which the splash finishes, with a margin for the
     * last tick.
     */
    private Intent after4s(WelcomeActivity welcome) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void noStoredUserCountsDownToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView time = welcome.findViewById(R.id.time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the text reads 2s, so it counts down by one each second from 3s.
        assertEquals("2s", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0s", time.getText().toString());
        // At 0s, three seconds in, nothing has opened yet; the next screen opens only one second
        // later.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录", next.getStringExtra("title"));
    }

    @Test
    public void backBeforeTheCountdownEndsOpensNothing() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.get().onBackPressed();
        // Destroying after back must cancel the pending countdown, so idling five seconds starts
        // nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void storedUserOpensTheHomeOfTheirRole() {
        TestBackend.owner("13900000001", false);
        Intent next = after4s(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());

        // The technician login replaces the stored owner, so the second splash opens the
        // technician home.
        TestBackend.login(TestBackend.TECH_PHONE);
        next = after4s(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(TechMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
