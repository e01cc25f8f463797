/*
 * Reads the installed version name of the app's own package, and returns an empty string when the
 * package lookup fails or the name is null.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    /**
     * 当前安装的版本名，取不到时为 ""
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
