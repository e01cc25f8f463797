/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then submits the
 * code with a new password typed twice. onYzm validates the phone, requests the code and, on
 * success, starts a 60-second timer that disables the code button; onCommit validates every field
 * and posts the reset. A successful reset opens FinishForgetPasswordActivity for result, and
 * onActivityResult passes its RESULT_OK back and closes this screen. onDestroy cancels the timer.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PhoneUtils;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/*忘记密码*/
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends AsukaActivity {

    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_yzm)
    private Button get_yzm;

    @ViewInject(R.id.password1)
    private EditText password1;
    @ViewInject(R.id.password2)
    private EditText password2;

    /**
     * Countdown length in milliseconds, set to 60000 by initTime.
     */
    private int timeCount;
    /**
     * Timer driving the code button's countdown; null until a code has been sent successfully.
     */
    private CountDownTimer timer;

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgName, JSONObject param) {

    }

    /**
     * 完成
     *
     * @param view
     */
    @Event(R.id.commit)
    private void onCommit(View view) {
        String strPhone = phone.getText().toString();
        String strCode = code.getText().toString();
        String pwd1 = password1.getText().toString();
        String pwd2 = password2.getText().toString();

        // Checks run in this order and only the first failure is shown; no request is sent until
        // phone, phone format, code, both passwords and their match all pass.
        if (StringUtils.isEmpty(strPhone)) {
            showWarning("请输入手机号");
        } else if (!PhoneUtils.isMobileNO(strPhone)) {
            showWarning("请输入正确的手机号");
        } else if (StringUtils.isEmpty(strCode)) {
            showWarning("请输入验证码");
        } else if (StringUtils.isEmpty(pwd1)) {
            showWarning("请输入密码");
        } else if (StringUtils.isEmpty(pwd2)) {
            showWarning("请输入确认密码");
        } else if (!pwd1.equals(pwd2)) {
            showWarning("两次密码输入不一致，请重新输入");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strPhone);
            para.addBodyParameter("smsCode", strCode);
            para.addBodyParameter("pass", pwd1);
            para.addBodyParameter("rePass", pwd2);
            // On success the finish screen opens for result, so its RESULT_OK can close this
            // screen through onActivityResult.
            HttpHelper.post(this, UrlConfig.FORGET_PASSWORD, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    startActivityForResult(FinishForgetPasswordActivity.class, "修改成功", null);
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    @Event(R.id.get_yzm)
    private void onYzm(View view) {
        String strPhone = phone.getText().toString();
        if (StringUtils.isEmpty(strPhone)) {
            showWarning("请输入手机号");
        } else if (!PhoneUtils.isMobileNO(strPhone)) {
            showWarning("请输入正确的手机号");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", strPhone);
            para.addBodyParameter("type", "2");
            HttpHelper.get(this, UrlConfig.YZM, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    showSuccess("验证码已发送，请注意查收");
                    // The countdown starts only after the server reports success, so a failed send
                    // leaves the button usable.
                    initTime();
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }


    private void initTime() {
        timeCount = 60 * 1000;
        timer = new CountDownTimer(timeCount, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42500 ms left shows "42s"; the button stays
                // disabled and gray on every tick.
                get_yzm.setText(millisUntilFinished / 1000 + "s");
                get_yzm.setBackgroundResource(R.drawable.gray_soild_4);
                get_yzm.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // At the end the label, enabled state and green background are restored so a new
                // code can be requested.
                get_yzm.setText("获取短信验证");
                get_yzm.setEnabled(true);
                get_yzm.setBackgroundResource(R.drawable.green_soild_4);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the finish screen, leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish don't touch the button after the activity is
        // gone; timer is null if no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
    }
}
