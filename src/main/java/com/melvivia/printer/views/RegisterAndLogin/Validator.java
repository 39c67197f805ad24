package com.melvivia.printer.views.RegisterAndLogin;

import java.util.regex.Pattern;

/**
 * The rules the account screens check before anything is sent to the server.
 */
public class Validator {
    /** User name: a letter, then letters, digits or underscores; 6 to 18 characters in all. */
    public static final String REGEX_USERNAME = "^[a-zA-Z]\\w{5,17}$";
    /** Password: letters and digits only, 6 to 16 characters. */
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,16}$";
    /** Mobile number: 11 digits, a mainland China number starting 13 to 19. */
    public static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    /**
     * The whole string has to match. A null argument throws NullPointerException instead of giving
     * false.
     */
    public static boolean isUserName(String username) {
        return Pattern.matches(REGEX_USERNAME, username);
    }

    public static boolean isPassword(String password) {
        return Pattern.matches(REGEX_PASSWORD, password);
    }

    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }
}
