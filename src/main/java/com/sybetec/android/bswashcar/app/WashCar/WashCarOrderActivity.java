/*
 * Shows a car-wash order summary, keeps its price in step with the server, and takes the user
 * through saving and paying the order within a ten-minute countdown. initView reads the car type,
 * chosen services and location from the launching intent, fills the service list, starts the
 * timer, and asks the server for the referral balance and the total price. The referral switch and
 * the coupon picker each send a fresh total request. onSave posts the order, then either finishes
 * at once for a zero total or offers a payment choice: Alipay runs on a background thread and
 * reports back through mHandler, while WeChat success arrives in oberserMsg. Every success path
 * returns orderId with RESULT_OK, cancels the timer and finishes.
 */
package com.sybetec.android.bswashcar.app.WashCar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Alipay.AuthResult;
import com.sybetec.android.bswashcar.app.Alipay.PayResult;
import com.sybetec.android.bswashcar.app.Coupon.UI.SelectCouponActivity;
import com.sybetec.android.bswashcar.utils.Constants;
import com.sybetec.android.bswashcar.utils.FileUtil;
import com.sybetec.android.bswashcar.utils.FullyLinearLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.OnSelectBack;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.Map;

@ContentView(R.layout.activity_wash_car_order)
public class WashCarOrderActivity extends AsukaActivity implements UITableViewDelegate {
    /**
     * Car type from the intent extras; it is sent with the total, save and coupon requests.
     */
    private String carType;
    private String serveMoney;
    /**
     * Chosen add-on services from the "car_service" extra; each entry supplies incrementType and
     * incrementMoney, and the array is also the list's data source.
     */
    private JSONArray array;
    /**
     * Countdown length in milliseconds, set in initTime.
     */
    private long num;
    /**
     * Last total returned by the server; a value of zero lets onSave skip payment entirely.
     */
    private float totalMoney;
    /**
     * Referral balance from the server, assigned only when it is positive and otherwise left at 0.
     */
    private float recommMoney;
    /**
     * Referral amount sent as extensionMoney while the switch is on, capped at totalMoney when the
     * switch is turned on.
     */
    private float zkMoney = 0;
    private String lat, lng, address;
    /**
     * Coupon list position handed to SelectCouponActivity and read back from its result; it stays
     * -1 until a coupon is picked.
     */
    private int selectPosition = -1;
    /**
     * Raw balance from the referral response, used only to decide whether the switch is enabled.
     */
    private float extensionMoney;
    /**
     * Set from the save response and read by every payment-success path, so those paths only make
     * sense after onSave succeeds.
     */
    private String orderId;
    /**
     * Entries from the "servers" extra; only their pointId values are used, to build the coupon
     * filter.
     */
    private JSONArray servers;
    /**
     * Discount string from the referral response; empty means no discount, which also drives the
     * vipDiscount flag in onSave.
     */
    private String discountMoney;
    /**
     * Taken from the total response and echoed unchanged to the save request.
     */
    private String discountedPrice;
    /**
     * Coupon id from the picker's "couponUserId" result; requests omit it while it is empty.
     */
    private String couponId;

    @ViewInject(R.id.car_type)
    private TextView car_type;
    @ViewInject(R.id.service_money)
    private TextView service_money;
    @ViewInject(R.id.service_recyclerView)
    private RecyclerView service_recyclerView;
    @ViewInject(R.id.sw)
    private Switch sw;
    @ViewInject(R.id.recomm_money)
    private TextView recomm_money;
    @ViewInject(R.id.zhekou)
    private TextView zhekou;
    @ViewInject(R.id.total_money)
    private TextView total_money;
    @ViewInject(R.id.coupon)
    private TextView coupon;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.ll_coupon)
    private LinearLayout ll_coupon;

    /**
     * initData must run before initService, because it fills array, which initService sets as the
     * list's data source.
     */
    @Override
    protected void initView() {
        initData();
        initTime();
        initService();

    }

    /**
     * Reads the extras, shows the car type with its base price, sums the add-on prices, then
     * starts both price requests.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carType = bundle.getString("carType");
            serveMoney = bundle.getString("serveMoney");
            array = JSON.parseArray(bundle.getString("car_service"));
            servers = JSON.parseArray(bundle.getString("servers"));
            lat = bundle.getString("lat");
            lng = bundle.getString("lng");
            address = bundle.getString("address");
            car_type.setText(carType + "(￥" + serveMoney + ")");
            // Sums incrementMoney over all services; for example 10 and 15.5 give 25.5, shown as
            // "25.5元".
            float totalPrice = 0;
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                totalPrice += object.getFloatValue("incrementMoney");
            }
            service_money.setText(totalPrice + "元");
        }
        // Both requests are asynchronous; their responses fill the referral, discount and total
        // views later.
        getRecommMoney();
        getTotalMoney();
    }

    /**
     * Fetches the user's referral balance and discount without a progress dialog; the switch is
     * enabled only when the balance is above zero.
     */
    private void getRecommMoney() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        HttpHelper.getNoProgress(this, UrlConfig.USER_RECOMM_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                extensionMoney = object.getFloatValue("money");
                if (extensionMoney > 0) {
                    sw.setEnabled(true);
                    recommMoney = object.getFloat("money");
                    recomm_money.setText("￥" + object.getString("money"));
                }
                // An empty discount shows the no-discount text; otherwise the value is shown with
                // the discount suffix, e.g. "8" becomes "8折".
                discountMoney = object.getString("discount");
                if (StringUtils.isEmpty(discountMoney))
                    zhekou.setText("无折扣");
                else {
                    zhekou.setText(discountMoney + "折");
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Joins each server's pointId with commas, so ids 3 and 7 give "3,7"; an empty servers array
     * gives an empty string.
     */
    private String getPointIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < servers.size(); i++) {
            JSONObject object = (JSONObject) servers.get(i);
            if (StringUtils.isEmpty(sb.toString())) {
                sb.append(object.getString("pointId"));
            } else {
                sb.append("," + object.getString("pointId"));
            }
        }
        return sb.toString();
    }

    CountDownTimer timer;

    /**
     * Counts down 10 * 60 * 1000 = 600000 ms with one tick per second; on finish it warns and
     * closes the screen without setting a result.
     */
    private void initTime() {
        num = 10 * 60 * 1000;
        timer = new CountDownTimer(num, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into zero-padded minutes and seconds; 125000 ms gives
                // min 2 and sec 5, shown as "02:05".
                long min = millisUntilFinished / 1000 / 60;
                long sec = millisUntilFinished / 1000 % 60;
                String strMin;
                String strSec;
                if (min < 10) {
                    strMin = "0" + min;
                } else {
                    strMin = min + "";
                }
                if (sec < 10) {
                    strSec = "0" + sec;
                } else {
                    strSec = sec + "";
                }
                time.setText("支付剩余时间：" + strMin + ":" + strSec);
            }

            @Override
            public void onFinish() {
                showWarning("支付超时");
                finish();
            }
        }.start();
    }

    /**
     * FullyLinearLayoutManager is set before the delegate and data so that rows are laid out as
     * soon as data arrives.
     */
    private void initService() {
        service_recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(this));
        service_recyclerView.setDelegate(this);
        service_recyclerView.setDataSource(array);
    }

    @Override
    protected void initEvent() {
        // Turning the switch on caps the referral amount at the current total; a balance of 30
        // against a total of 20 shows ￥20.0 and sets zkMoney to 20. The cap uses the total from
        // before the new request sent below.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zkMoney = recommMoney;
                    if (recommMoney > totalMoney) {
                        recomm_money.setText("￥" + totalMoney);
                        zkMoney = totalMoney;
                    }
                } else {
                    // Turning it off restores the full balance text, and zkMoney goes back to the
                    // full balance even though onSave then sends an empty extensionMoney.
                    recomm_money.setText("￥" + recommMoney);
                    zkMoney = recommMoney;
                }
                // Asks again for the total, now with the switch's type flag.
                getTotalMoney();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {
        String msgtType = object.getString("type");
        if ("wxPaySuccess".equals(msgtType)) {
            LogUtil.e("微信支付成功");
            showSuccess("支付成功，等待附近的技师接单");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("type", "pay");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            timer.cancel();
            finish();
        }
    }

    /**
     * Asks the server for the order total using the car type, the joined service types, the
     * referral flag ("1" when the switch is on, "0" when off) and the coupon when one is set.
     */
    private void getTotalMoney() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        para.addBodyParameter("carType", carType);
        para.addBodyParameter("incrementType", getSeriviceId());
        para.addBodyParameter("type", sw.isChecked() ? "1" : "0");
        if (!StringUtils.isEmpty(couponId)) {
            para.addBodyParameter("couponId", couponId);
        }
        HttpHelper.get(this, UrlConfig.WASH_CAR_TOTAL_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject data = object.getJSONObject("data");
                // data.totalMoney replaces the stored total, which onSave and the referral cap
                // both depend on.
                totalMoney = data.getFloatValue("totalMoney");
                total_money.setText("￥" + totalMoney);
                discountedPrice = data.getString("discountedPrice");

            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Joins each service's incrementType with commas in list order; two services give "x,y", and
     * no services give an empty string.
     */
    private String getSeriviceId() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = (JSONObject) array.get(i);
            if (StringUtils.isEmpty(sb.toString())) {
                sb.append(object.getString("incrementType"));
            } else {
                sb.append("," + object.getString("incrementType"));
            }
        }
        return sb.toString();
    }

    /**
     * Opens the coupon picker, passing the point ids, the car type and the previous
     * selectPosition; the choice comes back in onActivityResult.
     */
    @Event({R.id.ll_coupon})
    private void onCoupon(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("pointIds", getPointIds());
        bundle.putString("carType", carType);
        bundle.putInt("selectPosition", selectPosition);
        startActivityForResult(SelectCouponActivity.class, "卡券", bundle);
    }

    /**
     * Posts the order with the current prices, flags and location.
     */
    @Event({R.id.save})
    private void onSave(View view) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser().getJSONObject("loginUser").getString("userId"));
        para.addBodyParameter("carType", carType);
        para.addBodyParameter("incrementType", getSeriviceId());
        if (!StringUtils.isEmpty(couponId)) {
            para.addBodyParameter("couponId", couponId);
        }
        // The referral amount is sent only while the switch is on; otherwise the field is sent
        // empty.
        if (sw.isChecked()) {
            para.addBodyParameter("extensionMoney", zkMoney + "");
        } else {
            para.addBodyParameter("extensionMoney", "");
        }
        // vipDiscount is "1" whenever a discount string is present, and the discount value itself
        // is then added as well.
        para.addBodyParameter("vipDiscount", StringUtils.isEmpty(discountMoney) ? "0" : "1");
        para.addBodyParameter("totalMoney", totalMoney + "");
        para.addBodyParameter("userAddress", address);
        para.addBodyParameter("latitude", lat);
        para.addBodyParameter("longitude", lng);
        para.addBodyParameter("discountedPrice", discountedPrice);
        if (!StringUtils.isEmpty(discountMoney))
            para.addBodyParameter("discountMoney", discountMoney);
        HttpHelper.post(this, UrlConfig.SAVE_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                orderId = object.getString("orderId");
                // A zero total needs no payment, so the result is returned at once with the new
                // orderId.
                if (totalMoney == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putString("type", "pay");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    timer.cancel();
                    finish();
                } else {
                    payWay(orderId);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Maps the payment dialog's choice to the server's payType: selection 1 gives 0 (Alipay) and 2
     * gives 1 (WeChat); any other value does nothing.
     */
    private void payWay(final String orderId) {
        FileUtil.selectPayWay(this, new OnSelectBack() {
            @Override
            public void onSelect(int selected) {
                switch (selected) {
                    case 1:
                        pay(orderId, 0);
                        break;
                    case 2:
                        pay(orderId, 1);
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to prepare payment for the order. Alipay receives only the dataStr field,
     * while WeChat receives the whole response because wxPay reads its fields from the top level.
     */
    private void pay(String orderId, final int type) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("orderId", orderId);
        para.addBodyParameter("payType", type + "");
        HttpHelper.post(this, UrlConfig.PAY_ORDER, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                String dataStr = object.getString("dataStr");
                if (type == 0) {
                    alipay(dataStr);
                } else if (type == 1) {
                    wxPay(response);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Builds a WeChat PayReq from the server's partnerid, prepayid, noncestr, timestamp and sign
     * fields, with the fixed package value the SDK expects. The send returns immediately, and
     * success is handled in oberserMsg.
     */
    private void wxPay(String orderInfo) {
        JSONObject payInfo = JSON.parseObject(orderInfo);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        final PayReq request = new PayReq();
        request.appId = Constants.APP_ID;
        request.partnerId = payInfo.getString("partnerid");
        request.prepayId = payInfo.getString("prepayid");
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payInfo.getString("noncestr");
        request.timeStamp = payInfo.getString("timestamp");
        request.sign = payInfo.getString("sign");
        api.sendReq(request);
    }

    /**
     * PayTask.payV2 blocks until the user finishes, so it runs on a new thread. Its result map is
     * posted to mHandler with SDK_PAY_FLAG so that handling happens on the main thread.
     */
    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WashCarOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Inflates each service row without a parent; the holder looks up the name and money views
     * once.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_order_service, null);
        return new ViewHolder(view);
    }

    /**
     * Each row shows the service's incrementType and its incrementMoney string, taken from array
     * at the same position.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("incrementType"));
        holder.money.setText(object.getString("incrementMoney"));
    }

    /**
     * Holds one row's two text views; clicks and long clicks do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView name, money;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            money = (TextView) itemView.findViewById(R.id.money);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Any RESULT_OK with extras is treated as a coupon choice, whatever the requestCode. It stores
     * the coupon id, name and position, then asks again for the total.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                couponId = bundle.getString("couponUserId");
                String couponName = bundle.getString("couponName");
                selectPosition = bundle.getInt("selectPosition");
                coupon.setText(couponName);

                getTotalMoney();
            }
        }
    }

    /**
     * Cancels the countdown so that onFinish cannot show its warning or call finish after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Message code used by alipay when posting the payment result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Created as a field on the main thread, so handleMessage runs there and may update views and
     * finish the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.e(getString(R.string.pay_success) + payResult);
                        showSuccess("支付成功，等待附近的技师接单");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putString("type", "pay");
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        timer.cancel();
                        finish();
                    } else {
                        LogUtil.e(getString(R.string.pay_failed) + payResult);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        LogUtil.e(getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        LogUtil.e(getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
