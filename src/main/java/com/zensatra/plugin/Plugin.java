/*
 * Base type for the plugins that PluginCenter loads. It declares the Activity lifecycle hooks and
 * identity getters the center broadcasts to. It also adds reflective dispatch, so an action name
 * is run as a method of that name taking (Context, HashMap, executeCallback): isActionSupported
 * tells whether such a method exists, and execute invokes it. getPluginParams picks a plugin's
 * entry out of a JSON config array.
 */
package com.zensatra.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Plugin extends PluginContent {



    public abstract void onCreate(Context context);

    public   abstract void onStart(Context context);

    public   abstract void onResume(Context context);

    public  abstract void onPause(Context context);

    public   abstract void onStop(Context context);

    public  abstract void onDestroy(Context context);

    public abstract void onNewIntent(Intent intent);

    public abstract void onRestart(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);


    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void  onSaveInstanceState(Bundle outState);

    public abstract void  onRestoreInstanceState(Bundle savedInstanceState);


    abstract public String getName(Context context);
    abstract public String getCategory(Context context);
    abstract public HashMap<String, String> getData(Context context);
    abstract public int getVersion(Context context);


    /**
     * Returns the last entry of the plugin array whose "name" matches the given plugin name.
     * @param pluginName
     * @param plugins
     */
    public JSONObject getPluginParams(String pluginName, JSONArray plugins) {
        // Elements that are not JSON objects are skipped. The result is null when the array is
        // empty or nothing matches.
        JSONObject jsonObject=null;
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.optJSONObject(i);
            if (plugin != null) {
                if (pluginName.equals(plugin.optString("name"))) {
                    jsonObject=plugin;
                }
            }

        }
        return jsonObject;
    }


    public boolean isActionSupported(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            return false;
        }
        try {
            Class cls = this.getClass();
            // getDeclaredMethod searches only the concrete class. An action that is merely
            // inherited, such as PluginAnalytics.gameExit, counts as unsupported unless the
            // subclass overrides it. Parameter types must match exactly.
            Method method = cls.getDeclaredMethod(actionName, Context.class, HashMap.class, PluginExecutor.executeCallback.class);
            // A failed lookup throws NoSuchMethodException instead of returning null, so reaching
            // this line means the action exists.
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    final Object execute(Context context, String actionName, HashMap params, PluginExecutor.executeCallback callback) {
        try {
            Class cls = this.getClass();
            Method method = cls.getDeclaredMethod(actionName, Context.class, HashMap.class, PluginExecutor.executeCallback.class);
            // Returns the action's own return value, which is null for every void action shown.
            return method.invoke(this, context, params, callback);
        } catch (Exception e) {
            // Every failure ends up here, including an exception thrown inside the action, which
            // invoke wraps in InvocationTargetException. All of them reach the callback as an
            // action-not-found error.
            e.printStackTrace();
            if (callback != null) {
                callback.onExecutionFailure(PluginError.actionNotFoundError(
                        actionName));
            }
        }
        return null;
    }

}
