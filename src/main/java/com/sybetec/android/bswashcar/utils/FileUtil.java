/*
 * Shows a pay-method picker as an AlertDialog list and passes the choice on as 1 for the first
 * option and 2 for the second.
 */
package com.sybetec.android.bswashcar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sybetec.android.bswashcar.views.Dialogs.IOSDialog.OnSheetMyItemClickListner;

public class FileUtil {

    /**
     * 选择支付方式：1 支付宝，2 微信
     */
    public static void selectPayWay(Activity activity, final OnSelectBack back) {
        showSheet(activity, new String[]{"支付宝", "微信"}, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                // Passes the 1-based position through unchanged.
                back.onSelect(position);
            }
        });
    }

    /**
     * 选项列表，回调的 position 从 1 开始
     */
    private static void showSheet(Activity activity, String[] items, final OnSheetMyItemClickListner listener) {
        // The Cancel button has no listener, so it only dismisses the dialog and never calls back.
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog gives a 0-based index; tapping the second row gives which = 1, which
                // reaches the callback as 2.
                listener.onClickItem(which + 1);
            }
        }).setNegativeButton("取消", null).show();
    }
}
