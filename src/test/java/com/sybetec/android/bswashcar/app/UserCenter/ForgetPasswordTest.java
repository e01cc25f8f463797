/*
 * Walks through the forgot-password flow that starts from the login screen's link.
 * ForgetPasswordActivity takes the phone, an SMS code of type 2 read from the server, and two
 * matching passwords, then starts FinishForgetPasswordActivity. The started screens are built from
 * their captured intents, and results are handed back up the chain by hand. The old password is
 * then refused and the new one logs in. setUp creates the owner, clears any stored login and marks
 * privacy as shown before the login screen is built.
 */
package com.sybetec.android.bswashcar.app.UserCenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.UserCenter.Fragment.LoginFragment;
import com.sybetec.android.bswashcar.app.UserCenter.UI.FinishForgetPasswordActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.ForgetPasswordActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the login screen's "forgot password" link, a new password by SMS code type 2, back to login. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static final String PHONE = "13900000001";
    /**
     * Kept so the test can read back the SMS code the server issued for the phone.
     */
    private BackendServer server;
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        server = TestBackend.server();
        TestBackend.owner(PHONE, false);
        LoginActivityTest.prefs().clearLoginUser();
        // With is_show_private set, the login screen opens without the privacy dialog.
        LoginActivityTest.prefs().save("is_show_private", true);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Destroys the login screen built in setUp so it does not outlive the test.
        controller.destroy();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordReplacesTheOld() {
        LoginActivity login = controller.get();
        LoginFragment.getInstance().getView().findViewById(R.id.forget_password).performClick();
        // The started activity is not launched on its own; its intent is captured here and the
        // next screen is built from it.
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        type(forget, R.id.phone, PHONE);
        forget.findViewById(R.id.get_yzm).performClick();
        // Waiting for the sent toast ensures the code exists on the server before smsCode reads
        // it.
        TestBackend.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.code, server.smsCode(PHONE, 2));
        type(forget, R.id.password1, "abc123");
        // "abc12" against "abc123" must be refused with a toast before any request is made.
        type(forget, R.id.password2, "abc12");
        forget.findViewById(R.id.commit).performClick();
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.password2, "abc123");
        forget.findViewById(R.id.commit).performClick();
        // peek leaves the intent in place, so the wait can poll until the reset request has
        // returned. The get on the next line then takes the intent.
        TestBackend.waitUntil(() -> shadowOf(forget).peekNextStartedActivityForResult() != null);
        next = shadowOf(forget).getNextStartedActivityForResult().intent;
        assertEquals(FinishForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        FinishForgetPasswordActivity done = Robolectric.buildActivity(FinishForgetPasswordActivity.class, next).setup().get();
        done.findViewById(R.id.back).performClick();
        assertTrue(done.isFinishing());
        // Results are not delivered on their own. The finish screen's result code is fed to the
        // forget screen, which then finishes, and the forget screen's result is fed to login the
        // same way.
        shadowOf(forget).receiveResult(next, shadowOf(done).getResultCode(), null);
        assertTrue(forget.isFinishing());
        shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(), null);

        LoginActivityTest.login(PHONE, TestBackend.PASSWORD);
        // TestBackend.PASSWORD no longer works after the reset, and nothing is stored as the user.
        TestBackend.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginActivityTest.prefs().getUser());
        LoginActivityTest.login(PHONE, "abc123");
        TestBackend.waitUntil(login::isFinishing);
        // After the successful login, the stored user's loginUser phone is the one that reset its
        // password.
        assertEquals(PHONE, LoginActivityTest.prefs().getUser().getJSONObject("loginUser").getString("phone"));
    }
}
