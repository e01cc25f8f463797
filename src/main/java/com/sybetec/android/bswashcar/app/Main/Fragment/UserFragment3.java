/*
 * Shows the signed-in user's profile page. On every resume it reads the cached login record from
 * PreferencesUtil and shows either the unverified panel or the verified panel. The verified panel
 * is filled by three independent HTTP requests: profile, coupon count and balance. The profile
 * response also stores carNum, carColor and recommCode in fields, which click handlers later pass
 * in a Bundle to the vehicle and promotion screens. Logout asks for confirmation, posts to the
 * server, resets the push alias, and only then clears the stored login and opens the login screen.
 */
package com.sybetec.android.bswashcar.app.Main.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Auth.UI.AuthActivity;
import com.sybetec.android.bswashcar.app.Auth.UI.ModifyCarActivity;
import com.sybetec.android.bswashcar.app.Coupon.UI.CouponActivity;
import com.sybetec.android.bswashcar.app.Extension.MyExtensionActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberAdvertisementActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberCenterActivity;
import com.sybetec.android.bswashcar.app.Order.UI.OrderListActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.AboutMeActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.ContactUsActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.Set;

@ContentView(R.layout.fragment3_user)
public class UserFragment3 extends AsukaFragment {

    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.idcard)
    private TextView idcard;
    @ViewInject(R.id.code)
    private TextView code;
    @ViewInject(R.id.type)
    private TextView type;
    @ViewInject(R.id.car_num)
    private TextView car_num;
    @ViewInject(R.id.car_color)
    private TextView car_color;
    @ViewInject(R.id.rl_auth)
    private RelativeLayout rl_auth;
    @ViewInject(R.id.unauth)
    private RelativeLayout unauth;
    @ViewInject(R.id.user_account)
    private TextView user_account;
    @ViewInject(R.id.vip_state)
    private TextView vip_state;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    @ViewInject(R.id.money)
    private TextView money;

    /**
     * Set only by a successful profile response. Until then, and always for an unverified user, it
     * stays null and is forwarded as a null extra.
     */
    private String carNum;
    private String carColor;
    /**
     * Set by the profile response and sent by onAdvertisement; it is null if that request has not
     * succeeded yet.
     */
    private String recommCode;

    @Override
    protected void initView(View mainView) {
    }

    /**
     * Loading here rather than in initView refreshes the page each time it returns to the
     * foreground, for example after editing the car or completing verification.
     */
    @Override
    public void onResume() {
        super.onResume();
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        int realNameStatus = user.getIntValue("realNameStatus");
        // getIntValue yields 0 for a missing key, so a record without realNameStatus also shows
        // the unverified panel; any nonzero value counts as verified.
        if (realNameStatus == 0) {
            // 未认证
            unauth.setVisibility(View.VISIBLE);
            user_account.setText("账号：" + user.getString("phone"));
            rl_auth.setVisibility(View.GONE);
        } else {
            unauth.setVisibility(View.GONE);
            rl_auth.setVisibility(View.VISIBLE);
            // The three requests are issued back to back with no ordering between replies; each
            // success callback writes only its own views, so they may finish in any order.
            initUserData();
            initCoupon();
            initMoney();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String mag, JSONObject data) {

    }

    @Event(R.id.right_txt_btn)
    private void toAuth(View view) {
        startActivity(AuthActivity.class, "实名认证");
    }

    /**
     * Fetches the full profile by the cached userId and fills the verified panel; the cached
     * record supplies only the id.
     */
    private void initUserData() {
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getString("userId"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_USER_MESSAGE, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject objectUser = object.getJSONObject("user");
                name.setText("Hi," + objectUser.getString("userName"));
                account.setText("账号：" + objectUser.getString("phone"));
                idcard.setText("身份证：" + showidcard(objectUser.getString("userIdCard")));
                code.setText("推广码：" + objectUser.getString("recommCode"));
                // An empty or missing plate shows a prompt in place of the value, while the field
                // keeps the raw string for the edit screen.
                carNum = objectUser.getString("userCarNum");
                car_num.setText("车牌号：" + (StringUtils.isEmpty(carNum) ? "请添加车牌号" : carNum));
                carColor = objectUser.getString("carColor");
                car_color.setText("车身颜色：" + (StringUtils.isEmpty(carColor) ? "请添加车身颜色" : carColor));
                int vipStatus = objectUser.getIntValue("vipStatus");
                // The isVip fields are used only when vipStatus is not 0.
                JSONObject vipObject = object.getJSONObject("isVip");
                // vipStatus 0 marks a non-member; any other value is treated as a member and reads
                // the expiry from isVip.
                if (vipStatus == 0) {
                    type.setText("普通用户");
                    vip_state.setText("未开通");
                } else {
                    type.setText("会员用户");
                    int end = vipObject.getIntValue("end");
                    // end 0 shows the expired notice; any other value shows endTime as the
                    // valid-until date.
                    if (end == 0) {
                        vip_state.setText("会员已到期，请及时续费");
                    } else {
                        vip_state.setText("有效期至" + vipObject.getString("endTime"));
                    }
                }
                // This is the same value shown in the code label above, kept so the QR screen can
                // receive it.
                recommCode = objectUser.getString("recommCode");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Masks only 15- or 18-character strings by keeping the first six and last four characters
     * around eight asterisks. An 18-character ID keeps its length of 18, but a 15-character one
     * grows to 18 (6 + 8 + 4). Any other length is returned unchanged.
     */
    private String showidcard(String idcard) {
        if (idcard.length() != 15 && idcard.length() != 18) {
            return idcard;
        }
        return idcard.substring(0, 6) + "********" + idcard.substring(idcard.length() - 4);
    }


    /**
     * Requests the user's coupons with status "0" and uses only the size of the returned list.
     */
    private void initCoupon() {
        final JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getString("userId"));
        para.addBodyParameter("status", "0");
        HttpHelper.getNoProgress((AsukaActivity) getActivity(), UrlConfig.COUPONS, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONArray array = object.getJSONArray("coupons");
                // A list of 3 coupons, for example, displays "3张".
                coupon_num.setText(array.size() + "张");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * loginType is read from the top level of the stored record, not from loginUser, and is sent
     * alongside the userId.
     */
    private void initMoney() {
        final JSONObject jsonObject = PreferencesUtil.getInstatnce(getActivity()).getUser();
        JSONObject user = jsonObject.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getString("userId"));
        para.addBodyParameter("loginType", jsonObject.getString("loginType"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_MONEY, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject map = object.getJSONObject("map");
                // The server's money string is shown as is, followed by the yuan suffix, with no
                // number formatting.
                money.setText(map.getString("money") + "元");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * This row and user_center open the same member center screen.
     */
    @Event(R.id.user_vip)
    private void onMemberCenter(View view) {
        startActivity(MemberCenterActivity.class, "会员中心");
    }

    @Event(R.id.user_recommend_code)
    private void onExtension(View view) {
        startActivity(MyExtensionActivity.class, "我的推广");
    }

    /**
     * Passes the referral code so the advertisement screen can render it.
     */
    @Event(R.id.user_qr_code)
    private void onAdvertisement(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("recommCode", recommCode);
        startActivity(MemberAdvertisementActivity.class, "推广码", bundle);
    }

    @Event(R.id.user_order)
    private void onOrder(View view) {
        startActivity(OrderListActivity.class, "订单记录");
    }

    /**
     * This and user_coupon both open the coupon list.
     */
    @Event(R.id.left)
    private void onCoupon(View view) {
        startActivity(CouponActivity.class, "我的卡券");
    }

    @Event(R.id.about_us)
    private void contactUs(View view) {
        startActivity(ContactUsActivity.class, "联系我们");
    }

    @Event(R.id.user_center)
    private void onVip(View view) {
        startActivity(MemberCenterActivity.class, "会员中心");
    }

    @Event(R.id.user_coupon)
    private void onMyCoupon(View view) {
        startActivity(CouponActivity.class, "我的卡券");
    }

    /**
     * The balance row opens the promotion screen, the same target as user_recommend_code.
     */
    @Event(R.id.user_money)
    private void onMoney(View view) {
        startActivity(MyExtensionActivity.class, "我的推广");
    }

    /**
     * Builds the confirmation body as a centered 12sp black TextView in code. Only the right
     * button leads to logout().
     */
    @Event(R.id.user_logout)
    private void onLogout(View view) {
        CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setLeftButton("取消");
        dialog.setRightButton("确定");
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12f);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setText("是否退出登录");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        dialog.addContentView(tv);
        dialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {
                // Cancel returns without sending any request.
                return;
            }

            @Override
            public void onRightClick() {
                logout();
            }
        });
        dialog.show();
    }

    /**
     * The server logout must succeed before any local cleanup starts; if the post fails, the
     * stored login stays and the user remains on this page.
     */
    private void logout() {
        final JSONObject jsonObject = PreferencesUtil.getInstatnce(getActivity()).getUser();
        JSONObject user = jsonObject.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", user.getString("userId"));
        para.addBodyParameter("loginType", jsonObject.getString("loginType"));
        HttpHelper.post((AsukaActivity) getActivity(), UrlConfig.LOGOUT, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Notifications already shown for this account are removed before the alias
                // change.
                JPushInterface.clearAllNotifications(getActivity());
                // Setting an empty alias detaches this device from the user's pushes. It runs
                // before push stops, which would ignore it. The login screen opens only when this
                // callback fires.
                JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        // Push stops, the stored login is cleared, and the host activity is
                        // finished before LoginActivity opens, so Back cannot return to this page
                        // with a cleared user record.
                        JPushInterface.stopPush(getActivity());
                        PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
                        getActivity().finish();
                        startActivity(LoginActivity.class, "登录");
                    }
                });
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * The plate row and the colour row both open ModifyCarActivity with the current plate and
     * colour, which may be null before the profile loads.
     */
    @Event(R.id.car_status)
    private void onCarNum(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("carNum", carNum);
        bundle.putString("carColor", carColor);
        startActivity(ModifyCarActivity.class, "车辆信息", bundle);
    }

    @Event(R.id.driver_car_color)
    private void onCarColor(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("carNum", carNum);
        bundle.putString("carColor", carColor);
        startActivity(ModifyCarActivity.class, "车辆信息", bundle);
    }

    @Event(R.id.about_me)
    private void onAboutMe(View view) {
        // Opens the static about screen; no data is passed.
        startActivity(AboutMeActivity.class, "关于我们");
    }
}
