/*
 * Shared base for analytics plugins. It fixes the JSON keys and action values of server reports,
 * supplies report to post them, and declares the analytics actions that Plugin.execute dispatches
 * by name. The lifecycle hooks it does not need become no-ops, so a subclass overrides only what
 * it uses. A subclass builds one JSON payload with these keys and passes its string form to
 * report, together with the matching action value as the event.
 */
package com.zensatra.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

public abstract class PluginAnalytics extends Plugin {



    /**
     * 上报数据的字段与取值
     */
    protected static final String REPORT_ACTION = "action";
    /**
     * Values stored under REPORT_ACTION. The same string is also passed to report as its event
     * argument, so the action appears both inside the JSON and as a form field.
     */
    protected static final String REPORT_ACTION_ACTIVATE = "act";
    protected static final String REPORT_ACTION_REG = "reg";
    protected static final String REPORT_ACTION_PAY = "pay";
    protected static final String REPORT_DATA_IMEI = "imei";//用户 IMEI
    protected static final String REPORT_DATA_OAID = "oaid";//用户的 OAID
    protected static final String REPORT_DATA_ANDROIDID = "androidid";//用户 Android_id
    protected static final String REPORT_DATA_UID = "uid";//用户 ID，即游戏中用户身份标识
    protected static final String REPORT_DATA_CTYPE = "ctype";
    protected static final String REPORT_DATA_GID = "gid";
    protected static final String REPORT_DATA_DEVICENO = "deviceno";
    /**
     * Key for the paid amount, which KuaiShouAdvert stores as an int.
     */
    protected static final String REPORT_DATA_MONEY = "money";



    /**
     * 上传数据
     */
    protected void report(Context context, String url, String event, String data, HttpClient.HttpResponseListener listener) {
        // A null or empty payload sends nothing, and the listener is then never called.
        if (!TextUtils.isEmpty(data)) {
            // The POST carries three form fields: event names the action, type holds the fixed
            // "1", and data holds the serialized JSON.
            Map<String, Object> params = new HashMap<>();
            params.put("event", event);
            params.put("type", "1");
            params.put("data", data);
            // Sending goes through HttpClient's shared instance; success or failure is delivered
            // only to the listener.
            HttpClient.getInstance().httpPost(context, url, params, listener);
        }
    }

    /**
     * Declared for application start; KuaiShouAdvert implements it as an empty method.
     */
    public abstract void ApplicationOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 上报数据
     * @param context
     * @param params
     * @param callback
     */
    public abstract void analytics(Context context, HashMap params, PluginExecutor.executeCallback callback);


    /**
     * 退出游戏
     * @param context
     * @param params
     * @param callback
     */
    public abstract void exitGame(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 初始化
     * @param params
     * @param callback
     */
    public abstract void init(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 注册
     * @param params
     * @param callback
     */
    public abstract void register(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 登录
     * @param params
     * @param callback
     */
    public abstract void login(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 注销
     * @param params
     * @param callback
     */
    public abstract void logout(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 下单
     * @param params
     * @param callback
     */
    public abstract void payRequest(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 支付成功
     * @param params
     * @param callback
     */
    public abstract void paySuccess(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 提交游戏内属性
     * @param params
     * @param callback
     */
    public abstract void submitGameInfo(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * 游戏退出
     * @param params
     * @param callback
     */
    public void gameExit(Context context, HashMap params, PluginExecutor.executeCallback callback){}

    /**
     * The lifecycle hooks below do nothing by default, so PluginCenter's broadcasts have no effect
     * on plugins that do not override them.
     */
    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }



}
