package com.sybetec.android.bswashcar.app.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.sybetec.android.bswashcar.app.Main.Model.MessageModel;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push messages ({"orderId":...}) and posts each as a MessageModel on EventBus, for the
 * screens that follow an order (UserWashCarActivity, TechFinishWashCarWaitActivity).
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        EventBus.getDefault().post(new MessageModel(JSON.parseObject(message).getString("orderId")));
    }
}
