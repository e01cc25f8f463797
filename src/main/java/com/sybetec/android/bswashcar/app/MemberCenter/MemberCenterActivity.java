/*
 * Lets a logged-in user pick a membership plan and pay for it with Alipay or WeChat Pay. initView
 * sets up a three-column grid and calls getData, which fetches MEMBER_DATA and stores the plans,
 * discount, agreement text and membership state; the grid highlights the plan at index. The commit
 * button opens a pay-way selector, and getPayMessage then posts the chosen plan to MEMBER_PAY. The
 * reply goes either to the Alipay SDK on a worker thread, whose result returns through mHandler,
 * or to the WeChat SDK, whose success arrives as a "wxPaySuccess" message in oberserMsg. Either
 * success opens MemberSuccessActivity and calls getData again.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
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
import com.sybetec.android.bswashcar.utils.Constants;
import com.sybetec.android.bswashcar.utils.FileUtil;
import com.sybetec.android.bswashcar.utils.FullyGridLayoutManager;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.OnSelectBack;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.Map;

@ContentView(R.layout.activity_member_center)
public class MemberCenterActivity extends AsukaActivity implements UITableViewDelegate {

    @ViewInject(R.id.discount)
    private TextView discount;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.state)
    private TextView state;

    /**
     * Position of the highlighted plan, starting at the first one. getPayMessage sends that plan's
     * vipId. It is kept when getData reloads the list.
     */
    private int index = 0;
    /**
     * Plans from the last MEMBER_DATA response. It is null until that response arrives, and
     * onCommit, getPayMessage and onBindData read it.
     */
    private JSONArray array;
    /**
     * Agreement HTML from protocol.content in the MEMBER_DATA response. Until that response
     * arrives it is null, and onRules passes that null to MemberBuyRulesActivity.
     */
    private String rules;

    @Override
    protected void initView() {
        // Three plans per row. The delegate set next supplies cells through getItemViewHolder and
        // onBindData.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);

        getData();
    }

    /**
     * Fetches the plans and membership state for the stored user. With no stored user, or no
     * loginUser inside it, no request is sent and the screen keeps its initial views.
     */
    private void getData() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        if(user != null) {
            JSONObject loginUser = user.getJSONObject("loginUser");
            if(loginUser != null) {
                String userId = loginUser.getString("userId");
                EGRequestParams para = new EGRequestParams();
                para.addBodyParameter("userId", userId);
                HttpHelper.get(this, UrlConfig.MEMBER_DATA, para, new HttpHelper.Ok(){

                    @Override
                    public void success(String response) {
                        JSONObject object = JSON.parseObject(response);

                        JSONObject vips = object.getJSONObject("vips");
                        // The plan list is nested as vips.vips. Setting it as the data source
                        // redraws the grid, with the plan at index highlighted.
                        array = vips.getJSONArray("vips");
                        recyclerView.setDataSource(array);
                        // Wraps the server discount in the label, so a discount of "9" shows
                        // "(享受9折)".
                        discount.setText("(享受"+vips.getString("discount")+"折)");

                        JSONObject protocol = object.getJSONObject("protocol");
                        rules = protocol.getString("content");

                        JSONObject isVip = object.getJSONObject("isVip");
                        // With vipStatus 1, end 0 shows the expired-and-renew text, end 1 with day
                        // 0 shows the ending-soon text with endTime, and end 1 with any other day
                        // shows the plain valid-until text. Any other end value leaves state
                        // unchanged. Any vipStatus other than 1 shows the not-a-member text.
                        int vipStatus = isVip.getIntValue("vipStatus");
                        if(vipStatus == 1) {
                            int end = isVip.getIntValue("end");
                            int day = isVip.getIntValue("day");
                            String endTime = isVip.getString("endTime");

                            if(end == 0) {
                                state.setText("会员已到期，请及时续费");
                            }else if(end == 1) {
                                if(day == 0) {
                                    state.setText("会员即将到期，有效期至"+endTime);
                                }else {
                                    state.setText("会员有效期至："+endTime);
                                }
                            }
                        }else {
                            state.setText("未开通会员");
                        }
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String tag, JSONObject object) {
        // Only the "wxPaySuccess" type is acted on. It takes the same steps as the Alipay 9000
        // branch in mHandler: open the success screen and reload the membership state.
        String type = object.getString("type");
        if("wxPaySuccess".equals(type)) {
            startActivity(MemberSuccessActivity.class, "会员开通");
            getData();
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params on the item's XML root are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_member, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        JSONObject object = (JSONObject) array.get(position);

        holder.name.setText(object.getString("vipTitle"));
        holder.money.setText(object.getString("money"));

        // The selected plan gets the red-stroke background and #FF4676 text. Every other cell gets
        // the gray-stroke background and #333333 text, which also resets recycled cells.
        if(index == position) {
            holder.ll.setBackgroundResource(R.drawable.rect_red_stroke_bg);

            holder.name.setTextColor(Color.parseColor("#FF4676"));
            holder.money_icon.setTextColor(Color.parseColor("#FF4676"));
            holder.money.setTextColor(Color.parseColor("#FF4676"));
        }else {
            holder.ll.setBackgroundResource(R.drawable.rect_gray_stroke_bg);

            holder.name.setTextColor(Color.parseColor("#333333"));
            holder.money_icon.setTextColor(Color.parseColor("#333333"));
            holder.money.setTextColor(Color.parseColor("#333333"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a different plan moves the selection and resets the same data source to
                // redraw every cell, so the old cell loses its highlight. Tapping the plan that is
                // already selected does nothing.
                if(index != position) {
                    index = position;
                    recyclerView.setDataSource(array);
                }
            }
        });
    }

    /**
     * Holds a plan cell's border container, title, currency mark and price views. Taps are handled
     * by the listener set in onBindData; this holder's onClick does nothing, and onLongClick
     * returns false so it does not consume the long press.
     */
    private class ViewHolder extends BaseViewHolder {
        LinearLayout ll;
        TextView name;
        TextView money_icon;
        TextView money;

        public ViewHolder(View itemView) {
            super(itemView);

            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            name = (TextView) itemView.findViewById(R.id.name);
            money_icon = (TextView) itemView.findViewById(R.id.money_icon);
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

    @Event({R.id.commit})
    private void onCommit(View view) {
        // The selector's payWay 1 maps to server payType 0 (Alipay) and 2 maps to payType 1
        // (WeChat). Other values start no payment. Until the plans have loaded there is nothing to
        // buy.
        if (array == null) {
            return;
        }
        // The payment request is only sent after the user picks a way in the selector, which
        // reports it through OnSelectBack.
        FileUtil.selectPayWay(this, new OnSelectBack() {
            @Override
            public void onSelect(int payWay) {
                switch (payWay) {
                    case 1:
                        getPayMessage(0);
                        break;
                    case 2:
                        getPayMessage(1);
                        break;
                }
            }
        });
    }

    /**
     * Requests an order for the plan at index, using the same stored loginUser.userId as getData.
     * For payType 0 the Alipay order string is taken from dataStr. For payType 1 the whole
     * response goes to wxPay, which reads the WeChat fields from its top level.
     */
    private void getPayMessage(final int payType) {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("payType", payType + "");
        para.addBodyParameter("vipId", ((JSONObject)array.get(index)).getString("vipId"));
        HttpHelper.post(this, UrlConfig.MEMBER_PAY, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                String dataStr = object.getString("dataStr");

                if(payType == 0) alipay(dataStr);
                else if(payType == 1) wxPay(response);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * The payV2 call waits for the Alipay flow to finish, so it runs on a new thread. Its result
     * map is posted to mHandler, which handles it on the main thread where views can be updated.
     */
    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberCenterActivity.this);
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
     * Builds a WeChat pay request from the server's partnerid, prepayid, noncestr, timestamp and
     * sign fields, with the fixed packageValue "Sign=WXPay". The app registers Constants.APP_ID
     * before sending. No result is read here; success is expected back as a "wxPaySuccess" message
     * in oberserMsg.
     */
    private void wxPay(String orderInfo) {
        JSONObject object = JSON.parseObject(orderInfo);

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        msgApi.registerApp(Constants.APP_ID);

        PayReq request = new PayReq();
        request.appId = Constants.APP_ID;
        request.partnerId = object.getString("partnerid");
        request.prepayId= object.getString("prepayid");
        request.packageValue = "Sign=WXPay";
        request.nonceStr= object.getString("noncestr");
        request.timeStamp= object.getString("timestamp");
        request.sign= object.getString("sign");
        msgApi.sendReq(request);
    }

    /**
     * What codes for mHandler: SDK_PAY_FLAG carries an Alipay payV2 result map, and SDK_AUTH_FLAG
     * carries an authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.e(getString(R.string.pay_success) + payResult);

                        // On success it opens the success screen and reloads the membership state,
                        // as oberserMsg does for WeChat. Any other status is only logged.
                        startActivity(MemberSuccessActivity.class, "会员开通");
                        getData();
                    } else {
                        LogUtil.e(getString(R.string.pay_failed) + payResult);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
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
        };
    };

    @Event({R.id.rules})
    private void onRules(View view) {
        // Passes the agreement HTML under "contents", the key MemberBuyRulesActivity reads,
        // together with the label "购买会员协议".
        Bundle bundle = new Bundle();
        bundle.putString("contents", rules);
        startActivity(MemberBuyRulesActivity.class, "购买会员协议", bundle);
    }
}
