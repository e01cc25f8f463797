/*
 * Pins each validator's rules with one or more accepted inputs and near misses that each break one
 * rule.
 */
package com.sybetec.android.bswashcar.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks behind the auth, car and account forms: ID number, plate, mobile number. */
public class ValidatorsTest {
    @Test
    public void idCardNeedsARealBirthDateAndCheckDigit() throws Exception {
        assertTrue(IDCardUtils.isIDCard("11010519491231002X"));
        assertTrue(IDCardUtils.isIDCard("11010519491231002x"));
        // 2000-02-29 is accepted because 2000 is a leap year, while 1900-02-29 and 1949-02-30
        // below are not real dates.
        assertTrue(IDCardUtils.isIDCard("110105200002290021"));
        assertTrue(IDCardUtils.isIDCard("110105491231002"));
        // This is the accepted first number with its X check digit replaced by 1.
        assertFalse(IDCardUtils.isIDCard("110105194912310021"));
        assertFalse(IDCardUtils.isIDCard("110105190002290025"));
        assertFalse(IDCardUtils.isIDCard("110105194902300020"));
        // A birth year of 2999 is rejected, and so are a 15-digit number with month 13 and
        // 17-character inputs.
        assertFalse(IDCardUtils.isIDCard("110105299912310020"));
        assertFalse(IDCardUtils.isIDCard("110105491331002"));
        assertFalse(IDCardUtils.isIDCard("11010519491231002"));
        assertFalse(IDCardUtils.isIDCard("1101051949123100X"));
    }

    @Test
    public void plateIsProvinceLetterAndFiveOrSix() {
        assertTrue(CarNumberUtil.isCarnumberNO("京A12345"));
        // After the province character and letter, six characters (D12345) pass as well as five;
        // four or seven fail below.
        assertTrue(CarNumberUtil.isCarnumberNO("粤BD12345"));
        assertFalse(CarNumberUtil.isCarnumberNO("京A1234"));
        assertFalse(CarNumberUtil.isCarnumberNO("京A1234567"));
        assertFalse(CarNumberUtil.isCarnumberNO("京112345"));
        assertFalse(CarNumberUtil.isCarnumberNO("AA12345"));
        assertFalse(CarNumberUtil.isCarnumberNO("京a12345"));
    }

    @Test
    public void mobileIsElevenDigitsFrom13To19() {
        assertTrue(PhoneUtils.isMobileNO("13800000002"));
        assertTrue(PhoneUtils.isMobileNO("19912345678"));
        // A second digit of 2 is outside 3 to 9.
        assertFalse(PhoneUtils.isMobileNO("12800000002"));
        assertFalse(PhoneUtils.isMobileNO("1380000000"));
        assertFalse(PhoneUtils.isMobileNO("138000000021"));
        assertFalse(PhoneUtils.isMobileNO("1380000000a"));
    }
}
