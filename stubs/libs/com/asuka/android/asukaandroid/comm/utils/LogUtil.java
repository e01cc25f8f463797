// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) LogUtil: android.util.Log tagged with the caller's class.
package com.asuka.android.asukaandroid.comm.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(tag(), String.valueOf(content));
    }

    private static String tag() {
        String caller = new Throwable().getStackTrace()[2].getClassName();
        return caller.substring(caller.lastIndexOf('.') + 1);
    }
}
