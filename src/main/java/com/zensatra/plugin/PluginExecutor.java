/*
 * Runs a named action on a plugin that PluginCenter returns, and reports the outcome through an
 * executeCallback. execute checks readiness, then the plugin name, then the action. An early
 * failure is reported at once on the calling thread and null is returned. Otherwise execute
 * returns whatever the plugin's own execute returns. The two public dispatch methods call the
 * callback directly on the main thread; from any other thread they put the callback and its
 * payload in a Hashtable and post it to sHandler, so it runs on the main thread.
 */
package com.zensatra.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 执行插件动作
 */
public class PluginExecutor {

    /**
     * The message codes and Hashtable keys are private, so only the two dispatch methods below can
     * build messages that sHandler understands.
     */
    private static final int MESSAGE_EXECUTION_SUCCESS = 0;
    private static final int MESSAGE_EXECUTION_FAILED = 1;
    private static final String KEY_OBJ = "obj";
    private static final String KEY_CALLBACK = "callback";


    /**
     * Bound to the main looper, whichever thread loads this class: queued callbacks run on the
     * main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // The callback and payload come back out of the Hashtable built by a dispatch method. A
        // payload that was null is absent from the table, so get returns null and the callback
        // receives null.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EXECUTION_FAILED:
                    ((PluginExecutor.executeCallback) ((Hashtable) msg.obj).get(KEY_CALLBACK)).onExecutionFailure((PluginError) ((Hashtable) msg.obj).get(KEY_OBJ));
                    break;
                case MESSAGE_EXECUTION_SUCCESS:
                    ((PluginExecutor.executeCallback) ((Hashtable) msg.obj).get(KEY_CALLBACK)).onExecutionSuccess(((Hashtable) msg.obj).get(KEY_OBJ));
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing in
            // a plain Handler.
            return false;
        }
    });

    public PluginExecutor() {
    }

    /**
     * Returns null on every early failure. A caller that passes a null callback gets no failure
     * report at all, only the null result.
     */
    public static final Object execute(Context context, String pluginName, String action, HashMap options, PluginExecutor.executeCallback callback) {

        // With a context, the center is loaded and execution continues. Only without a context
        // does the missing center become a failure.
        if (!PluginCenter.isReady()) {
            if (context != null) {
                PluginCenter.load(context);
            } else {
                dispatchFailure(callback, PluginError.PLUGINCENTER_NOT_READY);
                return null;
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so either one is reported as a missing
        // parameter. The context of the error names which argument was missing.
        if (TextUtils.isEmpty(pluginName)) {
            dispatchFailure(callback, PluginError.requiredParamsMissedError("pluginName"));
            return null;
        }

        if (TextUtils.isEmpty(action)) {
            dispatchFailure(callback, PluginError.requiredParamsMissedError("action"));
            return null;
        }

        Plugin plugin = PluginCenter.pluginWithName(pluginName);
        if (null == plugin) {
            plugin = PluginCenter.pluginWithName(pluginName);
            if (null == plugin) {
                dispatchFailure(callback, PluginError.pluginNotFoundError(pluginName));
                return null;
            }
        }
        // The context may be null here if the center was already ready.
        return plugin.execute(context, action, options, callback);
    }

    /**
     * Calls the callback on the current thread with no main-thread hop, unlike
     * dispatchExecutionFailure.
     */
    private static final void dispatchFailure(executeCallback callback, PluginError pluginError) {
        if (callback != null) {
            callback.onExecutionFailure(pluginError);
        }
    }

    /**
     * 执行失败数据回调子线程处理
     *
     * @param callback    回调
     * @param pluginError 错误
     */
    public static final void dispatchExecutionFailure(executeCallback callback, PluginError pluginError) {
        if (callback != null) {

            // The callback runs synchronously when already on the main thread, so it completes
            // before this method returns. From other threads the call returns before the callback
            // runs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onExecutionFailure(pluginError);
            } else {
                Hashtable responseData = new Hashtable();
                responseData.put(KEY_CALLBACK, callback);
                // Hashtable rejects null values with a NullPointerException, so a null error is
                // left out of the table and reaches the callback as null.
                if (pluginError != null)
                    responseData.put(KEY_OBJ, pluginError);

                Message msg = sHandler.obtainMessage(MESSAGE_EXECUTION_FAILED, responseData);
                sHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 执行成功数据回调子线程处理
     *
     * @param callback 回调
     * @param data     数据
     */
    public static final void dispatchExecutionSuccess(executeCallback callback, Object data) {
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onExecutionSuccess(data);
            } else {
                Hashtable responseData = new Hashtable();
                responseData.put(KEY_CALLBACK, callback);
                // Same null guard as in the failure path, so a null result reaches
                // onExecutionSuccess as null.
                if (data != null) {
                    responseData.put(KEY_OBJ, data);
                }
                Message msg = sHandler.obtainMessage(MESSAGE_EXECUTION_SUCCESS, responseData);
                sHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Exactly one of the two methods is called for each outcome that is reported. For early
     * failures in execute, it runs on the caller's thread.
     */
    public interface executeCallback {

        void onExecutionSuccess(Object data);

        void onExecutionFailure(PluginError err);
    }


}
