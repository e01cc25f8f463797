/*
 * Builds a dialog from the dialog_custom_alert layout with a title, a container for
 * caller-supplied views and two text buttons, which callers fill through the setters. An optional
 * OnNewClickListener is told which side was tapped, but only after the dialog has closed.
 */
package com.sybetec.android.bswashcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;

/**
 * 标题 + 内容 + 左右两个按钮的提示框；点按钮先关闭再回调
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private final TextView title;
    private final LinearLayout content;
    private final TextView left;
    private final TextView right;
    private OnNewClickListener listener;

    public CustomAlertDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        title = (TextView) findViewById(R.id.alert_title);
        content = (LinearLayout) findViewById(R.id.alert_content);
        left = (TextView) findViewById(R.id.alert_left);
        right = (TextView) findViewById(R.id.alert_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(String text) {
        left.setText(text);
    }

    public void setRightButton(String text) {
        right.setText(text);
    }

    /**
     * Appends below any views already added, so calling this twice stacks both views.
     */
    public void addContentView(View view) {
        content.addView(view);
    }

    public void setOnNewClickListener(OnNewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closes first, so the dialog goes away even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the two buttons use this click listener, so any view other than left is treated as
        // right.
        if (v == left) {
            listener.onLeftClick();
        } else {
            listener.onRightClick();
        }
    }
}
