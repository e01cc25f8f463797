// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) StringUtils: emptiness test and masked bank card numbers.
package com.asuka.android.asukaandroid.comm.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** "6222020200112233" -> "**** **** **** 2233": all but the last four digits masked, in groups of four from the end. */
    public static String bankNum(String cardNo) {
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        StringBuilder out = new StringBuilder();
        int n = cardNo.length();
        for (int i = 0; i < n; i++) {
            if (i > 0 && (n - i) % 4 == 0) {
                out.append(' ');
            }
            out.append(i < n - 4 ? '*' : cardNo.charAt(i));
        }
        return out.toString();
    }
}
