/*
 * Maps a launcher package name to a Badger implementation. The Samsung launcher gets one that
 * broadcasts the total count, and every other launcher gets one that only logs it. Both
 * implementations are stateless shared singletons.
 */
package com.sybetec.android.bswashcar.utils.Badge.Badger;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 按桌面包名选角标实现；没有角标接口的桌面只记日志
 */
public class BadgerType {

    /**
     * Fallback for any other launcher; only count is used, and nothing on screen changes.
     */
    private static final Badger DEFAULT = new Badger() {
        @Override
        public void executeBadge(Context context, Notification notification, int notifyId, int thisNotifyCount, int count) {
            Log.d("Badger", "no badge support, count " + count);
        }
    };

    /**
     * 三星桌面：BADGE_COUNT_UPDATE 广播
     */
    private static final Badger SAMSUNG = new Badger() {
        @Override
        public void executeBadge(Context context, Notification notification, int notifyId, int thisNotifyCount, int count) {
            // The broadcast must name the app's launcher activity class.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // If the app has no launchable activity, the update is skipped with no error.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(intent);
        }
    };

    /**
     * Exact string match, so a null or unknown name falls through to DEFAULT.
     */
    public static Badger getBadgerByLauncherName(String launcherName) {
        return "com.sec.android.app.launcher".equals(launcherName) ? SAMSUNG : DEFAULT;
    }
}
