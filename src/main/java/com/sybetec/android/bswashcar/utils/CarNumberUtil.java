/*
 * Validates a plate string against a regex that must match the whole string; null gives false.
 */
package com.sybetec.android.bswashcar.utils;

public class CarNumberUtil {

    /**
     * 车牌号：省份简称 + 字母 + 5 位字母或数字（新能源 6 位）
     */
    public static boolean isCarnumberNO(String carNum) {
        return carNum != null && carNum.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}");
    }
}
