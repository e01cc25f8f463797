/*
 * Checks the owner's "me" tab before and after real-name verification, and the screen each row
 * opens. Before verification only the unverified block with the phone account shows. After
 * verification, a fresh login, a coupon from point P001 and a pause/resume reload, the verified
 * block shows the profile. The opens helper clicks a row on the stored home activity and checks
 * the started activity's class and title extra.
 */
package com.sybetec.android.bswashcar.app.Main;

import android.content.Intent;
import android.view.View;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthActivity;
import com.sybetec.android.bswashcar.app.Auth.UI.ModifyCarActivity;
import com.sybetec.android.bswashcar.app.Coupon.UI.CouponActivity;
import com.sybetec.android.bswashcar.app.Extension.MyExtensionActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberAdvertisementActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberCenterActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderListActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.AboutMeActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.ContactUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13: the owner's "me" tab: the phone only until verified, then the profile, and each row's screen. */
@RunWith(RobolectricTestRunner.class)
public class UserMeTabTest {
    private static final String PHONE = "13900000131";
    /**
     * Set by the test so that opens can click on it.
     */
    private UserMainActivity home;

    @Before
    public void setUp() {
        TestBackend.server();
    }

    private Intent opens(int row, Class<?> screen, String title) {
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        return next;
    }

    @Test
    public void showsPhoneThenProfileAndOpensEachRow() {
        // The owner is created unverified, so the tab opens in its unverified state.
        String userId = TestBackend.owner(PHONE, false);
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.tab_me).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.unauth).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_auth).getVisibility());
        assertEquals("账号：" + PHONE, text(home, R.id.user_account));
        // The right-hand button of the unverified block opens real-name auth.
        opens(R.id.right_txt_btn, AuthActivity.class, "实名认证");

        // Verifies the owner with a car number and colour, which the profile below shows.
        TestBackend.call("/api/v1_oauth/real_name", "userName", "张三", "userSex", "0", "userIDCard", "11010519491231002X",
                "userCarNum", "京A12345", "carColor", "白色", "userId", userId);
        TestBackend.login(PHONE);
        // Gives the owner one coupon so that the coupon count reads 1张.
        TestBackend.call("/api/v1_user/services_send_coupon", "pointId", "P001", "phone", PHONE);
        controller.pause().resume();
        // Waits until balance, coupon count and name all show the reloaded data.
        TestBackend.waitUntil(() -> text(home, R.id.money).equals("0.0元") && text(home, R.id.coupon_num).equals("1张")
                && text(home, R.id.name).equals("Hi,张三"));
        assertEquals(View.GONE, home.findViewById(R.id.unauth).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_auth).getVisibility());
        // The promotion code is read from the server so that the expectation does not depend on
        // its value.
        String code = TestBackend.call("/api/v1_user/user", "userId", userId).getJSONObject("user").getString("recommCode");
        // The fields are joined with | so that one assertion compares them all; the ID card shows
        // only its first six and last four characters.
        assertEquals("账号：" + PHONE + "|身份证：110105********002X|推广码：" + code + "|车牌号：京A12345|车身颜色：白色|普通用户|未开通",
                text(home, R.id.account) + "|" + text(home, R.id.idcard) + "|" + text(home, R.id.code) + "|"
                        + text(home, R.id.car_num) + "|" + text(home, R.id.car_color) + "|" + text(home, R.id.type) + "|"
                        + text(home, R.id.vip_state));

        // The promotion-code screen receives the code as recommCode.
        assertEquals(code, opens(R.id.user_qr_code, MemberAdvertisementActivity.class, "推广码").getStringExtra("recommCode"));
        // Both car rows open the same edit screen with the current number and colour.
        for (int row : new int[]{R.id.car_status, R.id.driver_car_color}) {
            Intent car = opens(row, ModifyCarActivity.class, "车辆信息");
            assertEquals("京A12345/白色", car.getStringExtra("carNum") + "/" + car.getStringExtra("carColor"));
        }
        // Several rows share a screen: vip and member center, promotion code and balance, the left
        // button and coupons.
        opens(R.id.user_vip, MemberCenterActivity.class, "会员中心");
        opens(R.id.user_center, MemberCenterActivity.class, "会员中心");
        opens(R.id.user_recommend_code, MyExtensionActivity.class, "我的推广");
        opens(R.id.user_money, MyExtensionActivity.class, "我的推广");
        opens(R.id.left, CouponActivity.class, "我的卡券");
        opens(R.id.user_coupon, CouponActivity.class, "我的卡券");
        opens(R.id.user_order, OrderListActivity.class, "订单记录");
        opens(R.id.about_us, ContactUsActivity.class, "联系我们");
        opens(R.id.about_me, AboutMeActivity.class, "关于我们");
    }
}
