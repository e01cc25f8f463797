/*
 * Drives the technician's main activity against the test backend. It covers the home tab's
 * service-point address, banner rotation and the order-hall guard that depends on a running order,
 * then the "me" tab for a technician and for service-point staff. The me helper first closes an
 * order so that earnings and the service count are non-zero, then logs in the given phone and
 * opens tab 1. The bind helper fills and submits the bank-card form that both roles use. Each test
 * moves through screens by clicking and then taking the started activity with TestBackend.open,
 * checking texts that come from the server's data.
 */
package com.sybetec.android.bswashcar.app.Main.UI;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Card.BindCardActivity;
import com.sybetec.android.bswashcar.app.Card.BindCardSuccessActivity;
import com.sybetec.android.bswashcar.app.Card.MyCardActivity;
import com.sybetec.android.bswashcar.app.Money.MoneyListActivity;
import com.sybetec.android.bswashcar.app.Money.MoneyPushActivity;
import com.sybetec.android.bswashcar.app.Money.MoneyPushSuccessActivity;
import com.sybetec.android.bswashcar.app.Money.MyMoneyActivity;
import com.sybetec.android.bswashcar.app.Order.UI.GetOrderListActivity;
import com.sybetec.android.bswashcar.app.Order.UI.TeachOrderDetailActivity;
import com.sybetec.android.bswashcar.app.Order.UI.TechOrderListActivity;
import com.sybetec.android.bswashcar.app.Ticket.TicketListActivity;
import com.sybetec.android.bswashcar.app.WashCar.TechWashCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.sybetec.android.bswashcar.TestBackend.advance;
import static com.sybetec.android.bswashcar.TestBackend.call;
import static com.sybetec.android.bswashcar.TestBackend.list;
import static com.sybetec.android.bswashcar.TestBackend.open;
import static com.sybetec.android.bswashcar.TestBackend.placed;
import static com.sybetec.android.bswashcar.TestBackend.text;
import static com.sybetec.android.bswashcar.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J20 the technician's home tab; J23 and J26 the "me" tab of a technician and of service-point staff. */
@RunWith(RobolectricTestRunner.class)
public class TechMainActivityTest {
    /**
     * Set by me and by the tests so that helpers and assertions can reach the activity the clicks
     * start from.
     */
    private TechMainActivity home;

    @Before
    public void setUp() {
        TestBackend.server();
    }

    /** The "me" tab of this user, once loaded, after an order washed by M001 at P001 was closed. */
    private View me(String phone) {
        // Places an order for another owner and advances it four steps, leaving one closed order
        // for the logged-in technician or staff before their screen loads.
        advance(placed("13900000023"), 4);
        TestBackend.login(phone);
        home = Robolectric.buildActivity(TechMainActivity.class).setup().get();
        home.findViewById(R.id.tab_me).performClick();
        // Fragment index 1 is the "me" tab the click above selected; index 0 is the home tab.
        View me = home.getSupportFragmentManager().getFragments().get(1).getView();
        // "1次" is the count from the order closed above, so waiting for it means the tab has
        // finished loading.
        waitUntil(() -> text(me, R.id.service_count).equals("1次"));
        return me;
    }

    private BindCardActivity bind(BindCardActivity bind) {
        ((TextView) bind.findViewById(R.id.bank)).setText("工商银行");
        ((TextView) bind.findViewById(R.id.card_num)).setText("6222020200001234");
        ((TextView) bind.findViewById(R.id.name)).setText("张建国");
        ((TextView) bind.findViewById(R.id.tel)).setText("13800000002");
        bind.findViewById(R.id.bind).performClick();
        // The form finishes only after the bind request succeeds, so this wait also covers the
        // server call.
        waitUntil(bind::isFinishing);
        return bind;
    }

    @Test
    public void homeShowsThePointAndGuardsTheOrderHall() {
        TestBackend.login(TestBackend.TECH_PHONE);
        ActivityController<TechMainActivity> controller = Robolectric.buildActivity(TechMainActivity.class).setup();
        home = controller.get();
        View tab = home.getSupportFragmentManager().getFragments().get(0).getView();
        // Waiting for the point's name shows that the tab's data has loaded.
        waitUntil(() -> text(tab, R.id.address).equals("天安门服务点"));
        ViewPager banners = tab.findViewById(R.id.pager);
        assertEquals(3, banners.getAdapter().getCount());
        // Three seconds of main-looper time move the banner from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banners.getCurrentItem());
        // With no order in progress the running-order icon stays hidden and the order hall opens.
        assertEquals(View.GONE, tab.findViewById(R.id.is_service).getVisibility());
        tab.findViewById(R.id.get_order).performClick();
        assertEquals("接单大厅", open(home, GetOrderListActivity.class).getTitle());

        String orderId = placed("13900000020");
        // The order is accepted by the technician, so the guard below has a running order to block
        // on.
        advance(orderId, 1);
        TestBackend.login(TestBackend.TECH_PHONE);
        // Logging in again refreshes the stored user, and pause/resume makes the tab reload it.
        controller.pause().resume();
        waitUntil(() -> tab.findViewById(R.id.is_service).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.get_order).performClick();
        assertEquals("您有订单正在洗车中，不可重复接单", ShadowToast.getTextOfLatestToast());
        // The guard shows the toast instead of starting the order hall.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The running-order icon opens the wash screen with the running order's id.
        tab.findViewById(R.id.is_service).performClick();
        Intent wash = shadowOf(home).getNextStartedActivity();
        assertEquals(TechWashCarActivity.class.getName(), wash.getComponent().getClassName());
        assertEquals(orderId, wash.getStringExtra("orderId"));

        // closed, the home no longer turns the banners
        int page = banners.getCurrentItem();
        // After destroy the banner timer must not fire, so idling another three seconds leaves the
        // page unchanged.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(page, banners.getCurrentItem());
    }

    @Test
    public void technicianSeesEarningsBindsACardWithdrawsAndReadsOrders() {
        View me = me(TestBackend.TECH_PHONE);
        assertEquals("Hi,张师傅", text(me, R.id.name));
        assertEquals("账号：13800000002", text(me, R.id.account));
        assertEquals("所属服务点：天安门服务点", text(me, R.id.address));
        // This is the balance before the withdrawal below, which brings it to 315.0 (515.0 − 200).
        assertEquals("515.0元", text(me, R.id.current_money));

        me.findViewById(R.id.money).performClick();
        MyMoneyActivity money = open(home, MyMoneyActivity.class);
        waitUntil(() -> text(money, R.id.money).equals("￥515.0"));
        assertEquals("1次", text(money, R.id.times));
        money.findViewById(R.id.btn_money_detail).performClick();
        // The first earnings row is the +15.0 earned on the closed order.
        assertEquals("+15.0元", text(list(open(money, MoneyListActivity.class)), 0, R.id.money));

        me.findViewById(R.id.card).performClick();
        MyCardActivity card = open(home, MyCardActivity.class);
        // A technician with no bound card sees the empty state with the add button.
        waitUntil(() -> card.findViewById(R.id.ll_no_card).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.add_card).performClick();
        BindCardActivity form = open(card, BindCardActivity.class);
        // Submitting the empty form is refused with the first missing field, the bank name.
        form.findViewById(R.id.bind).performClick();
        assertEquals("请输入银行名称", ShadowToast.getTextOfLatestToast());
        // open here takes the success screen that the bind form started.
        open(bind(form), BindCardSuccessActivity.class);
        me.findViewById(R.id.card).performClick();
        MyCardActivity bound = open(home, MyCardActivity.class);
        // Reopening the card screen shows the bound number masked except for its last four digits.
        waitUntil(() -> text(bound, R.id.card_num).equals("**** **** **** 1234"));
        assertEquals("银行卡预留姓名：张建国", text(bound, R.id.name));

        // The withdrawal button is on the earnings screen opened earlier. Its next started
        // activity is peeked, not taken, until it is the withdrawal form, so that open below can
        // take it.
        money.findViewById(R.id.btn_money_push).performClick();
        waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null && String.valueOf(
                shadowOf(money).peekNextStartedActivity().getComponent()).contains(MoneyPushActivity.class.getName()));
        MoneyPushActivity push = open(money, MoneyPushActivity.class);
        waitUntil(() -> text(push, R.id.bank).equals("工商银行"));
        EditText amount = push.findViewById(R.id.money);
        // The hint reports the current balance.
        assertEquals("当前拥有佣金515.0元，请输入提现金额", amount.getHint().toString());
        amount.setText("99");
        push.findViewById(R.id.btn_commit).performClick();
        // 99 is below the 100 minimum.
        assertEquals("提现金额必须大于100元", ShadowToast.getTextOfLatestToast());
        amount.setText("150.5");
        push.findViewById(R.id.btn_commit).performClick();
        // 150.5 clears the minimum but is still refused, with a different message; 200 below is
        // accepted.
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("200");
        push.findViewById(R.id.btn_commit).performClick();
        waitUntil(push::isFinishing);
        open(push, MoneyPushSuccessActivity.class);
        // The server's balance for M001 drops from 515.0 to 315.0.
        assertEquals(315.0, call("/api/v1_user/mechanic", "userId", "M001").getJSONObject("mechanic").getDoubleValue("money"), 0);

        // For a technician this row opens the finished-order records.
        me.findViewById(R.id.finish_service).performClick();
        TechOrderListActivity records = open(home, TechOrderListActivity.class);
        assertEquals("客户名称：张三", text(list(records), 0, R.id.name));
        list(records).findViewHolderForAdapterPosition(0).itemView.performClick();
        TeachOrderDetailActivity detail = open(records, TeachOrderDetailActivity.class);
        // The detail screen shows the order's 15.0 once it has loaded.
        waitUntil(() -> text(detail, R.id.money).equals("15.0"));
        assertEquals("天安门广场东侧", text(detail, R.id.address));
    }

    @Test
    public void staffSeesTheirPointAndIssuesCardsInsteadOfOrderRecords() {
        // The same helper logs in staff of the same point, whose tab differs from the
        // technician's.
        View me = me(TestBackend.STAFF_PHONE);
        assertEquals("Hi,李店长", text(me, R.id.name));
        assertEquals("天安门服务点", text(me, R.id.address));
        assertEquals("806.0元", text(me, R.id.current_money));
        // For staff the records row is relabelled and opens the card-issuing list for the point
        // instead.
        assertEquals("卡券发放", text(me, R.id.name1));
        me.findViewById(R.id.finish_service).performClick();
        Intent tickets = shadowOf(home).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), tickets.getComponent().getClassName());
        assertEquals("P001", tickets.getStringExtra("pointId"));

        me.findViewById(R.id.card).performClick();
        MyCardActivity card = open(home, MyCardActivity.class);
        waitUntil(() -> card.findViewById(R.id.ll_no_card).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.add_card).performClick();
        bind(open(card, BindCardActivity.class));
        // The staff member's bound card is stored on their services record at the server.
        assertEquals("6222020200001234", call("/api/v1_user/service", "userId", "S001").getJSONObject("services").getString("bankCard"));
    }
}
