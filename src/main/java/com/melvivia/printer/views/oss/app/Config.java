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
    /**
     * The app's server, which every request is addressed to. The system property app.server
     * points runs and tests at a stand-in on 127.0.0.1 (stubs/fakeserver).
     */
    public static String SERVER = System.getProperty("app.server", "http://203.0.113.10");
    /**
     * The object storage's endpoint, where the labels kept in the cloud are (LabelOperation). The
     * system property app.storage points runs and tests at a stand-in on 127.0.0.1
     * (stubs/fakestorage).
     */
    public static String STORAGE = System.getProperty("app.storage", "http://oss-cn-shenzhen.aliyuncs.com");
}
