/*
 * Covers the privacy consent dialog and logging in on LoginActivity. Each test builds screens
 * through open(), which keeps at most one controller alive, and tearDown destroys that last
 * controller, so every test must call open(). login() drives the current LoginFragment form.
 * prefs() gives other tests in this package the same stored preferences.
 */
package com.sybetec.android.bswashcar.app.UserCenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Main.UI.TechMainActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.UserCenter.Fragment.LoginFragment;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 privacy consent and J3 log in, on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        TestBackend.server();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Package-private so ForgetPasswordTest, LogoutTest and RegisterTest read and reset the same
     * stored user and flags.
     */
    static PreferencesUtil prefs() {
        return PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication());
    }

    /**
     * Destroys the previous screen before building a new one, so a later open() does not leave an
     * earlier LoginActivity alive.
     */
    private LoginActivity open() {
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    /** Types into the login tab and taps "登录"; returns the toast shown, if any. */
    static String login(String phone, String password) {
        // The toast shadow is reset first, so the return value is only a toast shown during this
        // click, or null. Results that arrive later from the backend are waited on separately.
        ShadowToast.reset();
        // The form comes from LoginFragment.getInstance(), so this only works after a login screen
        // has been opened.
        View v = LoginFragment.getInstance().getView();
        ((EditText) v.findViewById(R.id.phone)).setText(phone);
        ((EditText) v.findViewById(R.id.password)).setText(password);
        v.findViewById(R.id.login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void privacyDialogShowsUntilAgreed() {
        LoginActivity login = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Disagreeing closes the dialog and finishes the screen, and is_show_private stays false.
        dialog.findViewById(R.id.disagree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("is_show_private", false));

        open();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agreeing keeps the screen open and stores is_show_private as true.
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(controller.get().isFinishing());
        assertTrue(prefs().getBoolean("is_show_private", false));

        // The dialog shadow is cleared, so a null latest dialog proves that the third open showed
        // none once the flag was true.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInOpensTheHomeOfTheRole() {
        prefs().save("is_show_private", true);
        TestBackend.owner("13900000001", false);
        prefs().clearLoginUser();
        // Push is stopped before logging in, so the later isPushStopped false shows that the login
        // resumed it.
        JPushInterface.stopPush(RuntimeEnvironment.getApplication());
        LoginActivity login = open();

        // An empty phone is rejected before the password is checked, and an empty password next.
        // Both toasts appear during the click itself.
        assertEquals("请输入手机号", login("", "123456"));
        assertEquals("请输入密码", login("13900000001", ""));
        // A wrong password is answered by the backend, so its toast is waited for. No user is then
        // stored and no screen is started.
        login("13900000001", "654321");
        TestBackend.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        login("13900000001", TestBackend.PASSWORD);
        TestBackend.waitUntil(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("首页", home.getStringExtra("title"));
        // The owner's login stores loginType 1 and opens UserMainActivity. The technician's login
        // below stores 2 and opens TechMainActivity.
        assertEquals(1, prefs().getUser().getIntValue("loginType"));
        assertEquals("13900000001", prefs().getUser().getJSONObject("loginUser").getString("phone"));
        assertFalse(JPushInterface.isPushStopped(login));

        login = open();
        login(TestBackend.TECH_PHONE, TestBackend.PASSWORD);
        TestBackend.waitUntil(login::isFinishing);
        assertEquals(TechMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, prefs().getUser().getIntValue("loginType"));
    }
}
