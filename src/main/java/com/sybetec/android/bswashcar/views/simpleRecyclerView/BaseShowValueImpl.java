/*
 * Default ShowValueInterface that DataBindHelper calls to put a bound value onto a view. Text
 * values are set directly. Image values go through ImageUtil: the plain variants add
 * UrlConfig.BASE_IMAGE_URL in front of the value, while the "2" variants use it unchanged. The
 * String[] overloads, the custom-view hooks and getJsonObject have empty bodies, so subclasses
 * override what they need.
 */
package com.sybetec.android.bswashcar.views.simpleRecyclerView;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.utils.ImageUtil;
import com.sybetec.android.bswashcar.utils.UrlConfig;

public class BaseShowValueImpl implements ShowValueInterface {
    protected Context mContext;

    public BaseShowValueImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void getJsonObject(JSONObject object) {

    }

    @Override
    public void textviewOpr_text(TextView t, String showValue, JSONObject object) {
        t.setText(showValue);
    }

    @Override
    public void textviewOpr_text(TextView t, String[] showValue, JSONObject object) {

    }

    @Override
    public void textviewOpr_color(TextView t, String showValue, JSONObject object) {
        // Integer.parseInt needs a decimal integer string, for example "-16777216" for opaque
        // black (0xFF000000). Any other text throws NumberFormatException.
        t.setTextColor(Integer.parseInt(showValue));
    }

    @Override
    public void edittextOpr_text(EditText t, String showValue, JSONObject object) {
        t.setText(showValue);
    }

    @Override
    public void edittextOpr_text(EditText t, String[] showValue, JSONObject object) {

    }

    @Override
    public void imageviewOpr_url(ImageView t, String showValue, JSONObject object) {
        // This path is used for values without "http", so the base prefix turns a relative path
        // into a full address.
        ImageUtil.ShowIamge(t,UrlConfig.BASE_IMAGE_URL+showValue);
    }

    @Override
    public void imageviewOpr_url2(ImageView t, String showValue, JSONObject object) {
        ImageUtil.ShowIamge(t,showValue);
    }

    @Override
    public void customviewOpr_url(View t, String showValue, JSONObject object) {

    }

    @Override
    public void customviewgroupOpr_url(View t, String showValue, JSONObject object) {

    }

    @Override
    public void imageviewOpr_head(ImageView t, String showValue, JSONObject object) {
        // Same prefix rule as imageviewOpr_url, but the value is loaded through ShowHeader.
        ImageUtil.ShowHeader(t,UrlConfig.BASE_IMAGE_URL+showValue);
    }

    @Override
    public void imageviewOpr_head2(ImageView t, String showValue, JSONObject object) {
        ImageUtil.ShowHeader(t,showValue);
    }
}
