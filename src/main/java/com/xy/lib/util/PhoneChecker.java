/*
 * Matches phone numbers and email addresses against two precompiled patterns through one shared
 * instance. A null input always gives false, and isValidPhone is the same test as isPhoneNumber.
 */
package com.xy.lib.util;

import java.util.regex.Pattern;

public class PhoneChecker {
    // Mainland mobile numbers: 11 digits starting with 13-19.
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final PhoneChecker INSTANCE = new PhoneChecker();

    public static PhoneChecker getInstance() {
        return INSTANCE;
    }

    public boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    public boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
