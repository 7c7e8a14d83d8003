/*
 * Hosts the H5 game page in a web view and drives its start-up. onCreate sets up the web view, the
 * float button, emulator detection and analytics, then waits for the OAID library, whose callbacks
 * reach doInit. The first doInit to run builds the entry URL from the launch parameters in
 * AppInfo, registers the JavaScript bridges, posts device data to the init endpoint and then loads
 * the page. Later navigation goes through the WebViewClient: payment schemes go to external apps,
 * login data in the page URL is copied into AppInfo, and web URLs reload through loadPage.
 * Lifecycle callbacks are passed on to the analytics object.
 */
package com.zensatra.h5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.bean.AppParamsBean;
import com.zensatra.bean.InitBean;
import com.zensatra.common.emulator.EmuCheckUtil;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.JZDialogUtils;
import com.zensatra.common.utils.Utils;
import com.zensatra.demo.R;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.entity.AppClass;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.helper.OAIDSDKHelper;
import com.zensatra.helper.WebViewHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.widget.HiddenAreaView;
import com.zensatra.widget.JZWebView;
import com.zensatra.widget.PopWebViewDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity {
    public static final String TAG = "MainActivity";
    /**
     * Starts as the bare entry URL; generateEntryUrl appends query parameters to this field in
     * place, and the switch-account handler reloads the same value.
     */
    private String url = JZAPI.API_MAIN;
    private JZWebView jzWebview;
    private FloatViewManager floatViewManager;
    private HiddenAreaView hiddenAreaView;
    private FrameLayout webContainer;
    private PopWebViewDialog popWebViewDialog;
    private AnalyticsClass mAnalyticsClass;
    private String mPluginChannel, mAppParams,mSdkver;
    private AppClass mAppClass;
    /**
     * Static, so a value from an earlier instance in the same process stays until onIdsValid
     * overwrites it.
     */
    private static String mOaid;
    /**
     * Set by the first doInit runnable; both OAID callbacks may call doInit, and this flag stops a
     * second run from appending the parameters to url again.
     */
    private boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webContainer = findViewById(R.id.web_container);
        // The web view is built by the helper and added to the container in code, not declared in
        // the layout.
        jzWebview = WebViewHelper.getJZWebview(this);
        webContainer.addView(jzWebview);

        floatViewManager = FloatViewManager.getInstance(this);
        hiddenAreaView = findViewById(R.id.hav);
        initHiddenArea();

        // The dialog's single button calls exit; the rest of onCreate still runs while it is
        // showing.
        if (EmuCheckUtil.mayOnEmulator(this)) {
            JZDialogUtils.showCancelBtnDialog(this,
                    false,
                    getString(R.string.emulator_tip),
                    getString(R.string.exit),
                    new JZDialogUtils.OnOneBtnListener() {
                        @Override
                        public void onBtn(String whichButton) {
                            exit();
                        }
                    });
        }

        // 分析类初始化
        mAnalyticsClass = AnalyticsClass.getInstance(this);
        mAnalyticsClass.setContext(this);
        HashMap<String, String> analyticsData = AnalyticsManager.getData(this);
        if (analyticsData != null && !analyticsData.isEmpty()) {
            // A non-empty channel from the analytics data replaces the ctype from the launch
            // parameters in generateEntryUrl.
            if (!TextUtils.isEmpty(analyticsData.get("channel"))) {
                mPluginChannel = analyticsData.get("channel");
            }
        }
        // Set by H5Application from the manifest metadata; it is null when that metadata was
        // absent.
        mAppParams = AppInfo.getInstance().getAppParams();
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad();
        }

        // onIdsValid starts init at once with the id, and initSDKCode starts it after 1000 ms; an
        // id that arrives within that second wins, because its runnable sets isInit first and the
        // later one only logs.
        OAIDSDKHelper oaidsdkHelper = new OAIDSDKHelper(new OAIDSDKHelper.AppIdsUpdater() {

            @Override
            public void onIdsValid(String oaid) {
                JLog.d(TAG, "onIdsValid>>oaid: " + oaid);
                mOaid = oaid;
                doInit(0);
            }

            @Override
            public void initSDKCode(int code) {
                JLog.d(TAG, "initSdkCode>>>" + code);
                doInit(1000);
            }
        });
        oaidsdkHelper.init(this);
    }

    /**
     * Posts to the main looper, so the URL building and web view setup run on the UI thread after
     * delay milliseconds.
     */
    private void doInit(long delay) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    // generateEntryUrl must come first: it appends the parameters and adds the
                    // bridges that initView's loadUrl relies on.
                    generateEntryUrl();
                    initView();
                    isInit = true;
                    JLog.d(TAG, "初始化成功>>>>>oaid:" + mOaid+">>>>>>delay:"+delay);
                    return;
                }
                JLog.d(TAG, "已初始化");
            }
        }, delay);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        jzWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JLog.d("JzWebView", "shouldOverrideUrlLoading:" + url);
                // Payment-app URLs are handed to an external activity; if starting it throws, for
                // example because no app handles the scheme, a dialog offers a download page.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        JZDialogUtils.showBtnTwoDialog(MainActivity.this,
                                true,
                                getString(R.string.no_wx_client),
                                getString(R.string.install),
                                getString(R.string.cancel),
                                new JZDialogUtils.OnButtonListener() {
                                    @Override
                                    public void onPositive(String s) {
                                        Uri uri = Uri.parse("https://weixin.qq.com/cgi-bin/readtemplate?t=w_down");
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onCancel(String s) {

                                    }
                                });
                    }
                    // Returning true keeps the web view from trying to load the scheme itself.
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        JZDialogUtils.showBtnTwoDialog(MainActivity.this,
                                true,
                                getString(R.string.no_alipay_client),
                                getString(R.string.install),
                                getString(R.string.cancel),
                                new JZDialogUtils.OnButtonListener() {
                                    @Override
                                    public void onPositive(String s) {
                                        Uri uri = Uri.parse("https://d.alipay.com");
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onCancel(String s) {

                                    }
                                });
                    }
                    return true;
                }

                // Take the login info from the app's page URL once a user has logged in
                if (AppInfo.getInstance().getUserEntity() == null && WebViewHelper.isAppPage(url) && url.indexOf("uid=") != -1 && url.indexOf("ggid=") != -1 && url.indexOf("ggkey") != -1) {
                    String uid = Utils.getValueByName(url, "uid");
                    String username = Utils.getValueByName(url, "username");
                    String token = Utils.getValueByName(url, "token");
                    String ggid = Utils.getValueByName(url, "ggid");
                    UserEntity userEntity = new UserEntity();
                    userEntity.setUid(uid);
                    userEntity.setUsername(username);
                    userEntity.setToken(token);
                    userEntity.setGid(ggid);
                    AppInfo.getInstance().setAppHost(JZAPI.API_JZYX);
                    AppInfo.getInstance().setUserEntity(userEntity);
                    JLog.printJson(TAG, JsonHelper.bean2json(userEntity), "UserEntity");
                }

                // Web URLs reload through loadPage so the bridges follow app pages; any other
                // scheme also returns true and is dropped.
                if (url.startsWith("http") || url.startsWith("https")) {
                    loadPage(view, url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        jzWebview.loadUrl(url);
    }

    /**
     * Loads a page with the bridges if it is the app's own; another site's page loads without them.
     */
    private void loadPage(WebView view, String url) {
        WebViewHelper.bridgeAppPage(view, url, mAppClass, "android");
        WebViewHelper.bridgeAppPage(view, url, mAnalyticsClass, "analytics");
        view.loadUrl(url);
    }

    private void initHiddenArea() {
        floatViewManager.setOnDartListener(new FloatViewManager.OnDartListener() {
            @Override
            public void onDartListener(boolean isShowDrag, boolean isTouchUp, boolean isShow) {
                // The listener does nothing while the float is hidden; when dragging starts the
                // hidden area slides into view, and otherwise it slides back down.
                if (!isShow) return;
                if (isShowDrag) {
                    Utils.bottomMoveToViewLocation(hiddenAreaView, 500);
                } else {
                    Utils.moveToViewBottom(hiddenAreaView, 500);
                }
                float floatX = floatViewManager.getJzFloatLayout().getX();
                float floatY = floatViewManager.getJzFloatLayout().getY();
                int hiddenLeft = hiddenAreaView.getLeft();
                int hiddenTop = hiddenAreaView.getTop();
                // The float counts as over the hidden area when its position is right of and below
                // the area's top-left corner; for example, a float at (900, 1800) with the area at
                // left 800 and top 1700 is over it. Then the area collapses and the float turns
                // transparent, and releasing there restores the float and asks whether to hide it.
                if (floatX > hiddenLeft && floatY > hiddenTop) {
                    hiddenAreaView.setSize(0, 0);
                    hiddenAreaView.setInvalidate();
                    floatViewManager.setAlpha(0.0f);
                    if (isTouchUp) {
                        floatViewManager.setAlpha(1.0f);
                        showAreaDialog();
                    }
                } else {
                    // Away from the area, the area returns to 50 by 50 and the float is fully
                    // opaque.
                    hiddenAreaView.setSize(50, 50);
                    hiddenAreaView.setInvalidate();
                    floatViewManager.setAlpha(1);
                }
            }
        });
    }

    private void showAreaDialog() {
        // The dialog appears only when hiding is enabled and the float is not already hidden;
        // onPositive keeps it visible, onCancel hides it, and the labels are passed as cancel then
        // confirm.
        if (floatViewManager.getJzFloatLayout().getShowHide()
                && !floatViewManager.getJzFloatLayout().isHided()) {
            JZDialogUtils.showBtnTwoDialog(MainActivity.this,
                    false,
                    getString(R.string.hide_tip),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    new JZDialogUtils.OnButtonListener() {
                        @Override
                        public void onPositive(String s) {
                            floatViewManager.setViewVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancel(String s) {
                            floatViewManager.setViewVisibility(View.GONE);
                        }
                    });
        }
    }

    private void generateEntryUrl() {
        // Returning here leaves url bare and mAppClass null, and no bridges or init request are
        // set up.
        if (TextUtils.isEmpty(mAppParams)) {
            JLog.e(TAG, "mAppParams data is null");
            return;
        }
        String ggkey, ctype, paktype;
        HashMap<String, Object> analyticsMap = new HashMap<>();
        AppParamsBean appParamsBean = JsonHelper.json2bean(mAppParams, AppParamsBean.class);
        JLog.d(TAG, "appParamsBean: " + appParamsBean.toString());
        String ggid = appParamsBean.getGgid();
        ggkey = appParamsBean.getGgkey();
        mSdkver = appParamsBean.getSdkver();
        // The analytics channel, when present, replaces the ctype from the launch parameters.
        ctype = TextUtils.isEmpty(mPluginChannel) ? appParamsBean.getCtype() : mPluginChannel;
        paktype = appParamsBean.getPaktype();

        // params
        if (!TextUtils.isEmpty(paktype)) {
            // Each non-empty field is appended as an extra query pair; for example, paktype 2 and
            // ggid 10 turn the bare URL into the same URL followed by &paktype=2&ggid=10.
            url = url + "&paktype=" + paktype;
        } else {
            JLog.e(TAG, "dataParams paktype null");
        }
        if (!TextUtils.isEmpty(ggid)) {
            analyticsMap.put("gid", ggid);
            url = url + "&ggid=" + ggid;
        } else {
            JLog.e(TAG, "dataParams ggid not found");
        }
        if (!TextUtils.isEmpty(ggkey)) {
            url = url + "&ggkey=" + ggkey;
        } else {
            JLog.e(TAG, "dataParams ggkey not found");
        }
        if (!TextUtils.isEmpty(mSdkver)) {
            url = url + "&sdkver=" + mSdkver;
        } else {
            JLog.e(TAG, "dataParams sdkver null");
            // A missing sdkver falls back to the default for the icon choice only; nothing is
            // appended to the URL in that case.
            mSdkver = JZAPI.API_VERSION_DEFAULT;
        }
        // The reduced version string is compared with "8" in initDialogTab to pick the float icon.
        mSdkver = TextUtils.isEmpty(mSdkver) ? "" : Utils.getStrIndex(mSdkver, ".", 2);
        if (!TextUtils.isEmpty(ctype)) {
            url = url + "&ctype=" + ctype;
            analyticsMap.put("ctype", ctype);
        } else {
            JLog.e(TAG, "dataParams ctype null");
        }
        if (!TextUtils.isEmpty(mOaid)) {
            url = url + "&oaid=" + mOaid;
            analyticsMap.put("oaid", mOaid);
        }

        String imei = DeviceUtil.getDeviceNo(this);
        if (!TextUtils.isEmpty(imei)) {
            analyticsMap.put("imei", imei);
        } else {
            JLog.e(TAG, "没有权限获取imei失败");
        }
        // Unlike the other device fields, imei is appended even when it could not be read.
        url = url + "&imei=" + imei;
        String phoneModel = DeviceUtil.getPhoneModel();
        if (!TextUtils.isEmpty(phoneModel)) {
            url = url + "&phoneModel=" + phoneModel;
        }
        String androidId = DeviceUtil.getAndroidId(this);
        if (!TextUtils.isEmpty(androidId)) {
            url = url + "&androidId=" + androidId;
            analyticsMap.put("androidid", androidId);
        }

        String operator = DeviceUtil.getOS();
        if (!TextUtils.isEmpty(operator)) {
            url = url + "&system=" + operator;
        }

        // Tells analytics where to send error reports.
        analyticsMap.put("url", JZAPI.API_REPORT);//设置报错日志上报
        JLog.d(TAG, "generateEntryUrl>>>" + url);
        JLog.d(TAG, "Advert_data>>>" + (JsonHelper.bean2json(appParamsBean.getAdvert_data())));
        JLog.d(TAG, "analyticsMap>>>" + analyticsMap.toString());

        mAnalyticsClass.onCreate(JsonHelper.bean2json(appParamsBean.getAdvert_data()), analyticsMap);
        // This map goes both to the init endpoint and to AppClass; missing values stay in it as
        // null entries.
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("gid", ggid);
        dataParams.put("gkey", ggkey);
        dataParams.put("ctype", ctype);
        dataParams.put("imei", imei);
        dataParams.put("androidid", androidId);
        dataParams.put("phoneModel", phoneModel);
        // Built as width*height, for example 1080*2340.
        dataParams.put("screenSize", DeviceUtil.getScreenWidth(this) + "*" + DeviceUtil.getScreenHeight(this));
        dataParams.put("operator", DeviceUtil.getOperator(this));
        dataParams.put("sysOs", operator);
        dataParams.put("pk_ts", appParamsBean.getTs());
        dataParams.put("type", appParamsBean.getOs());
        // Sends back the device number saved by an earlier successful init, so the server can
        // recognize the device.
        dataParams.put(JZAPI.SAVE_DATA_KEY_DEVICENO, DataHelper.getStringSF(this, JZAPI.SAVE_DATA_KEY_DEVICENO));
        if (!TextUtils.isEmpty(mOaid)) {
            dataParams.put("oaid", mOaid);
        }
        // The init request is asynchronous, so its response can arrive after the bridges are
        // registered and the page has started loading.
        initDialogTab(dataParams);
        mAppClass = AppClass.getInstance(this, getSupportFragmentManager(), jzWebview, floatViewManager, dataParams);
        // The bridges are added before initView loads the page, under the names android and
        // analytics that the page calls.
        jzWebview.addJavascriptInterface(mAppClass, "android");
        jzWebview.addJavascriptInterface(mAnalyticsClass, "analytics");
    }

    private void initDialogTab(Map<String, Object> paramsMap) {
        HttpClient.getInstance().httpPost(this, JZAPI.INTERFACE_INIT, paramsMap, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object o) {
                InitBean initBean = JsonHelper.json2bean(o.toString(), InitBean.class);
                // Only status 200 sets the float icon, saves the device number and report URL, and
                // builds the tab dialog; a failed request is ignored, so no tab dialog is set up.
                if (initBean.getStatusCode() == 200) {
                    if (TextUtils.equals(mSdkver,"8")) {
                        floatViewManager.setBgResource(R.drawable.icon_float_hb);
                    } else {
                        floatViewManager.setBgResource(R.drawable.jzyx_float_icon);
                    }
                    DataHelper.setStringSF(MainActivity.this, JZAPI.SAVE_DATA_KEY_DEVICENO,
                            initBean.getData().getDeviceno());
                    DataHelper.setStringSF(MainActivity.this, JZAPI.SAVE_DATA_KEY_DOTURL,
                            initBean.getData().getUrl());

                    List<InitBean.FpagesBean> tabList = initBean.getFpages();
                    // Reverses the list from the response in place before it is passed to the
                    // dialog.
                    Collections.reverse(tabList);
                    showTabDialog(tabList, paramsMap);
                }
            }

            @Override
            public void onFailed(HttpClientError httpClientError) {

            }
        });
    }

    private void showTabDialog(List<InitBean.FpagesBean> tabList, Map<String, Object> paramsMap) {
        // The dialog is created once; later calls reuse it, together with the tabs it was first
        // given.
        if (popWebViewDialog == null) {
            popWebViewDialog = PopWebViewDialog.getInstance(tabList, paramsMap, floatViewManager);
        }
        floatViewManager.setCallback(new FloatViewManager.FloatViewCallback() {
            @Override
            public void onViewClick() {
                // Checking isAdded stops a second click from showing the dialog while it is
                // already open.
                if (!popWebViewDialog.isAdded()) {
                    popWebViewDialog.showNow(getSupportFragmentManager(), "");
                }
            }
        });

        popWebViewDialog.switchAccountListener(new PopWebViewDialog.AccountListener() {
            @Override
            public void switchAccount() {
                // Switching accounts moves the float to x 0 and 15 dp down, hides it, clears its
                // dot data, then clears history and reloads the entry URL with its bridges.
                if (floatViewManager != null) {
                    floatViewManager.setXY(0, DensityUtil.dip2px(MainActivity.this, 15));
                    floatViewManager.setViewVisibility(View.GONE);
                    floatViewManager.getDotData().clear();
                }
                jzWebview.clearHistory();
                loadPage(jzWebview, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyCode == KeyEvent.KEYCODE_HOME)) {
            JZDialogUtils.showBtnTwoDialog(this,
                    true,
                    getString(R.string.exit_games),
                    getString(R.string.exit),
                    getString(R.string.cancel),
                    new JZDialogUtils.OnButtonListener() {
                        @Override
                        public void onPositive(String s) {
                            exit();
                        }

                        @Override
                        public void onCancel(String s) {

                        }
                    });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it always asks for confirmation before exit finishes the
        // activity.
        JZDialogUtils.showBtnTwoDialog(this,
                true,
                getString(R.string.exit_games),
                getString(R.string.exit),
                getString(R.string.cancel),
                new JZDialogUtils.OnButtonListener() {
                    @Override
                    public void onPositive(String s) {
                        exit();
                    }

                    @Override
                    public void onCancel(String s) {

                    }
                });
    }

    private void exit() {
        // Analytics is told about the exit before the activity finishes.
        mAnalyticsClass.exit();
        finish();
    }

    @Override
    protected void onPause() {
        // Each lifecycle callback notifies analytics before passing to the framework.
        mAnalyticsClass.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAnalyticsClass.onResume();
        super.onResume();
    }

    @Override
    protected void onStart() {
        mAnalyticsClass.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mAnalyticsClass.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mAnalyticsClass.onDestroy();
        if (jzWebview != null) {
            // 加载空的HTML，并且从父控件移除后销毁
            jzWebview.setWebViewClient(null);
            jzWebview.setWebChromeClient(null);
            jzWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            jzWebview.clearHistory();
            JLog.d(TAG, "onDestroy");
            ((ViewGroup) jzWebview.getParent()).removeView(jzWebview);
            jzWebview.destroy();
            jzWebview = null;
        }
        super.onDestroy();
        // Runs after the framework's onDestroy, once the web view has been released.
        Utils.appExit( this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mAnalyticsClass.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppClass gets the result first, then analytics, then the framework.
        mAppClass.onActivityResult(requestCode, resultCode, data);
        mAnalyticsClass.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mAnalyticsClass.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mAnalyticsClass.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The platform calls this two-argument variant only for activities persisted across
        // reboots.
        mAnalyticsClass.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
