/*
 * Exercises the member center against the test backend: loading the three plans and the discount,
 * selection highlighting, the purchase rules pages, and buying. open starts the activity and waits
 * for the three plan rows, and buy presses commit and picks the first entry of the dialog that
 * follows. Without shadowing, the payment is not made: the activity logs a message starting with
 * pay_failed, opens nothing, and the server's vipStatus stays 0. With PaidTask shadowing PayTask,
 * payV2 records the order string, marks it paid at the server and reports success, so the activity
 * opens MemberSuccessActivity and the center shows the new end date.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static com.sybetec.android.bswashcar.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: plans, discount, state and rules; buying goes to the payment stand-in (unpaid), or, shadowed, to the paid path. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    /**
     * Kept so that the first test can hold its lock.
     */
    private BackendServer server;
    private String userId;
    /**
     * The plan list of the activity last opened with open; name reads from it.
     */
    private RecyclerView plans;

    /** Test-only Alipay that, as the payment service, tells the server the payment was made and reports it made. */
    @Implements(PayTask.class)
    public static class PaidTask {
        /**
         * Static because Robolectric creates the shadow, so the test reads what payV2 received
         * from here.
         */
        static String orderInfo;

        @Implementation
        protected Map<String, String> payV2(String info, boolean showLoading) {
            orderInfo = info;
            // Marks the order paid at the server before reporting, so that later membership
            // queries see it.
            TestBackend.paid(info);
            Map<String, String> result = new HashMap<>();
            // The status returned here is what the activity takes as a made payment.
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Before
    public void setUp() {
        server = TestBackend.server();
        userId = TestBackend.owner("13900000015", true);
    }

    private MemberCenterActivity open() {
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        plans = TestBackend.list(center);
        // Three rows show that the plans have loaded and been bound.
        TestBackend.waitUntil(() -> plans.getChildCount() == 3);
        return center;
    }

    private void buy(MemberCenterActivity center) {
        center.findViewById(R.id.commit).performClick();
        // Item 0 of the pay choice is the one that reaches PayTask.payV2 in the paid test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private TextView name(int i) {
        return plans.getChildAt(i).findViewById(R.id.name);
    }

    @Test
    public void plansRulesAndUnpaidPurchase() {
        synchronized (server) {
            // while the server cannot answer, there are no plans, and buying opens no pay sheet
            MemberCenterActivity early = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
            // The latest dialog is the loading one, and a commit with no plans must leave it the
            // latest.
            Object loading = ShadowAlertDialog.getLatestAlertDialog();
            early.findViewById(R.id.commit).performClick();
            assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        }
        MemberCenterActivity center = open();
        // The discount comes from the server.
        assertEquals("(享受8.5折)", text(center, R.id.discount));
        assertEquals("未开通会员", text(center, R.id.state));
        assertEquals("季卡会员", name(1).getText().toString());
        assertEquals("80", text(plans.getChildAt(1), R.id.money));
        // The first plan is selected at start and drawn in #FF4676; clicking another moves that
        // colour there and turns the first to #333333.
        assertEquals(Color.parseColor("#FF4676"), name(0).getCurrentTextColor());
        plans.getChildAt(1).performClick();
        TestBackend.waitUntil(() -> name(1).getCurrentTextColor() == Color.parseColor("#FF4676"));
        assertEquals(Color.parseColor("#333333"), name(0).getCurrentTextColor());

        center.findViewById(R.id.rules).performClick();
        Intent rules = shadowOf(center).getNextStartedActivity();
        assertEquals("购买会员协议", rules.getStringExtra("title"));
        // The rules intent is fed into MemberBuyRulesActivity to check that it loads the agreement
        // page.
        WebView page = Robolectric.buildActivity(MemberBuyRulesActivity.class, rules).setup().get().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("会员服务协议"));

        buy(center);
        String failed = center.getString(R.string.pay_failed);
        // The failure is checked through the log, as a message starting with the pay_failed
        // string.
        TestBackend.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(failed)));
        assertNull(shadowOf(center).getNextStartedActivity());
        // vipStatus 0 at the server confirms that the unpaid purchase changed nothing.
        assertEquals(0, TestBackend.call("/api/v1_index/vip_page", "userId", userId).getJSONObject("isVip").getIntValue("vipStatus"));

        // MemberRulesActivity shows the rules HTML given in the rules extra unchanged.
        Intent given = new Intent().putExtra("rules", "<p>会员规则</p>");
        page = Robolectric.buildActivity(MemberRulesActivity.class, given).setup().get().findViewById(R.id.webView);
        assertEquals("<p>会员规则</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    @Config(shadows = PaidTask.class)
    public void paidAlipayOpensTheSuccessScreen() {
        MemberCenterActivity center = open();
        buy(center);
        Intent[] next = new Intent[1];
        TestBackend.waitUntil(() -> (next[0] = shadowOf(center).getNextStartedActivity()) != null);
        assertEquals(MemberSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // Plan 0, selected by default, is the monthly plan.
        assertTrue(PaidTask.orderInfo.contains("subject=月卡会员"));

        TextView end = Robolectric.buildActivity(MemberSuccessActivity.class, next[0]).setup().get().findViewById(R.id.end_time);
        TestBackend.waitUntil(() -> end.getText().toString().contains("有效期至："));
        // The monthly plan runs 30 days from today, which gives this end date.
        String endTime = LocalDate.now().plusDays(30).toString();
        assertEquals("恭喜您！\n会员开通成功，有效期至：" + endTime + "。", end.getText().toString());
        // The center, still open, refreshes its state to the same end date.
        TestBackend.waitUntil(() -> text(center, R.id.state).equals("会员有效期至：" + endTime));
    }
}
