/*
 * Confirms a completed membership purchase. initView fetches MEMBER_DATA for the stored user and
 * shows isVip.endTime in a congratulation line, and the commit button closes the screen.
 * MemberCenterActivity opens it after Alipay returns 9000 or a "wxPaySuccess" message arrives, and
 * reloads its own data at the same time, so both screens request MEMBER_DATA separately.
 */
package com.sybetec.android.bswashcar.app.MemberCenter;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

@ContentView(R.layout.activity_member_success)
public class MemberSuccessActivity extends AsukaActivity {

    @ViewInject(R.id.end_time)
    private TextView end_time;

    @Override
    protected void initView() {
        getData();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String tag, JSONObject object) {

    }

    /**
     * If no user or loginUser is stored, no request is sent and end_time keeps the text from its
     * layout.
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

                        JSONObject isVip = object.getJSONObject("isVip");
                        // Only isVip.endTime is used. An endTime of X yields "恭喜您！", a line break,
                        // then "会员开通成功，有效期至：X。".
                        end_time.setText("恭喜您！\n会员开通成功，有效期至："+isVip.getString("endTime")+"。");
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        }
    }

    @Event({R.id.commit})
    private void onCommit(View view) {
        // Returns to the screen underneath; MemberCenterActivity reloaded its data when it opened
        // this one.
        finish();
    }
}
