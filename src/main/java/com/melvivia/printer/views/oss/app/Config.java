package com.melvivia.printer.views.oss.app;

/**
 * App-wide paths and the signed-in user.
 */
public class Config {
    /** Storage root, set by the launcher screen. */
    public static String RootFilePath;
    /** Name of the signed-in user, null when nobody is signed in. */
    public static String USERNAME;
    /** Account tier of the signed-in user (0 may save to the cloud). */
    public static int USERTYPE;
}
