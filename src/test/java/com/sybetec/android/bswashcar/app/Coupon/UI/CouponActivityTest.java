/*
 * Gives one owner two coupons from different service points and spends the first one on an order.
 * It then opens the coupon screen and checks that each of its two tabs lists exactly the matching
 * coupon. Finally it destroys the screen, builds it again and checks that the fragment shown
 * before is not among the new screen's fragments.
 */
package com.sybetec.android.bswashcar.app.Coupon.UI;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Coupon.Fragment.UnuseCouponFragment;
import com.sybetec.android.bswashcar.app.Coupon.Fragment.UseCouponFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J14: the owner's coupons, unused and used, in two tabs. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {
    @Before
    public void setUp() {
        TestBackend.server();
    }

    /**
     * Reads a child by its index in the layout, not by adapter position, so it only works for rows
     * already on screen.
     */
    private static String row(RecyclerView list, int i) {
        return text(list.getChildAt(i), R.id.pointName);
    }

    @Test
    public void tabsListUnusedAndUsedCoupons() {
        String userId = TestBackend.owner("13900000014", false);
        // The P001 coupon is spent on the order placed below, so it should move to the used tab,
        // while the P002 coupon stays unused.
        String first = TestBackend.coupon("13900000014", userId);
        TestBackend.call("/api/v1_user/services_send_coupon", "pointId", "P002", "phone", "13900000014");
        TestBackend.save(userId, first);

        ActivityController<CouponActivity> controller = Robolectric.buildActivity(CouponActivity.class).setup();
        CouponActivity coupons = controller.get();
        ViewGroup tabs = coupons.findViewById(R.id.tabLayout);
        assertEquals("未使用卡券", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("已使用卡券", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The list is found through the fragment's static getInstance, whose view must already
        // exist after setup.
        RecyclerView unused = list(UnuseCouponFragment.getInstance().getView());
        // Rows come from a request on another thread, so the looper is pumped until exactly one
        // row is bound.
        TestBackend.waitUntil(() -> unused.getAdapter().getItemCount() == 1);
        assertEquals("王府井服务点", row(unused, 0));

        // Clicking the second tab label must move the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) coupons.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView used = list(UseCouponFragment.getInstance().getView());
        TestBackend.waitUntil(() -> used.getAdapter().getItemCount() == 1);
        assertEquals("天安门服务点", row(used, 0));

        // closed and opened again, the screen shows new pages, not the closed screen's
        Fragment shown = UseCouponFragment.getInstance();
        // Takes the first screen through pause, stop and destroy before a second screen is built.
        controller.pause().stop().destroy();
        CouponActivity again = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // The comparison is by identity: the fragment kept from the first screen must not be one
        // of the new screen's fragments.
        assertFalse(again.getSupportFragmentManager().getFragments().contains(shown));
    }
}
