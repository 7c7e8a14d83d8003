package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the KuaiShou ad SDK (ad attribution). It keeps the configuration and logs each
 * event with its values, and the OAID from the proxy, under the tag "TurboAgent"; it sends nothing.
 */
public class TurboAgent {
    public static final String TAG = "TurboAgent";
    private static TurboConfig sConfig;

    public static void init(TurboConfig config) {
        sConfig = config;
        log("init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel
                + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        log("onAppActive");
    }

    public static void onRegister() {
        log("onRegister");
    }

    public static void onPay(int amount) {
        log("onPay amount=" + amount);
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole roleName=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole level=" + level);
    }

    public static void onPagePause(Activity activity) {
        log("onPagePause " + activity.getLocalClassName());
    }

    public static void onPageResume(Activity activity) {
        log("onPageResume " + activity.getLocalClassName());
    }

    private static void log(String event) {
        String oaid = sConfig == null || sConfig.oaidProxy == null ? "" : sConfig.oaidProxy.getOAID();
        Log.i(TAG, event + " oaid=" + oaid);
    }
}
