/*
 * Callback that receives the position of a clicked sheet item.
 */
package com.sybetec.android.bswashcar.views.Dialogs.IOSDialog;

/**
 * Item click事件接口
 */
public interface OnSheetMyItemClickListner {
     void onClickItem(int position);
}
