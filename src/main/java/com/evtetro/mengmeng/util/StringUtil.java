package com.evtetro.mengmeng.util;

public class StringUtil {

    /**
     * Returns true only for an 11-character string of digits that starts with "1". Long.parseLong
     * also accepts a leading "+" or "-", but those fail the "1" check. A null input makes
     * parseLong throw NumberFormatException, so the result is false.
     */
    public static boolean isPhone(String phone) {
        boolean result = false;
        try {
            Long.parseLong(phone);
        } catch (NumberFormatException e) {
            return result;
        }
        if (phone.length() == 11 && phone.startsWith("1")) {
            result = true;
        }
        return result;
    }

    public static void main(String[] args) {
        Integer a = 123;
        long b = a;
        Long c = b;
        System.out.println(c);
    }

}
