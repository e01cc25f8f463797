/*
 * Collects a user's real-name verification data (name, sex, ID card number, optional plate number
 * and car colour) and posts it to the real-auth endpoint. Sex is picked from a wheel dialog fed by
 * a two-entry array built in initView. The plate field is typed through a custom KeyboardUtil
 * keyboard that is created on first touch, while the system soft input is hidden. onCommit
 * validates the fields in order and attaches the stored login user's id. On success it marks the
 * cached user as verified, saves it, and moves to the success screen. The keyboard instance and
 * the chosen sex are the state the handlers share.
 */
package com.sybetec.android.bswashcar.app.Auth.UI;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.http.EGRequestParams;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.utils.CarNumberUtil;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.IDCardUtils;
import com.sybetec.android.bswashcar.utils.KeyboardUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;
import com.sybetec.android.bswashcar.views.WhileView.WheelPopDialog;

import java.text.ParseException;

/**
 * 实名认证页面
 */
@ContentView(R.layout.activity_auth)
public class AuthActivity extends AsukaActivity {

    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.idcard)
    private EditText idcard;
    @ViewInject(R.id.car_num)
    private EditText car_num;
    @ViewInject(R.id.car_color)
    private EditText car_color;

    /**
     * Picker options for the sex wheel; each entry has a display "name" and an int "sex" code,
     * which onSex's callback reads back.
     */
    private JSONArray array;
    /**
     * Chosen sex code, where -1 means nothing has been picked yet, which onCommit rejects; only
     * the wheel callback sets it, e.g. picking 女 sets 1.
     */
    private int userSex = -1;
    /**
     * Custom plate keyboard, null until car_num is first touched, so every handler null-checks it
     * before hiding it.
     */
    private KeyboardUtil keyboardUtil;

    @Override
    protected void initView() {
        initSex();
    }

    /**
     * 初始化性别选择器内容
     */
    private void initSex(){
        // Index 0 is 男 with code 0 and index 1 is 女 with code 1; the code is what later gets sent
        // as userSex.
        array = new JSONArray();
        JSONObject manObject = new JSONObject();
        manObject.put("name","男");
        manObject.put("sex",0);
        array.add(manObject);

        JSONObject womanObject = new JSONObject();
        womanObject.put("name","女");
        womanObject.put("sex",1);
        array.add(womanObject);
    }

    @Override
    protected void initEvent() {
        car_num.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch builds the keyboard bound to car_num, suppresses the system
                // input method for the field and shows the custom keyboard; later touches reuse it
                // and also hide any system soft input already open.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(AuthActivity.this, car_num);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                    keyboardUtil.hideSoftInputMethod();
                    hideSoftInput(AuthActivity.this,car_num);
                }
                // Returning false leaves the event unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });
        car_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the field, e.g. by tapping car_color, the custom keyboard
                // closes so it does not stay over the other fields.
                if (!hasFocus && keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
            }
        });
        // The watcher only logs; it neither filters nor changes the plate text.
        car_num.addTextChangedListener(new TextWatcher() {
            /**
             * @param s 变化前的字符串
             * @param start 开始变化的位置
             * @param count 将被替换的原字符个数，添加的时候为0
             * @param after 替换后的新字符个数
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("字符变换前",s+"-"+start+"-"+count+"-"+after);
            }

            /**
             * @param s 变化后的字符串
             * @param start 开始变化的位置
             * @param before 被替换的原字符个数
             * @param count 新的字符个数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("字符变换中",s+"--"+start+"-"+before+"-"+count);
            }

            /**
             *@param s 变化后的字符串
             */
            @Override
            public void afterTextChanged(Editable s) {
                Log.i("字符变换后","afterTextChanged");
            }

        });

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }

    @Event(R.id.sex)
    private void onSex(View view){
        // Both keyboards are hidden first so that neither covers the wheel popup.
        if(keyboardUtil != null && keyboardUtil.isShow()){
            keyboardUtil.hideKeyboard();
        }
        hideSoftInput(this,sex);

        WheelPopDialog.Builder builder = new WheelPopDialog.Builder(this, new WheelPopDialog.OnPickedListener() {
            @Override
            public void onPickCompleted(JSONObject selectObj) {
                // Copies the picked entry's code into userSex and its label into the sex view.
                userSex = selectObj.getIntValue("sex");
                sex.setText(selectObj.getString("name"));
            }
        }).setData(array);
        WheelPopDialog win = new WheelPopDialog(builder);
        win.showPopWin(this);
    }

    @Event(R.id.commit)
    private void onCommit(View view){
        final  String strName = name.getText().toString();
        final  String strIdcard = idcard.getText().toString();
        final  String strCarNum = car_num.getText().toString();
        final  String strCarColor = car_color.getText().toString();

        // Checks run in order and stop at the first failure: name, sex, ID card presence, then ID
        // card format; only that first message is shown.
        if(StringUtils.isEmpty(strName)){
            showWarning("请输入姓名");
            return;
        }else if(userSex == -1){
            showWarning("请选择性别");
            return;
        }else if(StringUtils.isEmpty(strIdcard)){
            showWarning("请输入身份证号");
            return;
        }else{
            try {
                if(!IDCardUtils.isIDCard(strIdcard)){
                    showWarning("身份证号码格式不正确，请核对后重新输入");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The plate number is optional: an empty value passes, and only a non-empty value must
        // match the plate format; the car colour is never checked.
        if(!StringUtils.isEmpty(strCarNum) && !CarNumberUtil.isCarnumberNO(strCarNum)){
            showWarning("车牌号格式不正确，请重新输入");
            return;
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("userName",strName);
        // Sex goes out as its string code, "0" or "1".
        para.addBodyParameter("userSex",userSex+"");
        para.addBodyParameter("userIDCard",strIdcard);
        para.addBodyParameter("userCarNum",strCarNum);
        para.addBodyParameter("carColor",strCarColor);
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        // The request is sent only when a stored user with a loginUser entry exists; otherwise the
        // method returns with no request and no warning.
        if(user != null){
            final JSONObject loginUser = user.getJSONObject("loginUser");
            if(loginUser != null){
                para.addBodyParameter("userId",loginUser.getString("userId"));
                HttpHelper.post(this, UrlConfig.REAL_AUTH, para, new HttpHelper.Ok() {
                    @Override
                    public void success(String result) {
                        // Sets realNameStatus to 1 on the login user before the enclosing user
                        // JSON is saved back to preferences.
                        loginUser.put("realNameStatus",1);

                        PreferencesUtil.getInstatnce(AuthActivity.this).saveUser(user.toJSONString());
                        startActivity(AuthSuccessActivity.class,"实名认证");
                        // Finishing removes the form from the back stack, so leaving the success
                        // screen does not return to it.
                        finish();
                    }

                    @Override
                    public void complete(String resultSring) {

                    }
                });
            }
        }

    }

    @Event(R.id.blank)
    private void onBlank(View view){
        // Tapping the blank area dismisses the system soft input and then the custom plate
        // keyboard.
        hideSoftInput(this,name);
        if(keyboardUtil != null && keyboardUtil.isShow()){
            keyboardUtil.hideKeyboard();
        }
    }

}
