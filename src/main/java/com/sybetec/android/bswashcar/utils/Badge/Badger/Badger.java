/*
 * Declares one call that updates the launcher badge from a notification, its id and its counts.
 */
package com.sybetec.android.bswashcar.utils.Badge.Badger;

import android.app.Notification;
import android.content.Context;

/**
 * 桌面角标
 */
public interface Badger {
    void executeBadge(Context context, Notification notification, int notifyId, int thisNotifyCount, int count);
}
