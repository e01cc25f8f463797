/*
 * Shows a bottom-anchored dialog holding a WheelView whose rows show each JSON item's "name". The
 * Builder carries the context, the pick listener and the data into the constructor, which builds
 * the adapter once. On confirm, the dialog closes and passes the JSONObject at the wheel's current
 * index back.
 */
package com.sybetec.android.bswashcar.views.WhileView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sybetec.android.bswashcar.R;

/**
 * 底部滚轮选择框：显示每一项的 "name"，确定后回调选中的那一项
 */
public class WheelPopDialog extends Dialog implements View.OnClickListener {
    private final Builder builder;
    private final WheelView wheelView;

    public interface OnPickedListener {
        void onPickCompleted(JSONObject selectObj);
    }

    public static class Builder {
        private final Context context;
        private final OnPickedListener listener;
        /**
         * Starts empty, so a dialog built without setData shows only blank rows and confirm
         * returns nothing.
         */
        private JSONArray data = new JSONArray();

        public Builder(Context context, OnPickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Must be called before the dialog is built: the adapter captures this array at
         * construction, while onClick reads builder.data again to fetch the pick.
         */
        public Builder setData(JSONArray data) {
            this.data = data;
            return this;
        }
    }

    public WheelPopDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_pop);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        // Setting the adapter rebuilds the rows and resets the selection to item 0.
        wheelView.setViewAdapter(new JsonWheelAdapter(builder.data));
        findViewById(R.id.wheel_cancel).setOnClickListener(this);
        findViewById(R.id.wheel_confirm).setOnClickListener(this);
    }

    public void showPopWin(Activity activity) {
        Window window = getWindow();
        // Anchors the window to the bottom at full width; this must be set before show.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only confirm reports a pick.
        dismiss();
        // Empty data skips the callback, so getJSONObject is never called with index 0 on an empty
        // array.
        if (v.getId() == R.id.wheel_confirm && builder.data.size() > 0) {
            // The wheel clamps its current item to the adapter's range, so the index is valid for
            // the same array.
            builder.listener.onPickCompleted(builder.data.getJSONObject(wheelView.getCurrentItem()));
        }
    }

    /**
     * JSONArray 的每一项显示其 "name"
     */
    private static class JsonWheelAdapter implements WheelViewAdapter {
        private final JSONArray data;

        JsonWheelAdapter(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Reuses a TextView row if one is offered, otherwise builds one styled the same way as
            // the padding rows.
            TextView view = (TextView) getEmptyItem(convertView, parent);
            view.setText(data.getJSONObject(index).getString("name"));
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            if (convertView instanceof TextView) {
                return convertView;
            }
            // Also used for the blank padding rows that WheelView adds above and below, so every
            // row has matching text style.
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(18);
            view.setTextColor(0xFF333333);
            return view;
        }

        /**
         * No observers are kept, so changes to the array after the rows are built are not shown.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
