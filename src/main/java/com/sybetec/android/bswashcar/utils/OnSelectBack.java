package com.sybetec.android.bswashcar.utils;

/**
 * 支付方式选择回调：1 支付宝，2 微信
 */
public interface OnSelectBack {
    void onSelect(int payWay);
}
