/*
 * Forwards game and app events to every plugin registered under the "analytics" category, and
 * relays activity lifecycle callbacks to all plugins through PluginCenter. getInstance must run
 * first: it records the Context that the context-free register call uses, registers the instance
 * with SDKManager so that SDKManager.destroy reaches destroy here, and loads the plugins once.
 * Each event method maps to a string action key and goes through exeAnalytics, which sends that
 * key and the caller's data map to each analytics plugin in turn.
 */
package com.zensatra.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.plugin.Plugin;
import com.zensatra.plugin.PluginCenter;
import com.zensatra.plugin.PluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsManager implements IManager {
    public static final String TAG = "AnalyticsManager";
    /**
     * Set only when getInstance creates the instance; later calls with another Context leave it
     * unchanged, and register always uses this one.
     */
    public static Context mContext;
    public static AnalyticsManager mInstance;
    /**
     * Name of the last non-null analytics plugin an event was sent to; it stays empty until the
     * first dispatch, so getData returns null before then.
     */
    private static String mPluginName = "";

    @Override
    public void destroy() {
        // Clearing the instance lets a later getInstance create a fresh one, re-register it and
        // reload the plugins.
        mInstance = null;
        PluginCenter.destroyAll(mContext);
    }

    /**
     * Synchronized so that concurrent first calls create, register and load plugins only once.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
            mContext = context;
            SDKManager.getInstance(mContext).addManage(AnalyticsManager.class.getName(), mInstance);

            PluginCenter.load(mContext);
        }
        return mInstance;
    }

    private static void exe(Context context, String key, HashMap<String, Object> data) {
        exeAnalytics(context, key, data);
    }

    private static void exe(String key, HashMap<String, Object> data) {
        exeAnalytics(mContext, key, data);
    }

    /**
     * Plugins are looked up on every call, so plugins loaded later are picked up; when none are
     * found it only logs and returns.
     */
    private static void exeAnalytics(Context context, String key, HashMap<String, Object> data) {
        ArrayList<Plugin> plugins = PluginCenter.pluginsWithCategory(context, "analytics");

        if (plugins == null || plugins.isEmpty()) {
            JLog.v(TAG, "cant find plugins analytics");
            return;
        }
        for (Plugin plugin : plugins) {
            if (plugin != null) {
                PluginExecutor.execute(context, plugin.getName(context), key, data, null);
                // Each plugin gets the same key and data map, and after the loop this holds the
                // last plugin's name: plugins A then B leave it as B.
                mPluginName = plugin.getName(context);
            }
        }
    }


    public static void ApplicationOnCreate(Context context, HashMap<String, Object> data) {
        exe(context, "ApplicationOnCreate", data);
    }

    public static void init(Context context, HashMap<String, Object> data) {
        exe(context, "init", data);
    }

    public static void register(HashMap<String, Object> data) {
        exe("register", data);
    }

    public static void login(Context context, HashMap<String, Object> data) {
        exe(context, "login", data);
    }

    /**
     * The public method is named pay, but plugins receive the key paySuccess.
     */
    public static void pay(Context context, HashMap<String, Object> data) {
        exe(context, "paySuccess", data);
    }

    public static void PreInit(Context context, HashMap<String, Object> data) {
        exe(context, "PreInit", data);
    }


    /**
     * Reads data only from the plugin recorded in mPluginName, so with several analytics plugins
     * only the last one's data is returned.
     */
    public static HashMap<String, String> getData(Context context) {
        if (!TextUtils.isEmpty(mPluginName)) {
            return PluginCenter.getData(context, mPluginName);
        }
        return null;
    }

    public static void logout(Context context, HashMap<String, Object> data) {
        exe(context, "logout", data);
    }

    public static void exitGame(Context context, HashMap<String, Object> data) {

        exe(context, "exitGame", data);
    }

    public static void submitGameInfo(Context context, HashMap<String, Object> data) {
        exe(context, "submitGameInfo", data);
    }

    /**
     * These lifecycle relays go to PluginCenter's all-plugin methods, not only to the analytics
     * category.
     */
    public static void pauseAll(Context context) {
        PluginCenter.pluginsPause(context);
    }

    public static void resumeAll(Context context) {
        PluginCenter.pluginsResume(context);
    }

    public static void restartAll(Context context) {
        PluginCenter.pluginsRestart(context);
    }

    public static void startAll(Context context) {
        PluginCenter.pluginsStart(context);
    }

    public static void stopAll(Context context) {
        PluginCenter.pluginsStop(context);
    }

    public static void onNewIntentAll(Intent intent) {
        PluginCenter.newIntentAll(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginCenter.activityResultAll(requestCode, resultCode, data);

    }

    public static void onConfigurationChanged(Configuration newConfig) {

        PluginCenter.configurationChangedAll(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginCenter.restoreInstanceStateAll(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {

        PluginCenter.saveInstanceStateAll(outState);
    }


}
