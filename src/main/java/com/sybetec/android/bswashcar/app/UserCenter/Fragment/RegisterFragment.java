/*
 * Runs the first step of registration: it requests an SMS code for a phone number and submits that
 * code before moving on to setting a password. onYzm validates the number and asks the server to
 * send a code with type 1. On success it starts a 60-second countdown that keeps the code button
 * disabled. onNext validates the phone and the code, posts them, and on success opens the password
 * screen with the phone number. The countdown writes to the button view, which is why onDestroy
 * cancels it.
 */
package com.sybetec.android.bswashcar.app.UserCenter.Fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.app.UserCenter.UI.SetPasswordActivity;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PhoneUtils;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.fragment_register)
public class RegisterFragment extends AsukaFragment {
    /**
     * A single shared instance is held in a static field and reused on every getInstance call,
     * until it is destroyed with its screen.
     */
    private static RegisterFragment fragment;

    public static RegisterFragment getInstance() {
        if (fragment == null) {
            fragment = new RegisterFragment();
        }
        return fragment;
    }

    /**
     * The shared instance goes with the screen that showed it, and a running countdown stops with
     * it, so the next screen gets a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        fragment = null;
    }

    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_yzm)
    private Button get_yzm;

    /**
     * Length of the countdown in milliseconds, set by initTime.
     */
    private int timeCount;
    /**
     * The most recent countdown started by initTime.
     */
    private CountDownTimer timer;

    @Override
    protected void initView(View v) {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String key, JSONObject result) {

    }

    @Event(R.id.get_yzm)
    private void onYzm(View v) {
        String strPhone = phone.getText().toString();
        if (StringUtils.isEmpty(strPhone)) {
            showWarning("请输入手机号");
        } else if (!PhoneUtils.isMobileNO(strPhone)) {
            showWarning("请输入正确的手机号");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strPhone);
            // Every code request from this screen sends the fixed type value 1.
            para.addBodyParameter("type", "1");
            HttpHelper.get((AsukaActivity) getActivity(), UrlConfig.YZM, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    showSuccess("验证码已发送，请注意查收");
                    // The countdown starts only in the success callback, so the button stays
                    // usable while the request is pending.
                    initTime();
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    @Event(R.id.next)
    private void onNext(View v) {
        final String strPhone = phone.getText().toString();
        String strCode = code.getText().toString();
        // The phone number is validated again here because it may have been edited after the code
        // was sent.
        if (StringUtils.isEmpty(strPhone)) {
            showWarning("请输入手机号");
        } else if (!PhoneUtils.isMobileNO(strPhone)) {
            showWarning("请输入正确的手机号");
        } else if (StringUtils.isEmpty(strCode)) {
            showWarning("请输入验证码");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strPhone);
            para.addBodyParameter("smsCode", strCode);
            HttpHelper.post((AsukaActivity) getActivity(), UrlConfig.REGISTER1, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    Bundle bundle = new Bundle();
                    // Only the phone number is passed on; the code is not forwarded to the
                    // password screen.
                    bundle.putString("phone", strPhone);
                    startActivityForResult(SetPasswordActivity.class, "设置密码", bundle);
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    private void initTime() {
        // 1 * 60 * 1000 gives 60000 ms, and the timer ticks every 1000 ms.
        timeCount = 1 * 60 * 1000;
        timer = new CountDownTimer(timeCount, 1000) {
            // Each tick shows the whole seconds left: with 59400 ms remaining, 59400 / 1000 gives
            // 59, shown as "59s". Every tick also greys out and disables the button.
            @Override
            public void onTick(long millisUntilFinished) {//显示剩余时间
                //更新按钮显示样式
                get_yzm.setText(millisUntilFinished / 1000 + "s");
                get_yzm.setBackgroundResource(R.drawable.gray_soild_4);
                get_yzm.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the countdown finishes, the label, enabled state and green background are
                // restored so a new code can be requested.
                get_yzm.setText("获取短信验证");
                get_yzm.setEnabled(true);
                get_yzm.setBackgroundResource(R.drawable.green_soild_4);
            }
        }.start();
    }
}
