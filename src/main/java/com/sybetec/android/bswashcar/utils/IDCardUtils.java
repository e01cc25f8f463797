/*
 * Checks 15- or 18-digit ID numbers by format, by check digit (18-digit only) and by a real birth
 * date that is before now. Any other length or character set returns false.
 */
package com.sybetec.android.bswashcar.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验（15 位、18 位）
 */
public class IDCardUtils {
    /**
     * One weight per each of the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isIDCard(String id) throws ParseException {
        if (id == null) {
            return false;
        }
        String birth;
        if (id.matches("\\d{15}")) {
            // 15-digit numbers carry a 6-digit yyMMdd birth date at offset 6, which is read as
            // 19yy.
            birth = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dXx]")) {
            birth = id.substring(6, 14);
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Each character here is a digit because the regex allowed X only in the last
                // place.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // Sum 189 gives 189 % 11 = 2, so the last character must be 'X'; a lowercase 'x' is
            // accepted through toUpperCase.
            if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                return false;
            }
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March.
        format.setLenient(false);
        // With a ParsePosition, a failure returns null rather than throwing.
        Date date = format.parse(birth, new ParsePosition(0));
        return date != null && date.before(new Date());
    }
}
