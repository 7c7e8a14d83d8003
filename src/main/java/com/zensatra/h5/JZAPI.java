/*
 * Holds the SDK's endpoint URLs and storage keys as constants, with every endpoint built on one
 * base address that onLine selects.
 */
package com.zensatra.h5;

public class JZAPI {
    public static final String VERSION = "1.0.7";
    private static final String TAG = "JZAPI";
    /**
     * onLine is not final, so the base address is computed when the class initializes, and
     * changing onLine later leaves API_JZYX and every URL built from it unchanged.
     */
    public static boolean onLine = true;
    public static final String HIDE_TIME = "hide_time";
    public static final String API_JZYX = onLine ? "https://h5sdk.gamesdk.example/" : "http://dev-h5sdk.gamesdk-dev.example/";
    public static final String API_MAIN = API_JZYX + "h5sdk/enter.html?os=android&advType=sdk";
    public static final String API_REPORT = API_JZYX + "log/report";
    public static final String USER_MENU = API_JZYX + "s/um";
    public static final String BINDING = API_JZYX + "auth/binding";
    public static final String INTERFACE_INIT = API_JZYX + "sdk/device/init";
    public static final String API_VERSION_DEFAULT = "1.1.8";
    /**
     * Key for the server-assigned device number, which MainActivity saves after init and sends
     * back on the next init.
     */
    public static final String SAVE_DATA_KEY_DEVICENO = "deviceno";
    public static final String SAVE_DATA_KEY_DOTURL = "doturl";
    public static final String API_TYPE = "android";

}
