/*
 * Immutable event carrying one order id, which PushMessageReceiver posts on EventBus.
 */
package com.sybetec.android.bswashcar.app.Main.Model;

/**
 * 订单推送消息（EventBus 事件）
 */
public class MessageModel {
    private final String orderId;

    public MessageModel(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
