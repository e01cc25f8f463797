/*
 * Registration step that sets the password for a phone number passed in by the launching screen.
 * onDone checks the two password fields, then posts the phone, the password, its confirmation and
 * an optional parentCode from the code field to REGISTER2. On success it opens
 * FinishRegisterActivity for result, and a RESULT_OK from that screen is passed back up before
 * this one closes.
 */
package com.sybetec.android.bswashcar.app.UserCenter.UI;

import android.content.Intent;
import android.view.View;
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
import com.sybetec.android.bswashcar.utils.UrlConfig;

/*手机号注册-设置密码*/
@ContentView(R.layout.activity_set_password)
public class SetPasswordActivity extends AsukaActivity {
    @ViewInject(R.id.password1)
    private EditText password1;
    @ViewInject(R.id.password2)
    private EditText password2;
    @ViewInject(R.id.code)
    private EditText code;
    /**
     * Read once in initView and sent with the registration request.
     */
    private String phone;

    @Override
    protected void initView() {
        // Requires the launching intent to carry extras with a "phone" key; getExtras() returns
        // null when there are none.
        phone = getIntent().getExtras().getString("phone");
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
    @Event(R.id.done)
    private void onDone(View view) {
        String pwd1 = password1.getText().toString();
        String pwd2 = password2.getText().toString();
        String strCode = code.getText().toString();
        // Only the first failing check is shown and nothing is sent; the code field is not
        // validated.
        if (StringUtils.isEmpty(pwd1)) {
            showWarning("请输入密码");
        } else if (StringUtils.isEmpty(pwd2)) {
            showWarning("请输入确认密码");
        } else if (!pwd1.equals(pwd2)) {
            showWarning("两次密码输入不一致，请重新输入");
        } else {
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("phone", phone);
            para.addBodyParameter("password", pwd1);
            para.addBodyParameter("rePassword", pwd2);
            // parentCode is added only when the field is non-empty, so a blank field leaves the
            // parameter out entirely.
            if (!StringUtils.isEmpty(strCode)) {
                para.addBodyParameter("parentCode", strCode);
            }
            HttpHelper.post(this, UrlConfig.REGISTER2, para, new HttpHelper.Ok() {
                @Override
                public void success(String result) {
                    startActivityForResult(FinishRegisterActivity.class, "完善信息", null);
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards RESULT_OK so the screen that opened this one receives it as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
