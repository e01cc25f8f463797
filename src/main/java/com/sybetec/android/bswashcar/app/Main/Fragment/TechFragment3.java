/*
 * Account page fragment bound through annotations: @ContentView supplies the layout, @ViewInject
 * fills the fields and @Event routes clicks to the private handlers. Each onResume reads the
 * stored loginType and loads the account summary from one of two endpoints. The response fills the
 * text views and caches pointId and recommCode for later clicks. Click handlers open related
 * screens, some choosing their target by loginType. Logout goes from a confirmation dialog to a
 * server call, then clears push state and the stored user before returning to login.
 */
package com.sybetec.android.bswashcar.app.Main.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Card.MyCardActivity;
import com.sybetec.android.bswashcar.app.Extension.MyExtensionActivity;
import com.sybetec.android.bswashcar.app.MemberCenter.MemberAdvertisementActivity;
import com.sybetec.android.bswashcar.app.Money.MyMoneyActivity;
import com.sybetec.android.bswashcar.app.Order.UI.TechOrderListActivity;
import com.sybetec.android.bswashcar.app.Ticket.TicketListActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.AboutMeActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.ContactUsActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.LoginActivity;
import com.sybetec.android.bswashcar.dialog.CustomAlertDialog;
import com.sybetec.android.bswashcar.dialog.OnNewClickListener;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.Set;

@ContentView(R.layout.fragment3_tech)
public class TechFragment3 extends AsukaFragment {


    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.current_money)
    private TextView current_money;
    @ViewInject(R.id.service_count)
    private TextView service_count;
    @ViewInject(R.id.name1)
    private TextView name1;
    /**
     * Recommendation code from the last profile response; null until that response arrives, and
     * passed to the promotion-code screen.
     */
    private String code;
    /**
     * Service point id from the last profile response, passed to the order or ticket list opened
     * by onFinishService.
     */
    private String pointId;

    @Override
    protected void initView(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume: type 2 and type 3 each use their own endpoint, and any other
        // type loads nothing.
        int type = PreferencesUtil.getInstatnce(getActivity()).getUser().getIntValue("loginType");
        if (type == 2) {
            initTechData();
        } else if (type == 3) {
            name1.setText("卡券发放");
            initServiceData();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject response) {

    }


    /**
     * Fetches the profile for type 2 from GET_TECH_MESSAGE, reading the "mechanic" object and
     * prefixing the address with a label.
     */
    private void initTechData() {
        JSONObject loginUser = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_TECH_MESSAGE, para,
                new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {
                        JSONObject object = JSON.parseObject(response);
                        JSONObject mechanic = object.getJSONObject("mechanic");
                        name.setText("Hi," + mechanic.getString("userName"));
                        account.setText("账号：" + mechanic.getString("phone"));
                        address.setText("所属服务点：" + mechanic.getString("pointName"));
                        // fastjson getIntValue yields 0 for a missing orderNum, so the count then
                        // reads "0次".
                        service_count.setText(object.getIntValue("orderNum") + "次");
                        current_money.setText(mechanic.getString("money") + "元");
                        pointId = mechanic.getString("pointId");
                        code = mechanic.getString("recommCode");
                    }

                    @Override
                    public void complete(String response) {

                    }

                });
    }

    /**
     * Mirrors initTechData but calls GET_SERVICE_MESSAGE, reads the "services" object, and shows
     * the point name without a prefix.
     */
    private void initServiceData() {
        JSONObject loginUser = PreferencesUtil.getInstatnce(getActivity()).getUser().getJSONObject("loginUser");
        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.GET_SERVICE_MESSAGE, para,
                new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {
                        JSONObject object = JSON.parseObject(response);
                        JSONObject mechanic = object.getJSONObject("services");
                        name.setText("Hi," + mechanic.getString("userName"));
                        account.setText("账号：" + mechanic.getString("phone"));
                        address.setText(mechanic.getString("pointName"));
                        service_count.setText(object.getIntValue("orderNum") + "次");
                        current_money.setText(mechanic.getString("money") + "元");
                        pointId = mechanic.getString("pointId");
                        code = mechanic.getString("recommCode");
                    }

                    @Override
                    public void complete(String response) {

                    }

                });
    }


    @Event(R.id.extension)

    private void onExtension(View view) {
        startActivity(MyExtensionActivity.class, "我的推广");
    }

    /**
     * recommCode can still be null if the profile response has not arrived yet.
     */
    @Event(R.id.advertisement)
    private void onAdvertisement(View view) {
        Bundle bundleSub = new Bundle();
        bundleSub.putString("recommCode", code);
        startActivity(MemberAdvertisementActivity.class, "推广码", bundleSub);
    }

    @Event(R.id.money)
    private void onMoney(View view) {
        startActivity(MyMoneyActivity.class, "我的佣金");
    }

    /**
     * A second view id that opens the same commission screen as onMoney.
     */
    @Event(R.id.my_money)
    private void onMyMoney(View view) {
        startActivity(MyMoneyActivity.class, "我的佣金");
    }

    /**
     * Passes the cached pointId; type 2 opens the order records, type 3 opens the ticket list, and
     * other types do nothing.
     */
    @Event(R.id.finish_service)
    private void onFinishService(View view) {
        int type = PreferencesUtil.getInstatnce(getActivity()).getUser().getIntValue("loginType");
        Bundle bundleSub = new Bundle();
        bundleSub.putString("pointId", pointId);
        if (type == 2) {
            startActivity(TechOrderListActivity.class, "订单记录", bundleSub);
        } else if (type == 3) {
            startActivity(TicketListActivity.class, "卡券发放", bundleSub);
        }
    }

    /**
     * Opens the order records without a pointId, unlike onFinishService.
     */
    @Event(R.id.my_service)
    private void onMyService(View view) {
        startActivity(TechOrderListActivity.class, "订单记录");
    }

    @Event(R.id.card)
    private void onCard(View view) {
        startActivity(MyCardActivity.class, "绑定银行卡");
    }

    @Event(R.id.contact_us)
    private void onContactUs(View view) {
        startActivity(ContactUsActivity.class, "联系我们");
    }

    /**
     * Only the right-hand confirm button leads to logout; the left one runs no action.
     */
    @Event(R.id.logout)
    private void onLogout(View view) {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        customAlertDialog.setTitle("提示");
        customAlertDialog.setLeftButton("取消");
        customAlertDialog.setRightButton("确定");
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText("是否退出登录");
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        customAlertDialog.addContentView(textView);
        customAlertDialog.setOnNewClickListener(new OnNewClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                logout();
            }
        });
        customAlertDialog.show();
    }

    /**
     * The server logout comes first. Local cleanup runs only inside its success callback, so
     * nothing is cleared unless that callback fires.
     */
    private void logout() {
        JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser();
        JSONObject loginUser = user.getJSONObject("loginUser");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userId", loginUser.getString("userId"));
        para.addBodyParameter("loginType", user.getString("loginType"));
        HttpHelper.post((AsukaActivity) getActivity(), UrlConfig.LOGOUT, para, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JPushInterface.clearAllNotifications(getActivity());
                // Clear the push alias while push still runs (a stopped push ignores it), then
                // stop push, drop the stored user and return to login
                JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        JPushInterface.stopPush(getActivity());
                        PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
                        // Finishes the hosting activity before opening the login screen, so that
                        // activity is not left behind it.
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

    @Event(R.id.about_me)
    private void onAboutMe(View view) {
        startActivity(AboutMeActivity.class, "关于我们");
    }


}
