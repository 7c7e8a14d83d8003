package com.zensatra.plugin;

import android.text.TextUtils;

/**
 * Error value passed to a plugin callback: an integer code from the constants below, three text
 * fields and an optional context object. The factory methods fill only the code, the description
 * and the context, leaving failure reason and recovery suggestion empty.
 */
public class PluginError {

    public static final int CODE_REQUIRED_PARAMS_MISSED = 10001;
    public static final int CODE_PLUGIN_NOT_FOUND = 10002;
    public static final int CODE_ACTION_NOT_FOUND = 10003;
    public static final int CODE_PLUGINCENTER_NOT_READY = 10004;

    /**
     * One instance is shared by every caller that reports this case. Its context is null, unlike
     * the factory-made errors.
     */
    public static final PluginError PLUGINCENTER_NOT_READY = new PluginError(CODE_PLUGINCENTER_NOT_READY, "Plugin center not ready","", "", null);


    public int code = 0;
    public String description = null;
    public String failureReason = null;
    public String recoverySuggestion = null;
    /**
     * The factories put the missing or unknown name here, for example "pluginName" or "action".
     */
    public Object context = null;



    public static final PluginError pluginNotFoundError(Object context) {
        return new PluginError(CODE_PLUGIN_NOT_FOUND, "Plugin not found", "", "", context);
    }

    public static final PluginError actionNotFoundError(Object context) {
        return new PluginError(CODE_ACTION_NOT_FOUND, "Action not found", "", "", context);
    }

    public static final PluginError requiredParamsMissedError(Object context) {
        return new PluginError(CODE_REQUIRED_PARAMS_MISSED, "Required parameters missed", "", "", context);
    }

    @Override
    public String toString() {
        // Empty or null fields are skipped, and code and context are never printed. For example,
        // pluginNotFoundError gives "description:Plugin not found". If the description is empty
        // but failureReason is set, the text begins with "|failureReason:".
        StringBuilder printDesc = new StringBuilder(1024);
        if (!TextUtils.isEmpty(this.description)) printDesc.append("description:" + this.description);
        if (!TextUtils.isEmpty(this.failureReason)) printDesc.append("|failureReason:" + this.failureReason);
        if (!TextUtils.isEmpty(this.recoverySuggestion))
            printDesc.append("|recoverySuggestion:" + this.recoverySuggestion);

        return printDesc.toString();
    }


    public PluginError(int errCode, String description, String failureReason, String recoverySuggestion, Object context) {
        this.code = errCode;
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
        this.context = context;
    }
}
