/*
 * Bridges the game's analytics calls to the TurboAgent SDK and, alongside it, posts activation,
 * registration and payment events to a server URL through the inherited report method. init
 * configures TurboAgent from the "analytics_data" JSON and builds mReportJson, a single device
 * record that register, login and paySuccess later change and resend. init must therefore run
 * first, or those calls only notify TurboAgent. Page pause and resume go to TurboAgent, and
 * submitGameInfo maps role creation and level-up to SDK events. The remaining actions only log.
 */
package com.zensatra.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zensatra.common.JZContent;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouAdvert extends PluginAnalytics{
    private static final String TAG = "KuaiShouAdvert";
    /**
     * Accumulating report payload, created by the first init that carries analytics_data. Later
     * actions overwrite "action" and add fields, so each report carries the device fields plus
     * whatever uid and money earlier calls set. While it is null, register, login and paySuccess
     * skip their server reports.
     */
    private JSONObject mReportJson;
    /**
     * Report endpoint, set only when init receives a non-empty "url". While it stays null or
     * empty, no server report is sent, even though mReportJson keeps being updated.
     */
    private String mReportUrl;

    @Override
    public void onCreate(Context context) {
        JLog.d(TAG, "onCreate");
    }

    @Override
    public void onPause(Context context) {
        JLog.d(TAG, "onPause");
        try{
            // The cast requires an Activity context. A ClassCastException or SDK error is caught
            // and logged, so a failed pause report does not escape into the host's lifecycle
            // callback.
            TurboAgent.onPagePause( (Activity) context);
        } catch (Exception e) {
            JLog.e(TAG, "onPause", e);
        }
    }

    @Override
    public void onResume(Context context) {
        JLog.d(TAG, "onResume");
        try{
            // Uses the same guarded Activity cast as onPause, here marking the page as resumed for
            // TurboAgent.
            TurboAgent.onPageResume( (Activity) context);
        } catch (Exception e) {
            JLog.e(TAG, "onResume", e);
        }
    }

    @Override
    public void onDestroy(Context context) {
        JLog.d(TAG, "onDestroy");
    }

    @Override
    public void ApplicationOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback) {

    }


    @Override
    public void analytics(Context context, HashMap params, PluginExecutor.executeCallback callback) {

    }

    @Override
    public void exitGame(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "exitGame");
        // Treats leaving the game as a page pause on the given Activity, the same SDK call that
        // onPause makes.
        TurboAgent.onPagePause((Activity) context);
    }

    @Override
    public void init(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        // All init work depends on params. With null params only an error is logged. Without
        // analytics_data nothing is configured and mReportJson stays null.
        if (params != null) {
            JSONObject jsonData = (JSONObject) params.get("analytics_data");
            // Declared final because the anonymous OAIDProxy below captures it and returns it
            // whenever the SDK asks.
            final String oaid = (String) params.get("oaid");
            String imei = (String) params.get("imei");
            String androidid = (String) params.get("androidid");
            String ctype = (String) params.get("ctype");
            String gid = (String) params.get("gid");
            String deviceno = (String) params.get("deviceno");
            String url = (String) params.get("url");
            if (jsonData != null) {
                // With no OAID, the SDK is configured from appid, app_name and channel_name alone.
                // optString yields an empty string for any of these keys that is missing.
                if (TextUtils.isEmpty(oaid)) {
                    JLog.d(TAG, "jsonData: " + jsonData.optString("appid"));
                    TurboAgent.init(
                            TurboConfig.TurboConfigBuilder.create(context)
                                    .setAppId(jsonData.optString("appid"))
                                    .setAppName(jsonData.optString("app_name"))
                                    .setAppChannel(jsonData.optString("channel_name"))
                                    .setEnableDebug(false)
                                    .build());
                } else {
                    JLog.d(TAG, "oaid: " + oaid);
                    // A non-empty OAID is supplied through an OAIDProxy that always returns the
                    // captured value, so the SDK never has to obtain one itself.
                    TurboAgent.init(
                            TurboConfig.TurboConfigBuilder.create(context)
                                    .setAppId(jsonData.optString("appid"))
                                    .setAppName(jsonData.optString("app_name"))
                                    .setAppChannel(jsonData.optString("channel_name"))
                                    .setOAIDProxy(new OAIDProxy() {
                                        @Override
                                        public String getOAID() {
                                            return oaid;
                                        }
                                    })
                                    .setEnableDebug(false)
                                    .build());
                }
                // Signals app activation after every configure, including repeat init calls. The
                // server activation report below is sent only the first time.
                TurboAgent.onAppActive();
                // The null check makes the record and the activation report one-time: a second
                // init neither rebuilds the device fields nor resends "act", even if its params
                // differ.
                if (mReportJson == null) {
                    try {
                        mReportJson = new JSONObject();
                        // putOpt skips null values, so absent params such as a missing imei are
                        // left out of the JSON rather than stored as null.
                        mReportJson.putOpt(REPORT_ACTION, REPORT_ACTION_ACTIVATE);
                        mReportJson.putOpt(REPORT_DATA_IMEI, imei);
                        mReportJson.putOpt(REPORT_DATA_OAID, oaid);
                        mReportJson.putOpt(REPORT_DATA_ANDROIDID, androidid);
                        mReportJson.putOpt(REPORT_DATA_GID,gid);
                        mReportJson.putOpt(REPORT_DATA_DEVICENO,deviceno);
                        mReportJson.putOpt(REPORT_DATA_CTYPE,ctype);
                        // The URL is remembered only when present. That stored value is what later
                        // lets register and paySuccess post their own events.
                        if (!TextUtils.isEmpty(url)) {
                            mReportUrl = url;
                            JLog.d(TAG,"url: "+url);
                            // The payload is the whole record serialized at this moment, e.g.
                            // {"action":"act","imei":…,"oaid":…}. Responses and failures are only
                            // logged.
                            report(context, url, REPORT_ACTION_ACTIVATE, mReportJson.toString(), new HttpClient.HttpResponseListener() {
                                @Override
                                public void onSucceed(Object returnObj) {
                                    JLog.d(TAG, ""+returnObj);
                                }

                                @Override
                                public void onFailed(HttpClientError error) {
                                    JLog.e(TAG, "act error: " + error.messages);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "act report error: ", e);
                    }
                }
            }
        } else {
            JLog.e(TAG, "params null");
        }

    }

    @Override
    public void register(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "register: method: "+params.get("method")+" status: "+params.get("status")+" ");
        if (params != null) {
            // Notifies TurboAgent of a registration whenever params is non-null, whether or not
            // init has built mReportJson.
            TurboAgent.onRegister();
            if (mReportJson != null) {
                try {
                    // Overwrites the action kept from init with "reg" and adds uid, which stays in
                    // the record and is also sent with later pay reports.
                    mReportJson.put(REPORT_ACTION, REPORT_ACTION_REG);
                    // put with a null value removes the key, so a register without uid drops any
                    // uid that login stored earlier.
                    mReportJson.put(REPORT_DATA_UID, params.get("uid"));
                    if (!TextUtils.isEmpty(mReportUrl)) {
                        report(context, mReportUrl, REPORT_ACTION_REG, mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object returnObj) {
                                JLog.d(TAG, ""+returnObj);
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }

    }

    @Override
    public void login(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "login");
        // Concatenation turns a missing uid into the text "null", which is then stored as is.
        String uid = params.get("uid") + "";
        if (mReportJson != null) {
            try {
                // login posts nothing itself; it only updates the uid that the next reg or pay
                // report will carry.
                mReportJson.put(REPORT_DATA_UID, uid);
            } catch (JSONException e) {
                JLog.e(TAG, "login report error: ", e);
            }
        }
    }

    @Override
    public void logout(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "logout");
    }

    @Override
    public void payRequest(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "payRequest: " +
                "Amount: " + params.get("Amount") +
                "ProductName: " + params.get("ProductName") +
                "ProductDesc: " + params.get("ProductDesc") +
                "GameServerId: " + params.get("GameServerId") +
                "GameServerName: " + params.get("GameServerName") +
                "RoleId: " + params.get("RoleId") +
                "RoleName: " + params.get("RoleName"));
    }

    @Override
    public void paySuccess(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "paySuccess: " +
                "Amount: " + params.get("Amount") +
                "ProductID: " + params.get("ProductID") +
                "ProductName: " + params.get("ProductName") +
                "ProductDesc: " + params.get("ProductDesc") +
                "GameServerId: " + params.get("GameServerId") +
                "GameServerName: " + params.get("GameServerName") +
                "RoleId: " + params.get("RoleId") +
                "RoleName: " + params.get("RoleName"));
        // Amount may arrive as any object and is checked through its string form. A missing value,
        // or one Utils.isNumeric rejects, reports 0; an Amount of 600 gives amountInt 600.
        String amount = params.get("Amount") + "";
        int amountInt = 0;
        if (Utils.isNumeric(amount)) {
            amountInt = Integer.parseInt(amount);
        }
        // status is parsed but not used further here; a missing or non-numeric value counts as 0.
        int status = 0;
        if (Utils.isNumeric(params.get("status") + "")) {
            status = Integer.parseInt(params.get("status") + "");
        }
        // TurboAgent is told the amount even when it is 0 and even if init never ran.
        TurboAgent.onPay(amountInt);
        if (mReportJson != null) {
            try {
                // The record's action becomes "pay" and money is added. uid and device fields from
                // earlier calls go along, e.g. {"action":"pay","uid":"42","money":600,…}.
                mReportJson.put(REPORT_ACTION, REPORT_ACTION_PAY);
                mReportJson.put(REPORT_DATA_MONEY,amountInt);
                if (!TextUtils.isEmpty(mReportUrl)) {
                    report(context, mReportUrl, REPORT_ACTION_PAY, mReportJson.toString(), new HttpClient.HttpResponseListener() {
                        @Override
                        public void onSucceed(Object returnObj) {
                            JLog.d(TAG, ""+returnObj);
                        }

                        @Override
                        public void onFailed(HttpClientError error) {
                            JLog.e(TAG, "reg error: " + error.messages);
                        }
                    });
                }
            } catch (JSONException e) {
                JLog.e(TAG, "reg report error: ", e);
            }
        }
    }

    @Override
    public void submitGameInfo(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "submitGameInfo: " +
                "dataType: " + params.get("dataType") +
                "GameServerId: " + params.get("GameServerId") +
                "GameServerName: " + params.get("GameServerName") +
                "guild: " + params.get("guild") +
                "RoleId: " + params.get("RoleId") +
                "RoleLevel: " + params.get("RoleLevel") +
                "RoleName: " + params.get("RoleName") +
                "totalConSume: " + params.get("totalConSume") +
                "totalRecharge: " + params.get("totalRecharge") +
                "vipLevel: " + params.get("vipLevel"));
        // dataType must parse as a decimal int. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException before any SDK call, which Plugin.execute
        // reports to its callback.
        int dataType = Integer.parseInt(params.get("dataType") + "");
        switch (dataType){
            case JZContent.SUBMIT_TYPE_CREATE_ROLE:
                // A missing RoleName is passed to the SDK as the text "null".
                TurboAgent.onGameCreateRole(params.get("RoleName") + "");
                break;
            case JZContent.SUBMIT_TYPE_LEVEL_UP:
                // Level-up events need RoleLevel to parse as an int, in the same way as dataType.
                TurboAgent.onGameUpgradeRole(Integer.parseInt(params.get("RoleLevel") + ""));
                break;
            // Other data types are logged above and produce no SDK event.
            default:
                break;
        }
    }

    @Override
    public String getCategory(Context context) {
        // PluginCenter compares this value case-insensitively when collecting plugins by category
        // or action.
        return "analytics";
    }

    @Override
    public HashMap<String, String> getData(Context context) {
        // No data is exposed, so PluginCenter.getData returns null for this plugin.
        return null;
    }

    @Override
    public String getName(Context context) {
        // Key under which PluginCenter stores this plugin, and the name that filtered loading
        // compares against its list.
        return "kuaishou";
    }

    @Override
    public int getVersion(Context context) {
        // Appears in PluginCenter's log when the plugin is registered.
        return 4;
    }



}
