/*
 * Builds a technician's promotion earnings by registering an owner with the technician's referral
 * code and closing twenty coupon-paid orders for that owner. It then walks the technician's
 * promotion screen: the totals, the list of referred people, a withdrawal that first demands a
 * bank card and then checks the amount, the money detail list and the promotion code screen. Lists
 * and values load through requests off the main thread, so the checks wait while pumping the
 * looper.
 */
package com.sybetec.android.bswashcar.app.Extension;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Card.MyCardActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberAdvertisementActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberDetailActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberPeopleActivity;
import com.sybetec.android.bswashcar.app.Money.MoneyPushSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.open;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the technician's promotion money earned from a referred owner's washes, its details, people, withdrawal and code. */
@RunWith(RobolectricTestRunner.class)
public class MyExtensionActivityTest {
    private static final String OWNER = "13900000016";

    @Before
    public void setUp() {
        BackendServer server = TestBackend.server();
        // Registration is done call by call because the register request must carry parentCode,
        // which links the owner to the referring technician.
        TestBackend.call("/api/v1_oauth/getSmsCode", "phone", OWNER, "type", "1");
        TestBackend.call("/api/v1_oauth/usable", "phone", OWNER, "smsCode", server.smsCode(OWNER, 1));
        TestBackend.call("/api/v1_oauth/register", "phone", OWNER, "password", "123456", "rePassword", "123456",
                "parentCode", "JS0001");
        String owner = TestBackend.login(OWNER).getJSONObject("loginUser").getString("userId");
        // The stored login becomes the technician's, so every screen built afterwards shows the
        // technician's data.
        TestBackend.login(TestBackend.TECH_PHONE);
        // A wash is placed (and so can close) only when free: a coupon pays the 50 of 商务车型, the referrer earns 5.
        for (int i = 0; i < 20; i++) {
            String order = TestBackend.call("/api/v1_order/save", "userId", owner, "carType", "商务车型",
                    "couponId", TestBackend.coupon(OWNER, owner), "userAddress", "天安门广场", "latitude", "39.9087",
                    "longitude", "116.3975").getString("orderId");
            // All four steps run, so the order is closed, which is the point at which the
            // referrer's share counts.
            TestBackend.advance(order, 4);
        }
    }

    /**
     * Waits until the list holds more than position rows, scrolls to that row so the list binds
     * it, and then waits for its view holder. Row 20 of the detail list needs the scroll.
     */
    private static View row(Activity screen, int position) {
        RecyclerView rows = list(screen);
        TestBackend.waitUntil(() -> rows.getAdapter().getItemCount() > position);
        rows.scrollToPosition(position);
        TestBackend.waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void earningsPeopleWithdrawalDetailsAndCode() {
        MyExtensionActivity mine = Robolectric.buildActivity(MyExtensionActivity.class).setup().get();
        // The people count showing 1人 is taken as the screen having loaded before the money labels
        // are checked.
        TestBackend.waitUntil(() -> text(mine, R.id.people).equals("1人"));
        assertEquals("100.0元", text(mine, R.id.money));
        assertEquals("100.0元", text(mine, R.id.total_money));

        mine.findViewById(R.id.member_person).performClick();
        Activity people = open(mine, MemberPeopleActivity.class);
        assertEquals("未实名用户", text(row(people, 0), R.id.name));
        assertEquals("联系方式：" + OWNER, text(row(people, 0), R.id.phone));

        mine.findViewById(R.id.money_push).performClick();
        ExtensionPushActivity push = open(mine, ExtensionPushActivity.class);
        EditText money = push.findViewById(R.id.money);
        assertEquals("当前拥有推广金100.0元,请输入提现金额", money.getHint().toString());
        Intent[] card = new Intent[1];
        // With no bank card bound, the withdrawal screen starts the card screen by itself once a
        // request returns. The intent is polled for and kept in a one-element array so the lambda
        // can store it.
        TestBackend.waitUntil(() -> (card[0] = shadowOf(push).getNextStartedActivity()) != null);
        assertEquals(MyCardActivity.class.getName(), card[0].getComponent().getClassName());
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
        // The card is bound on the server directly for M001. The card screen's OK result is then
        // handed back, after which the withdrawal screen must show the bank.
        TestBackend.call("/api/v1_user/mechanic_card", "bankName", "中国银行", "bankCard", "6222020200112233445",
                "bankReservedName", "张师傅", "bankReservedPhone", TestBackend.TECH_PHONE, "mechanicId", "M001");
        shadowOf(push).receiveResult(card[0], Activity.RESULT_OK, null);
        TestBackend.waitUntil(() -> text(push, R.id.bank).equals("中国银行"));
        // 99 is below the 100 minimum, and a very large amount draws a different toast; neither
        // may leave the screen.
        money.setText("99");
        push.findViewById(R.id.commit).performClick();
        assertEquals("提现金额必须大于100元", ShadowToast.getTextOfLatestToast());
        money.setText("99999999999");
        push.findViewById(R.id.commit).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        // Withdrawing exactly 100 empties the balance, so the server's money for M001 must read
        // 0.0.
        money.setText("100");
        push.findViewById(R.id.commit).performClick();
        Intent[] done = new Intent[1];
        TestBackend.waitUntil(() -> (done[0] = shadowOf(push).getNextStartedActivity()) != null);
        assertEquals(MoneyPushSuccessActivity.class.getName(), done[0].getComponent().getClassName());
        assertTrue(push.isFinishing());
        assertEquals(0.0, TestBackend.call("/api/v1_user/user_extend", "userId", "M001", "loginType", "2")
                .getJSONObject("map").getDoubleValue("money"), 0);

        mine.findViewById(R.id.member_detail).performClick();
        Activity detail = open(mine, MemberDetailActivity.class);
        // Row 0 is an earning of +5.0 from one 50.0 wash. Row 20, after the twenty earnings, is
        // the withdrawal of 100.0.
        View earned = row(detail, 0);
        assertEquals("获得推广金", text(earned, R.id.title));
        assertEquals("+5.0元", text(earned, R.id.money));
        assertEquals("消费服务：50.0元", text(earned, R.id.service));
        View spent = row(detail, 20);
        assertEquals("消费推广金", text(spent, R.id.title));
        assertEquals("推广金提现", text(spent, R.id.name));
        assertEquals("-100.0元", text(spent, R.id.money));

        // The code is read from the server for M001. The screen must show the same code the owner
        // registered with and render a QR image from it.
        String code = TestBackend.call("/api/v1_user/mechanic", "userId", "M001").getJSONObject("mechanic").getString("recommCode");
        Activity ad = Robolectric.buildActivity(MemberAdvertisementActivity.class,
                new Intent().putExtra("recommCode", code)).setup().get();
        assertEquals("我的推广码：JS0001", text(ad, R.id.code));
        assertNotNull(((ImageView) ad.findViewById(R.id.qr_code)).getDrawable());
    }
}
