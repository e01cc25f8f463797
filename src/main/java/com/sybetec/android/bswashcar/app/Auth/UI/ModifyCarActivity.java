/*
 * Lets the user edit their car's plate number and colour and posts both to the modify-car
 * endpoint. The fields are prefilled from the launching intent's extras. The plate field uses the
 * same lazily created custom keyboard as the verification form. On success the new values are
 * handed back as an activity result before the screen closes. Unlike the verification form, both
 * plate and colour are required here.
 */
package com.sybetec.android.bswashcar.app.Auth.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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
import com.sybetec.android.bswashcar.utils.CarNumberUtil;
import com.sybetec.android.bswashcar.utils.HttpHelper;
import com.sybetec.android.bswashcar.utils.KeyboardUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

/**
 * 修改车辆信息页面
 */
@ContentView(R.layout.activity_modify_car)
public class ModifyCarActivity extends AsukaActivity {
    @ViewInject(R.id.car_num)
    private EditText car_num;
    @ViewInject(R.id.car_color)
    private EditText car_color;
    /**
     * Null until car_num is first touched, so the handlers check it before hiding it.
     */
    private KeyboardUtil keyboardUtil;

    @Override
    protected void initView() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras both fields stay empty; a missing key yields null, which setText shows as
        // empty text.
        if(bundle != null){
            car_num.setText(bundle.getString("carNum"));
            car_color.setText(bundle.getString("carColor"));
        }
    }

    @Override
    protected void initEvent() {
        car_num.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same pattern as the verification form: the first touch creates the keyboard and
                // blocks system input, and later touches reopen it and hide any open soft input.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(ModifyCarActivity.this, car_num);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                    keyboardUtil.hideSoftInputMethod();
                    hideSoftInput(ModifyCarActivity.this,car_num);
                }
                // Returning false keeps the touch unconsumed, so the field still gains focus.
                return false;
            }
        });
        car_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the custom keyboard once the plate field loses focus.
                if (!hasFocus && keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
            }
        });
        // Logging only; the text is not altered.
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

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Both values are trimmed, so " 红 " is checked and sent as "红".
        final String strCarNum = car_num.getText().toString().trim(),
                strCarColor = car_color.getText().toString().trim();

        // Plate presence, plate format and colour presence are checked in that order; the first
        // failure shows its warning and stops.
        if(StringUtils.isEmpty(strCarNum)){
            showWarning("请输入车牌号");
            return;
        }else if(!CarNumberUtil.isCarnumberNO(strCarNum)){
            showWarning("车牌号格式不正确，请重新输入");
            return;
        }else if(StringUtils.isEmpty(strCarColor)){
            showWarning("请输入车身颜色");
            return;
        }

        final EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("carNum",strCarNum);
        para.addBodyParameter("carColor",strCarColor);
        // getUser's result is used without a null check, so a stored user must exist before this
        // screen submits.
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        final JSONObject loginUser = user.getJSONObject("loginUser");
        // Without a loginUser the request is still sent, just without a userId.
        if(loginUser != null){
            para.addBodyParameter("userId",loginUser.getString("userId"));
        }

        HttpHelper.post(this, UrlConfig.MODIFY_CAR_NUM, para, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                Bundle bundle = new Bundle();
                // The result carries type "car" plus the trimmed plate and colour, so the activity
                // that started this one for a result receives the saved values under RESULT_OK.
                bundle.putString("type","car");
                bundle.putString("carNum",strCarNum);
                bundle.putString("carColor",strCarColor);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void complete(String resultSring) {

            }
        });
    }

    @Event(R.id.blank)
    private void onBlank(View view){
        // Tapping the blank area dismisses the system soft input and the custom keyboard.
        hideSoftInput(this,car_color);
        if(keyboardUtil != null && keyboardUtil.isShow()){
            keyboardUtil.hideKeyboard();
        }
    }
}
