/*
 * Checks that the whole string is an 11-digit mobile number; null gives false.
 */
package com.sybetec.android.bswashcar.utils;

public class PhoneUtils {

    /**
     * 大陆手机号：1[3-9] 开头的 11 位数字
     */
    public static boolean isMobileNO(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
