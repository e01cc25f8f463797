/*
 * Logs in with a phone number and password, registers the device for push messages and sends the
 * user to a home screen that depends on the account type. onLogin checks both fields, then posts
 * them together with the push registration ID. On success it resumes push if it was stopped, sets
 * the push alias, saves the raw response as the current user and opens either the user or the
 * technician main screen. The hosting activity is then finished, so pressing back does not return
 * to login.
 */
package com.sybetec.android.bswashcar.app.UserCenter.Fragment;

import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.Main.UI.TechMainActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;
import com.sybetec.android.bswashcar.app.UserCenter.UI.ForgetPasswordActivity;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

import java.util.Set;

@ContentView(R.layout.fragment_login)
public class LoginFragment extends AsukaFragment {
    @ViewInject(R.id.forget_password)
    private TextView forget_password;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.password)
    private EditText password;

    /**
     * A single shared instance is held in a static field and reused on every getInstance call,
     * until it is destroyed with its screen.
     */
    private static LoginFragment fragment;

    public static LoginFragment getInstance() {
        if (fragment == null)
            fragment = new LoginFragment();
        return fragment;
    }

    /**
     * The shared instance goes with the screen that showed it, so the next screen gets a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    protected void initView(View v) {
        // Underlines the forget-password text by setting the paint flags; setFlags replaces the
        // paint's whole flag set with this one value.
        forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject result) {

    }

    @Event(R.id.forget_password)
    private void onForget(View v) {
        // Opens the password-reset screen for a result, with no extras.
        startActivityForResult(ForgetPasswordActivity.class, "忘记密码", null);
    }

    @Event(R.id.login)
    private void onLogin(View v) {
        // The same phone value is later sent as both phone and loginName.
        final String strPhone = phone.getText().toString();
        String pwd = password.getText().toString();
        if (StringUtils.isEmpty(strPhone)) {
            showWarning("请输入手机号");
        } else if (StringUtils.isEmpty(pwd)) {
            showWarning("请输入密码");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strPhone);
            para.addBodyParameter("loginName", strPhone);
            para.addBodyParameter("password", pwd);

            // The registration ID is sent as rid alongside the credentials, and the same ID is
            // used as the push alias after login.
            para.addBodyParameter("rid", JPushInterface.getRegistrationID(getApplicationContext()));
            LogUtil.e("极光推送ID：" + JPushInterface.getRegistrationID(getApplicationContext()));

            HttpHelper.post((AsukaActivity) getActivity(), UrlConfig.LOGIN, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    // Push is resumed before the alias is set, so this device receives messages
                    // again if push had been stopped.
                    if (JPushInterface.isPushStopped(getActivity())) {
                        JPushInterface.resumePush(getActivity());
                    }
                    // The alias is the device's registration ID; the callback only logs the
                    // result.
                    JPushInterface.setAlias(getActivity(), JPushInterface.getRegistrationID(getApplicationContext()), new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            LogUtil.e("JPush Login:" + alias);
                        }
                    });

                    // The user is saved before navigating, so the next screen can read loginType
                    // and loginUser.userId from preferences, as TechOrderListActivity does.
                    PreferencesUtil.getInstatnce(getActivity()).saveUser(result);
                    // loginType 1 opens the user home. Any other value, including a missing one
                    // (which fastjson reads as 0), opens the technician home.
                    if (JSON.parseObject(result).getIntValue("loginType") == 1) {
                        startActivity(UserMainActivity.class, "首页");
                    } else {
                        startActivity(TechMainActivity.class, "首页");
                    }
                    getActivity().finish();
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }
}
