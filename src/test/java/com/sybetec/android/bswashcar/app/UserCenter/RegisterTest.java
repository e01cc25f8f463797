/*
 * Registers a new owner from the login screen's register tab, in three steps. A phone and an SMS
 * code of type 1 open SetPasswordActivity, matching passwords plus a code open
 * FinishRegisterActivity, and going back returns results by hand to the login tab. Afterwards the
 * backend lists the phone among user M001's referred users, and the new account logs in as an
 * owner. setUp marks privacy as shown so the login screen opens without its dialog.
 */
package com.sybetec.android.bswashcar.app.UserCenter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.UserCenter.Fragment.RegisterFragment;
import com.sybetec.android.bswashcar.app.UserCenter.UI.FinishRegisterActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.SetPasswordActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: register from the login screen's register tab, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13900000009";
    private BackendServer server;
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        // Kept so the test can read the registration SMS code the server issued.
        server = TestBackend.server();
        LoginActivityTest.prefs().save("is_show_private", true);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = controller.get();
        ViewPager pager = login.findViewById(R.id.pager);
        ((ViewGroup) login.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        View form = RegisterFragment.getInstance().getView();
        // "1390000" has only seven digits and is refused with a toast before any code is
        // requested.
        type(form, R.id.phone, "1390000");
        form.findViewById(R.id.get_yzm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.phone, PHONE);
        form.findViewById(R.id.get_yzm).performClick();
        TestBackend.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // After a code is sent, get_yzm is disabled.
        assertFalse(form.findViewById(R.id.get_yzm).isEnabled());
        // Type 1 is the registration code, while ForgetPasswordTest reads type 2 for a password
        // reset.
        type(form, R.id.code, server.smsCode(PHONE, 1));
        form.findViewById(R.id.next).performClick();
        TestBackend.waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        View page = set.getWindow().getDecorView();
        type(page, R.id.password1, "abc123");
        type(page, R.id.password2, "abc124");
        set.findViewById(R.id.done).performClick();
        // Mismatched passwords "abc123" and "abc124" are refused with a toast.
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(page, R.id.password2, "abc123");
        // "JS0001" in the set-password page's code field is what links the account to M001. The
        // recomm_users call below then lists the new phone for M001.
        type(page, R.id.code, "JS0001");
        set.findViewById(R.id.done).performClick();
        TestBackend.waitUntil(() -> shadowOf(set).peekNextStartedActivityForResult() != null);
        next = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(FinishRegisterActivity.class.getName(), next.getComponent().getClassName());

        FinishRegisterActivity done = Robolectric.buildActivity(FinishRegisterActivity.class, next).setup().get();
        done.findViewById(R.id.back).performClick();
        assertTrue(done.isFinishing());
        // Results are passed back by hand. The set-password screen finishes on the finish screen's
        // result, and login, given that result, returns its pager to page 0.
        shadowOf(set).receiveResult(next, shadowOf(done).getResultCode(), null);
        assertTrue(set.isFinishing());
        shadowOf(login).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), null);
        assertEquals(0, pager.getCurrentItem());

        JSONArray referred = TestBackend.call("/api/v1_user/recomm_users", "userId", "M001").getJSONArray("users");
        assertEquals(PHONE, referred.getJSONObject(0).getString("phone"));
        // The new password "abc123" logs in, and the stored loginType 1 marks an owner.
        LoginActivityTest.login(PHONE, "abc123");
        TestBackend.waitUntil(login::isFinishing);
        assertEquals(1, LoginActivityTest.prefs().getUser().getIntValue("loginType"));
    }
}
