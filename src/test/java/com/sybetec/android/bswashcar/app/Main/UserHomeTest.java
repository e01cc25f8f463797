/*
 * Walks the owner's home tab through three states: unverified, verified with a running order, and
 * after that order is cancelled. The clicked helper clicks a view and checks the screen and title
 * of the started activity. The resume helper pauses and resumes the activity, which reloads the
 * owner's state, and waits for the running-order icon to reach the given visibility. The
 * first-login notice, the real-name popup shown when the notice closes, and the banner rotation
 * are checked while the owner is still unverified.
 */
package com.sybetec.android.bswashcar.app.Main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberCenterActivity;
import com.sybetec.android.bswashcar.app.WashCar.UserWashCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the owner's home tab: banners, first-login notice, real-name popup, wash, running order, member center. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {
    /**
     * The owner's phone, used both to create the owner and to log in again after verification.
     */
    private static final String PHONE = "13900000071";

    @Before
    public void setUp() {
        TestBackend.server();
    }

    private Intent clicked(UserMainActivity home, int id, Class<?> screen, String title) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        return next;
    }

    private void resume(ActivityController<UserMainActivity> controller, int serviceIcon) {
        controller.pause().resume();
        View icon = controller.get().findViewById(R.id.is_service);
        TestBackend.waitUntil(() -> icon.getVisibility() == serviceIcon);
    }

    @Test
    public void homeLeadsToAuthWashOrderAndMembers() {
        // The owner is created unverified, as the auth redirects below show.
        String userId = TestBackend.owner(PHONE, false);
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.pager);
        // The adapter is set only once the banners have loaded.
        TestBackend.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Each three seconds moves one page, and after the last page (2) the pager wraps back to
        // 0.
        for (int page : new int[]{1, 2, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(page, pager.getCurrentItem());
        }

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("欢迎使用上门洗车"));
        // The real-name popup waits until the notice is closed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        notice.findViewById(R.id.close).performClick();
        assertFalse(notice.isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.auth).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // While the owner is unverified, wash leads to real-name auth with a toast instead of the
        // wash screen.
        clicked(home, R.id.wash, AuthActivity.class, "实名认证");
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        clicked(home, R.id.member, MemberCenterActivity.class, "会员中心");

        // Verified, with a paid (zero-total, coupon-covered) order running.
        TestBackend.call("/api/v1_oauth/real_name", "userName", "张三", "userSex", "0", "userIDCard", "11010519491231002X",
                "userId", userId);
        // Logging in again stores the verified user before the activity reloads.
        TestBackend.login(PHONE);
        String orderId = TestBackend.save(userId, TestBackend.coupon(PHONE, userId));
        resume(controller, View.VISIBLE);
        // With an order running, wash is refused with a toast and starts nothing.
        home.findViewById(R.id.wash).performClick();
        assertEquals("您的洗车服务正在进行中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The running-order icon opens the wash screen for that order.
        Intent running = clicked(home, R.id.is_service, UserWashCarActivity.class, "洗车中");
        assertEquals(orderId, running.getStringExtra("orderId"));

        // Once the order is cancelled, the icon hides and wash opens a new wash screen with no
        // orderId.
        TestBackend.call("/api/v1_order/cancel", "orderId", orderId);
        resume(controller, View.GONE);
        assertNull(clicked(home, R.id.wash, UserWashCarActivity.class, "我要洗车").getStringExtra("orderId"));
    }
}
