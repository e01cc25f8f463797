/*
 * Checks server rules through TestBackend.call alone, with no screen involved. The rules cover
 * pricing with coupons, promotion money and the member discount; order moves and the refusals that
 * guard them; technician withdrawal limits; and the SMS-code registration sequence. A refusal is
 * caught as the AssertionError that call throws, whose message must be the path followed by the
 * server's message. save fixes car type and place so each order varies only in services, coupon
 * and promotion money.
 */
package com.sybetec.android.bswashcar.server;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.sybetec.android.bswashcar.TestBackend.PASSWORD;
import static com.sybetec.android.bswashcar.TestBackend.advance;
import static com.sybetec.android.bswashcar.TestBackend.call;
import static com.sybetec.android.bswashcar.TestBackend.coupon;
import static com.sybetec.android.bswashcar.TestBackend.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The server's rules the app rests on: prices, order moves, coupons, withdrawals and account refusals. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    /**
     * Matching the whole "path: msg" text checks both the server's wording and that the refusal
     * came from this path. If call returns normally, the request was accepted and the test fails.
     */
    private static void refused(String msg, String path, String... nameValues) {
        try {
            call(path, nameValues);
        } catch (AssertionError e) {
            assertEquals(path + ": " + msg, e.getMessage());
            return;
        }
        fail(path + " accepted, expected: " + msg);
    }

    private static JSONObject save(String userId, String increments, String couponId, String ext) {
        // increments is a comma-separated service list, and ext is the promotion money the order
        // asks to use.
        return call("/api/v1_order/save", "userId", userId, "carType", "轿车车型", "incrementType", increments,
                "couponId", couponId, "extensionMoney", ext, "userAddress", "天安门广场", "latitude", "39.9087", "longitude", "116.3975");
    }

    @Test
    public void pricesWithCouponPromotionMoneyAndVipDiscount() {
        String a = TestBackend.owner("13900000031", true);
        String code = call("/api/v1_user/user", "userId", a).getJSONObject("user").getString("recommCode");
        String b = "13900000032";
        // b registers with a's referral code through the required sequence: code, usable check,
        // then register.
        call("/api/v1_oauth/getSmsCode", "phone", b, "type", "1");
        call("/api/v1_oauth/usable", "phone", b, "smsCode", server.smsCode(b, 1));
        call("/api/v1_oauth/register", "phone", b, "password", PASSWORD, "rePassword", PASSWORD, "parentCode", code);
        String bId = TestBackend.login(b).getJSONObject("loginUser").getString("userId");
        // b's free order (list price 30) closes: a, who referred b, earns a tenth as promotion money
        advance(save(bId, "外部清洁养护", coupon(b, bId), "").getString("orderId"), 4);
        // Step 4 is the closed status, the one that pays out promotion money.
        assertEquals(3.0, call("/api/v1_order/user_recomm_money", "userId", a).getDoubleValue("money"), 0);

        // the coupon leaves nothing to pay: promotion money stays untouched, the total stays at 0
        JSONObject free = save(a, "外部清洁养护", coupon("13900000031", a), "0.0");
        assertEquals(0.0, free.getDoubleValue("totalMoney"), 0);
        assertEquals(0.0, order(free.getString("orderId")).getDoubleValue("extensionMoney"), 0);
        assertEquals(3.0, call("/api/v1_order/user_recomm_money", "userId", a).getDoubleValue("money"), 0);

        // a member, once the payment service confirms the plan: (30 + 20 - 30) * 0.85 - 3 = 14
        TestBackend.paid(call("/api/v1_vip/pay", "userId", a, "payType", "0", "vipId", "V1").getString("dataStr"));
        // A new coupon is fetched because the earlier one was spent on the free order.
        String c = coupon("13900000031", a);
        JSONObject total = call("/api/v1_order/total_money", "userId", a, "carType", "轿车车型",
                "incrementType", "外部清洁养护,内饰清洁", "type", "1", "couponId", c).getJSONObject("data");
        assertEquals(14.0, total.getDoubleValue("totalMoney"), 0);
        // discountedPrice is the promotion money applied. The saved order records 3.0 spent and a
        // list price of 50 (30 + 20), and a's balance falls to 0.
        assertEquals("3.0", total.getString("discountedPrice"));
        JSONObject saved = save(a, "外部清洁养护,内饰清洁", c, "3.0");
        assertEquals(14.0, saved.getDoubleValue("totalMoney"), 0);
        JSONObject o = order(saved.getString("orderId"));
        assertEquals(3.0, o.getDoubleValue("extensionMoney"), 0);
        assertEquals(50.0, o.getDoubleValue("listMoney"), 0);
        assertEquals(0.0, call("/api/v1_order/user_recomm_money", "userId", a).getDoubleValue("money"), 0);
    }

    @Test
    public void orderMovesAndRefusals() {
        String owner = TestBackend.owner("13900000033", true);
        String other = TestBackend.owner("13900000034", true);
        String taken = save(owner, "外部清洁养护", coupon("13900000033", owner), "").getString("orderId");
        // One step puts the order with technician M001. After that it cannot be accepted again or
        // cancelled, and cannot be closed before the wash is done.
        advance(taken, 1);
        assertEquals("1", order(taken).getString("status"));
        assertEquals("M001", order(taken).getString("mechanicId"));
        refused("该订单已被接单", "/api/v1_order/accept_order", "orderId", taken, "userId", "M001");
        refused("技师已接单，订单不能取消", "/api/v1_order/cancel", "orderId", taken);
        refused("技师尚未完成洗车", "/api/v1_order/over", "orderId", taken);

        String c = coupon("13900000033", owner);
        // This order stays unpaid after saving, so it cannot be accepted. One notify marks it
        // paid, and a second notify is refused.
        String unpaid = save(owner, "外部清洁养护,打蜡", c, "").getString("orderId");
        refused("订单已取消或未支付", "/api/v1_order/accept_order", "orderId", unpaid, "userId", "M001");
        call("/pay/notify", "out_trade_no", unpaid);
        refused("该交易已支付", "/pay/notify", "out_trade_no", unpaid);
        // Saving spent coupon c, so pricing with it again is refused, and another owner cannot use
        // it at all.
        refused("该优惠券已使用", "/api/v1_order/total_money", "userId", owner, "carType", "轿车车型", "couponId", c);
        refused("该优惠券不属于您", "/api/v1_order/total_money", "userId", other, "carType", "轿车车型", "couponId", c);
        // Cancel sets status 5 and a second cancel is refused. Afterwards c prices to 0 again, so
        // cancelling gives the coupon back.
        call("/api/v1_order/cancel", "orderId", unpaid);
        assertEquals("5", order(unpaid).getString("status"));
        refused("订单已取消", "/api/v1_order/cancel", "orderId", unpaid);
        assertEquals(0.0, call("/api/v1_order/total_money", "userId", owner, "carType", "轿车车型", "couponId", c)
                .getJSONObject("data").getDoubleValue("totalMoney"), 0);
    }

    @Test
    public void withdrawalNeedsCardAtLeast100AndBalance() {
        // The same request is reused: refused before a bank card is bound, accepted after.
        String[] ask = {"userId", "M001", "type", "0", "money", "100"};
        refused("请先绑定银行卡", "/api/v1_user/withdraw", ask);
        call("/api/v1_user/mechanic_card", "mechanicId", "M001", "bankName", "工商银行", "bankCard", "6222020000000000",
                "bankReservedName", "张师傅", "bankReservedPhone", TestBackend.TECH_PHONE);
        // 99.99 is below the 100 minimum, and 500.01 is above the balance, so M001 holds 500.
        // Taking 100 leaves lastMoney at 400.
        refused("提现金额必须大于100元", "/api/v1_user/withdraw", "userId", "M001", "type", "0", "money", "99.99");
        refused("提现金额超过可提现余额", "/api/v1_user/withdraw", "userId", "M001", "type", "0", "money", "500.01");
        call("/api/v1_user/withdraw", ask);
        assertEquals(400.0, call("/api/v1_user/mechanic_server_money", "userId", "M001").getJSONObject("maps")
                .getDoubleValue("lastMoney"), 0);
    }

    @Test
    public void smsCodeAndRegistrationRefusals() {
        String phone = "13900000035";
        refused("该手机号已注册", "/api/v1_oauth/getSmsCode", "phone", TestBackend.TECH_PHONE, "type", "1");
        refused("该手机号未注册", "/api/v1_oauth/getSmsCode", "phone", phone, "type", "2");
        call("/api/v1_oauth/getSmsCode", "phone", phone, "type", "1");
        String code = server.smsCode(phone, 1);
        // Picks a code sure to differ from the issued one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        refused("验证码错误或已过期", "/api/v1_oauth/usable", "phone", phone, "smsCode", wrong);
        // Registration needs a passed usable check first. A code works only once, so reusing it is
        // refused.
        refused("请先验证手机号", "/api/v1_oauth/register", "phone", phone, "password", PASSWORD, "rePassword", PASSWORD);
        call("/api/v1_oauth/usable", "phone", phone, "smsCode", code);
        refused("验证码错误或已过期", "/api/v1_oauth/usable", "phone", phone, "smsCode", code);
        call("/api/v1_oauth/register", "phone", phone, "password", PASSWORD, "rePassword", PASSWORD);
        // Once the phone is registered, a type 1 code request is refused, and a wrong password
        // fails login.
        refused("该手机号已注册", "/api/v1_oauth/getSmsCode", "phone", phone, "type", "1");
        refused("手机号或密码错误", "/api/v1_oauth/login", "phone", phone, "password", "654321");
    }
}
