/*
 * Defines the callbacks DataBindHelper uses to push one looked-up JSON value onto a TextView,
 * EditText or ImageView. Each also receives the whole JSONObject, so an implementation can read
 * other fields when it formats the view.
 */
package com.sybetec.android.bswashcar.views.simpleRecyclerView;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

public interface ShowValueInterface {


     void getJsonObject(JSONObject object);

    void textviewOpr_text(TextView t, String showValue, JSONObject object);
    /**
     * DataBindHelper calls this overload for dotted field names, passing one looked-up value per
     * segment.
     */
    void textviewOpr_text(TextView t, String[] showValue, JSONObject object);

    void textviewOpr_color(TextView t, String showValue, JSONObject object);

    void edittextOpr_text(EditText t, String showValue, JSONObject object);
    void edittextOpr_text(EditText t, String[] showValue, JSONObject object);

    void imageviewOpr_url(ImageView t, String showValue, JSONObject object);

    /**
     * Receives values DataBindHelper judged to be full URLs; imageviewOpr_url receives the rest.
     */
    void imageviewOpr_url2(ImageView t, String showValue, JSONObject object);

    void customviewOpr_url(View t, String showValue, JSONObject object);

    void customviewgroupOpr_url(View t, String showValue, JSONObject object);


    void imageviewOpr_head(ImageView t, String showValue, JSONObject object);

    /**
     * Pairs with imageviewOpr_head in the same way url2 pairs with url.
     */
    void imageviewOpr_head2(ImageView t, String showValue, JSONObject object);
}
