/*
 * Keeps an unread-message count in preferences under "unReadNum" and mirrors it onto the launcher
 * icon badge. The add, clear and initNum methods read or update that stored count. They then call
 * sendBadgeNotification, which caps the shown number at 0 to 99 and looks up the current
 * home-screen package. It hands the rest to a Badger chosen for that launcher. The Badger is
 * picked on the first send and kept in a static field for the rest of the process, even if the
 * home app changes later.
 */
package com.sybetec.android.bswashcar.utils.Badge.Badger;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.asuka.android.asukaandroid.comm.utils.LogUtil;
import com.sybetec.android.bswashcar.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 角标工具
 */

public class BadgeUtil {
    private static final String TAG = BadgeUtil.class.getSimpleName();
    private static Badger badger; //给消息红点徽章计数
    private static List<Integer> notifyIdList = new ArrayList<>();



    /**
     * 累加角标
     */
    public static void add(Context context) {
        // Example: a stored 4 is saved as 5 and the badge shows 5. A stored 120 is saved as 121,
        // but sendBadgeNotification caps the badge at 99.
        int curCout = PreferencesUtil.getInstatnce(context).getInt("unReadNum");
        LogUtil.e("---------add1------- "+curCout);
        PreferencesUtil.getInstatnce(context).save("unReadNum",curCout+1);

        sendBadgeNotification(null, 100, context, curCout+1, curCout + 1);
    }

    /**
     * 累加角标
     */
    public static void add(Context context,int num) {
        // Adding num 3 to a stored 2 saves 5. A negative num lowers the stored total, and a result
        // at or below zero is shown as 0.
        int curCout = PreferencesUtil.getInstatnce(context).getInt("unReadNum");
        LogUtil.e("---------add2------- "+curCout+","+num);
        PreferencesUtil.getInstatnce(context).save("unReadNum",curCout+num);
        sendBadgeNotification(null, 100, context, curCout+num, curCout + num);
    }

    /**
     * 清理角标
     */
    public static void reduce(Context context) {
        // Sets the stored count to 0 and sends a zero badge, rather than stepping the count down
        // by one.
        clear(context);
    }

    /**
     * 清理角标
     */
    public static void reduce(Context context,int num) {
        clear(context);
    }


   public static void test(Context context,int num) {
        sendBadgeNotification(null, 100, context, num, num);
    }

    /**
     * 清理角标
     */
    public static void clear( Context context) {
        LogUtil.e("--------clear-------- ");
        PreferencesUtil.getInstatnce(context).save("unReadNum",0);
        // Runs after the save, so the stored count and the badge both read 0.
        sendBadgeNotification(null, 100, context, 0, 0);
    }

    /**
     * 初始化数据,
     */
    public static void initNum( Context context) {
        LogUtil.e("--------clear-------- ");
        int curCout = PreferencesUtil.getInstatnce(context).getInt("unReadNum");
        // Only a stored count of 0 causes a send, so a nonzero count leaves the current badge as
        // it is.
        if(curCout==0){
            sendBadgeNotification(null, 100, context, 0, 0);
        }
    }





    /**
     * 发送角标通知
     * 
     * @param notification 通知
     * @param notifyId 采用哪一个通知id
     * @param context
     * @param thisNotifyCount 本次通知消息数(小于当前总数)
     * @param count 当前总数
     */
    public static void sendBadgeNotification(Notification notification, int notifyId, Context context, int thisNotifyCount,
            int count) {
        // Clamps to 0..99: -3 becomes 0, 42 stays 42, and 150 becomes 99. thisNotifyCount is
        // passed on as given.
        count = count <= 0 ? 0 : Math.max(0, Math.min(count, 99));

        String currentHomePackage = getLauncherName(context);

        Log.d(TAG, "currentHomePackage:" + currentHomePackage);

        // The lookup by launcher name happens once; later calls reuse the same Badger.
        if (badger == null) {
            badger = BadgerType.getBadgerByLauncherName(currentHomePackage);
        }
        badger.executeBadge(context, notification, notifyId, thisNotifyCount, count);
    }

    /**
     * 去掉脚标
     * 
     * @param context
     */
    public static void resetBadgeCount(Context context) {
        // Uses notify id 0, where the other senders in this class use 100.
        sendBadgeNotification(null, 0, context, 0, 0);
    }

    private static String getLauncherName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity can return null when no home activity matches. In that case the empty
        // name goes on to the Badger lookup.
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }
}
