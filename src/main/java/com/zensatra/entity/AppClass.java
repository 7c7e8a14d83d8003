/*
 * JavaScript bridge for the game page's WebView, plus an activity-result hook for account binding.
 * gotoGame parses the page's personal parameters, shows the floating button, and stores the uid in
 * shared preferences and on the shared UserEntity. Half a second later it posts uid, gid and ctype
 * to a stored URL and uses the reply to set the button's hide state, red dot and menu items.
 * onActivityResult posts a returned code, with the current user's uid and gid, to the binding API
 * and writes the reply's message into the page's bindTips element. Bridge work is moved onto the
 * UI thread with runOnUiThread.
 */
package com.zensatra.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.FloatViewManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClass {

    private static final String TAG = "AppClass";
    private static AppClass mInstance;
    private final FragmentManager fragmentManager;
    private Activity mActivity;
    private JsonArray mMenu;
    private boolean firstClick = true;
    private List<UserMenuInfoBean.MenusBean> menus;
    private WebView mWebView;
    private FloatViewManager button;

    /**
     * Only the first call builds the instance. Later arguments are ignored, and dmap is ignored on
     * every call; this path leaves mMenu null.
     */
    public static synchronized AppClass getInstance(Activity activity, FragmentManager supportFragmentManager, WebView webView, FloatViewManager button, Map<String, Object> dmap) {

        if (mInstance == null) {
            mInstance = new AppClass(activity, supportFragmentManager, webView, button);
        }
        return mInstance;
    }

    /**
     * Same as the four-argument constructor but also keeps a menu array.
     */
    public AppClass(Activity activity, FragmentManager supportFragmentManager, WebView webView,
                    JsonArray menu, FloatViewManager floatButton) {
        this.fragmentManager = supportFragmentManager;
        this.button = floatButton;
        this.mActivity = activity;
        this.mMenu = menu;
        this.mWebView = webView;
    }

    public AppClass(Activity activity, FragmentManager supportFragmentManager, WebView webView,
                    FloatViewManager floatButton) {
        this.fragmentManager = supportFragmentManager;

        this.button = floatButton;
        this.mActivity = activity;
        this.mWebView = webView;
    }

    /**
     * 插件支持重新返回授权
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with result 200 and non-null data is handled. 100 is the request code
        // DialogClass.auth uses when it starts the WeChat entry activity.
        if (resultCode == 200 && requestCode == 100 && data != null) {
            String code = data.getStringExtra("code");
            UserEntity userEntity = AppInfo.getInstance().getUserEntity();
            String uid = userEntity.getUid();
            String gid = userEntity.getGid();
            Map dmap = new HashMap();
            // Concatenating with "" turns a missing extra into the string "null" rather than a
            // null value.
            dmap.put("code", code + "");
            dmap.put("uid", uid);
            dmap.put("gid", gid);
            HttpClient.getInstance().httpPost(mActivity, JZAPI.BINDING, dmap, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object o) {
                    // This default text is shown when the reply cannot be parsed or carries no
                    // positive statusCode.
                    String msg = "绑定失败";
                    String json = (String) o;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JLog.d(TAG, "onActivityResult: json:" + jsonObject);
                        // A missing statusCode reads as 0 and keeps the default text. Any positive
                        // code shows the server's message, and only 200 also reloads the page.
                        int statusCode = jsonObject.optInt("statusCode", 0);
                        String message = jsonObject.optString("message");
                        if (statusCode > 0) {
                            msg = message;
                            if (statusCode == 200) {
                                mWebView.reload();
                            }
                        } else {
                            JLog.e(TAG, "onActivityResult: json error: " + jsonObject);
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "onActivityResult json error ", e);
                    }
                    JLog.d(TAG, "onActivityResult: toast:" + msg);
                    // the message is embedded as a quoted JS string literal
                    String script = "document.getElementById('bindTips').style.display = 'block';" +
                            "document.getElementById('bindTips').innerHTML=" + JSONObject.quote(msg) + ";" +
                            "void(0);";
                    // evaluateJavascript exists from KITKAT (API 19); older releases run the same
                    // script through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    } else {
                        mWebView.loadUrl("javascript:" + script);
                    }
                }

                @Override
                public void onFailed(HttpClientError e) {
                    JLog.e(TAG, "onActivityResult error: " + e.messages);
                }
            });
        }
    }

    @JavascriptInterface
    public void callback(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "url decode " + decode);
                HashMap<String, Object> map = JsonHelper.json2map(decode);
                // statusCode must be present and numeric. A missing key becomes "null", and
                // parseInt then throws NumberFormatException on the UI thread.
                int statusCode = Integer.parseInt("" + map.get("statusCode"));
                JLog.d(TAG, map.get("statusCode") + "");
                // Only 201 acts, by closing the activity; 200 and every other code leave it open.
                switch (statusCode) {
                    case 200:
                        break;
                    case 201:
                        mActivity.finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * 进入游戏
     */
    @JavascriptInterface
    public void gotoGame(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "url decode " + decode);
                HashMap<String, Object> map = JsonHelper.json2map(decode);

                // A payload that yields no map, or a missing floating button, ends the call before
                // anything is shown or stored.
                if (map == null || button == null) {
                    return;
                }

                // personal is a URL query string; its uid, username, gid and ctype parameters are
                // read below. Both keys must be present, or toString throws.
                String personal = map.get("personal").toString();
                String hongbao = map.get("hongbao").toString();
                HashMap<String, String> personalParams = Utils.getUrlParams(personal);
                button.setViewVisibility(View.VISIBLE);
                final Map<String, Object> dmap = new HashMap<>();

                final String uid = personalParams.get("uid");
                final String username = personalParams.get("username");

                // Seeds the stored uid only when none is saved yet, so a first launch is not
                // treated as a user switch in the reply handler.
                String storedUid = DataHelper.getStringSF(mActivity, "uid");
                if (TextUtils.isEmpty(storedUid)) {
                    DataHelper.setStringSF(mActivity, "uid", uid);
                }
                dmap.put("uid", uid);
                dmap.put("gid", personalParams.get("gid"));
                dmap.put("ctype", personalParams.get("ctype"));

                // The shared user entity is updated only if one exists; onActivityResult later
                // reads this uid when binding.
                UserEntity userEntity = AppInfo.getInstance().getUserEntity();
                if (userEntity != null) {
                    userEntity.setUid(uid);
                    userEntity.setUsername(username);
                }

                // uid gid ctype
                Handler handler = new Handler(mActivity.getMainLooper());
                // Runs 500 ms later on the main looper. The request URL is read from shared
                // preferences under JZAPI.SAVE_DATA_KEY_DOTURL at that moment, not when gotoGame
                // was called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String doturl = DataHelper.getStringSF(mActivity, JZAPI.SAVE_DATA_KEY_DOTURL);
                        HttpClient.getInstance().httpPost(mActivity.getApplicationContext(), doturl, dmap, new HttpClient.HttpResponseListener() {

                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, "data>>" + data.toString());
                                // The reply body is mapped onto UserMenuInfoBean, whose hide_day,
                                // is_show_red and menus drive the floating button.
                                UserMenuInfoBean bean = JsonHelper.json2bean(data.toString(), UserMenuInfoBean.class);
                                String hideDay = bean.getHide_day();

                                if (!TextUtils.isEmpty(hideDay)) {
                                    // hideDay is multiplied by 1000 and compared against elapsed
                                    // milliseconds, so "86400" gives a 24-hour window. A
                                    // non-numeric value throws NumberFormatException.
                                    long dayms = Long.valueOf(hideDay) * 1000;
                                    // A uid different from the stored one counts as a user switch:
                                    // the new uid is saved and the hide timer restarts from now.
                                    String lastUid = DataHelper.getStringSF(mActivity, "uid");
                                    if (!TextUtils.equals(uid, lastUid)) {
                                        DataHelper.setStringSF(mActivity, "uid", uid);
                                        JLog.d(TAG, "切换用户>>");
                                        DataHelper.setLongSF(mActivity, JZAPI.HIDE_TIME, System.currentTimeMillis());
                                    }

                                    // Zero means no start time was ever stored. The timer starts
                                    // now, so the first check always falls inside the window.
                                    if (DataHelper.getLongSF(mActivity, JZAPI.HIDE_TIME) == 0) {
                                        DataHelper.setLongSF(mActivity, JZAPI.HIDE_TIME, System.currentTimeMillis());
                                    }

                                    // With hide_day "86400", a start 25 hours ago gives 90,000,000
                                    // ms elapsed, which is above 86,400,000, so
                                    // setIsDartHide(true); a start 23 hours ago gives false.
                                    if (System.currentTimeMillis() - DataHelper.getLongSF(mActivity, JZAPI.HIDE_TIME) > dayms) {
                                        button.setIsDartHide(true);
                                    } else {
                                        button.setIsDartHide(false);
                                    }
                                }
                                // is_show_red 是否显示红点 1:显示 二其他不显示

                                if (bean.getIs_show_red() == 1) {
                                    button.setDotVisibility(View.VISIBLE, false);
                                } else {
                                    button.setDotVisibility(View.INVISIBLE, true);
                                }
                                // The menu list is kept in the field and also handed to the button
                                // for its dot data.
                                menus = bean.getMenus();
                                button.setDotData(menus);

                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                // On failure this only logs; the button keeps its earlier dot and
                                // hide state.
                                JLog.d(TAG, "onFailed>>" + error.messages);
                            }
                        });
                    }
                }, 500);
            }
        });

    }

}
