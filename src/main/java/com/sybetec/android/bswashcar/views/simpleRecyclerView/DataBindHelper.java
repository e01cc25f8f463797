/*
 * Binds fields of a fastjson JSONObject onto views, as directed by each view's string tag. A tag
 * has two comma-separated halves: attributes joined by "@", then field names joined by "@". They
 * pair by position, so "text@url,title@cover" pairs text with title and url with cover. On the
 * first bind every tag is parsed and cached by view id, and later binds reuse the cached pairs.
 * class2vaule picks the action from the view type and the attribute, then calls the
 * BaseShowValueImpl set through setShowValueImpl. That impl must be set before bind.
 */
package com.sybetec.android.bswashcar.views.simpleRecyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 按视图 tag（"属性@属性,字段@字段"）把 JSON 数据绑定到视图上
 */
public class DataBindHelper {


    /**
     * Each attribute is matched by its position in these arrays: for text views, 0 means "text"
     * and 1 means "color". For images, 0 means "url" and 1 means "head".
     */
    private String[] textview = {"text", "color"};
    private String[] edittext = {"text", "color"};
    private String[] imageview = {"url", "head"};
    private BaseShowValueImpl showValueImpl;
    /**
     * Keyed by view id. It stays null until the first bind and is never rebuilt afterwards.
     */
    private Map<Integer, DataBindHelper.cacheModel> caches;

    public void setShowValueImpl(BaseShowValueImpl showValueImpl) {
        this.showValueImpl = showValueImpl;
    }

    /**
     * Returns a fresh helper on each call, so every caller gets its own cache.
     */
    public static DataBindHelper getInstance() {
        return new DataBindHelper();
    }

    public void bind(Map<Integer, View> mViews, JSONObject object) {

        // On the first bind the tags are read and parsed. Views with an empty tag get no cache
        // entry, so later binds skip them.
        if (caches == null) {
            caches = new HashMap<>();
            for (Integer ids : mViews.keySet()) {
                View v = mViews.get(ids);
                String s = (String) v.getTag();
                if (!TextUtils.isEmpty(s)) {
                    String[] parts = s.split(",");
                    String[] shuxing_parts = parts[0].split("@");
                    // Reads the half after the comma. With "text@url,title@cover" this gives value
                    // ["title","cover"] next to shuxing ["text","url"].
                    String[] valueNames_parts = parts[1].split("@");
                    DataBindHelper.cacheModel cacheModel = new DataBindHelper.cacheModel();
                    cacheModel.view = v;
                    cacheModel.parts = parts;
                    cacheModel.shuxing = shuxing_parts;
                    cacheModel.value = valueNames_parts;
                    caches.put(ids, cacheModel);
                    class2vaule(v, shuxing_parts, valueNames_parts, object);
                }

            }

        } else {
            // Later binds use only the cached parsed tags. A view whose id was not cached then is
            // skipped, and a tag changed after the first bind is not read again.
            for (Integer ids : mViews.keySet()) {
                View v = mViews.get(ids);
                DataBindHelper.cacheModel cacheModel = caches.get(ids);
                if (cacheModel != null) {
                    class2vaule(v, cacheModel.shuxing, cacheModel.value, object);
                }

            }
        }


    }

    /**
     * Handles each attribute at index i with the field name at the same index i, so the field half
     * must have at least as many entries as the attribute half. An attribute not listed for the
     * view type leaves temp at 999, and that pair is skipped.
     */
    private void class2vaule(View v, String[] shuxing_parts, String[] valueNames_parts, JSONObject object) {

        // EditText is a subclass of TextView, so both reach this branch. The text case then tells
        // them apart.
        if (v instanceof TextView || v instanceof EditText) {

            for (int part_i = 0; part_i < shuxing_parts.length; part_i++) {
                String shuxing = shuxing_parts[part_i];
                String valueName = valueNames_parts[part_i];
                // A dotted name such as "a.b" splits into ["a","b"], and each segment is looked up
                // as a top-level key of object. A name without a dot leaves d_names unfilled.
                String[] names = valueName.split("\\.");
                String[] d_names = new String[names.length];
                if (names.length > 1) {
                    for (int i = 0; i < names.length; i++) {
                        d_names[i] = object.getString(names[i]);
                    }
                }
                String value = object.getString(valueName);

                int temp = 999;

                for (int i = 0; i < textview.length; i++) {
                    String com = textview[i];
                    if (com.equals(shuxing)) {
                        temp = i;
                        break;
                    }
                }

                switch (temp) {
                    case 0:
                        if (!(v instanceof EditText)) {

                            // Dotted names go to the String[] overload with the per-segment
                            // values. Plain names pass the single looked-up value.
                            if (names.length > 1) {
                                showValueImpl.textviewOpr_text((TextView) v, d_names, object);
                            } else {
                                showValueImpl.textviewOpr_text((TextView) v, value, object);
                            }
                        } else {

                            if (names.length > 1) {
                                showValueImpl.edittextOpr_text((EditText) v, d_names, object);
                            } else {
                                showValueImpl.edittextOpr_text((EditText) v, value, object);
                            }
                        }
                        break;
                    case 1:

                        break;
                }
            }

        } else if (v instanceof ImageView) {
            // Image views pair attributes with field names the same way. Here the attribute is
            // matched against the imageview array, and there is no dotted-name handling.
            for (int part_i = 0; part_i < shuxing_parts.length; part_i++) {
                String shuxing = shuxing_parts[part_i];
                String valueName = valueNames_parts[part_i];

                String value = object.getString(valueName);

                int temp = 999;

                for (int i = 0; i < imageview.length; i++) {
                    String com = imageview[i];
                    if (com.equals(shuxing)) {
                        temp = i;
                        break;
                    }
                }

                switch (temp) {
                    case 0:

                        // Full URLs go to the url2/head2 variants unchanged. Other values go to
                        // url/head, which add UrlConfig.BASE_IMAGE_URL in front.
                        if (isFullUrl(value)) {
                            showValueImpl.imageviewOpr_url2((ImageView) v, value, object);
                        } else {
                            showValueImpl.imageviewOpr_url((ImageView) v, value, object);
                        }
                        break;
                    case 1:
                        if (isFullUrl(value)) {
                            showValueImpl.imageviewOpr_head2((ImageView) v, value, object);
                        } else {
                            showValueImpl.imageviewOpr_head((ImageView) v, value, object);
                        }
                        break;
                }

            }

        }
    }

    private boolean isFullUrl(String value) {

        if (TextUtils.isEmpty(value)) return false;

        if (value.contains("http")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One parsed tag: the view, the two comma halves, and the split attribute and field-name
     * arrays.
     */
    class cacheModel {
        View view;
        String[] parts;
        String[] shuxing, value;
    }
}
