/*
 * Holds one app-wide constant string for other classes to read.
 */
package com.sybetec.android.bswashcar.utils;

public class Constants {
    /**
     * 微信开放平台 AppID
     */
    public static final String APP_ID = "wx0000000000000000";
}
