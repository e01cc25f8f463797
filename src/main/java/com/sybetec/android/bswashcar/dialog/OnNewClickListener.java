/*
 * Two callbacks, one per dialog button, each run after the dialog closes.
 */
package com.sybetec.android.bswashcar.dialog;

/**
 * CustomAlertDialog 的按钮回调
 */
public interface OnNewClickListener {
    void onLeftClick();

    void onRightClick();
}
