/*
 * Side or bottom panel that shows web pages in a WebView under a tab bar built from a list of
 * pages. It keeps per-tab badge counts and a floating button's dot in step with the counts held in
 * that button's dot data. onCreateDialog sizes the window for the current orientation, then sets
 * up the web view and the tabs; choosing a tab builds a URL from user values and values in mTabMap
 * and loads it. Pages call back through a shared bridge object to lower or set a menu's count, or
 * to ask for an account switch. An activity started from here returns a code that is posted to a
 * binding endpoint, and the reply text is written into the page; onDestroy clears the shared
 * instance and tears down the web view.
 */
package com.zensatra.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.zensatra.bean.InitBean;
import com.zensatra.bean.TabBean;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.JTabItem;
import com.zensatra.common.widget.JTabLayout;
import com.zensatra.common.widget.UIUtils;
import com.zensatra.demo.R;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.WebViewHelper;
import com.zensatra.manager.FloatViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopWebViewDialog extends DialogFragment {
    public static final String TAG = "PopWebViewDialog";
    /**
     * JavaScript bridge object, created in onCreateDialog and registered in the page under the
     * name android. Its callbacks drive account switching and the dot counts below.
     */
    DialogClass mDialogClass;

    /**
     * One entry per tab; the list index is the tab position and also the tabId stored in
     * mTabBeanList.
     */
    private final List<InitBean.FpagesBean> mTabData;
    /**
     * Fallback query values read by the keys gid, ctype and type when a tab's own params leave
     * them empty. Each key that is read must map to a non-null value, because toString is called
     * on it.
     */
    private final Map<String, Object> mTabMap;
    private final FloatViewManager mFloatActionButton;


    /**
     * Captured in onCreateDialog and reused by loadTabUrl, so a later rotation does not change the
     * query built for tabs.
     */
    private int orientation;
    FrameLayout mLoadingLayout;
    FrameLayout mWebContainer;
    JTabLayout mTabView;

    private JZWebView jzWebView;

    public static PopWebViewDialog mInstance;

    /**
     * Sent as the new_ver query value.
     */
    private static final String TAB_PAGE_VER = "2";

    protected static final String[] TAB_TEXTS = {"红包", "我的"};
    protected static final String[] TAB_IMGS = {"hb", "message"};
    /**
     * Per-tab name and count that link dot-data menus to tab positions; rebuilt by initTabView.
     */
    private List<TabBean> mTabBeanList = new ArrayList<>();
    /**
     * Recomputed by each dot callback; it stays true only when no menu is left with a positive
     * count.
     */
    private boolean hideRedPackageDot = true;

    /**
     * The form the fragment manager uses when it restores the panel: without its tabs, the panel
     * shows no page.
     */
    public PopWebViewDialog() {
        this(new ArrayList<>(), new HashMap<>(), null);
    }

    public PopWebViewDialog(List<InitBean.FpagesBean> fpages, Map<String, Object> map, FloatViewManager floatActionButton) {

        mTabData = fpages;
        mTabMap = map;
        mFloatActionButton = floatActionButton;
    }

    /**
     * Returns the shared panel, creating it on the first call. Later calls ignore their arguments
     * and return the same panel until onDestroy clears mInstance.
     */
    public static synchronized PopWebViewDialog getInstance(List<InitBean.FpagesBean> fpages, Map<String, Object> map,
                                                            FloatViewManager floatActionButton) {
        if (mInstance == null) {
            mInstance = new PopWebViewDialog(fpages, map, floatActionButton);
        }

        return mInstance;
    }

    /**
     * mOnClickListener calls this listener after the dialog is dismissed.
     */
    public void setOnclickListener(OnPopWebViewListener listener) {
        this.mListener = listener;
    }

    public void setOnTabItemClickListener(JTabLayout.OnItemSelectedListener listener) {
        this.mTabItemClickListener = listener;
    }

    private JTabLayout.OnItemSelectedListener mTabItemClickListener;
    private AccountListener mAccountListener;
    private OnPopWebViewListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialogClass = DialogClass.getInstance(this);
        // Switch-account requests from the page go to the listener set by switchAccountListener,
        // which must be set before the page asks.
        mDialogClass.switchAccountListener(new DialogClass.AccountListener() {
            @Override
            public void switchAccount() {
                mAccountListener.switchAccount();
            }
        });
        Dialog dialog = new Dialog(getActivity(), R.style.PopDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_webview_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape docks a 450 dp wide, full-height panel on the left. Portrait docks a 450 dp
        // tall, full-width panel at the bottom. Any other orientation value keeps the style's
        // window size.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.width = DensityUtil.dip2px(getActivity(), 450);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = DensityUtil.dip2px(getActivity(), 450);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.dialogAnimation);

        initWebView(dialog);
        initTabView(dialog);
        return dialog;
    }

    /**
     * Adds a button over the dialog's decor view; its click passes a fixed menu and reduce_num
     * JSON string to mDialogClass.reduceRedDot.
     */
    private void test(Window window) {
        Button btn = new Button(getActivity());
        btn.setText("领取红包");
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(btnParams);
        FrameLayout frameLayout = (FrameLayout) window.getDecorView();
        frameLayout.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogClass.reduceRedDot("{\"menu\":\"hongbao\",\"reduce_num\":1}");
            }
        });

    }

    /**
     * Registers the bridge again before each load, since a WebView exposes an injected object only
     * to pages loaded after it is added. Needs onCreateDialog to have run, because jzWebView is
     * set there.
     */
    public void loadPageUrl(String url) {
        jzWebView.addJavascriptInterface(mDialogClass, "android");
        jzWebView.loadUrl(url);

    }


    private void initTabView(Dialog dialog) {
//        4. 新建TabItem及设置

        mTabView = dialog.findViewById(R.id.popTabBar);

        // With no tabs, neither the selection listener nor a first page is set up, so the web area
        // stays empty.
        if (mTabData.isEmpty()) {
            return;
        }
        mTabBeanList = new ArrayList<>();
        for (int i = 0; i < mTabData.size(); i++) {
            InitBean.FpagesBean fpagesBean = mTabData.get(i);
            // Icons are looked up by name, so a tab's res value must match drawables named
            // btn_home_<res>_normal and btn_home_<res>_select.
            String drawableSelect = "btn_home_" + fpagesBean.getRes() + "_select";
            String drawableNormal = "btn_home_" + fpagesBean.getRes() + "_normal";

            JTabItem tabItem = new JTabItem.Builder(getActivity())
                    .titleTextBold(true)
                    .titleTextSize(10)
                    .titleNormalColor(R.color.normal_tab_color)
                    .titleSelectedColor(R.color.selector_tab_color)
                    .create(UIUtils.getImgDrawable(getActivity(), drawableNormal),
                            UIUtils.getImgDrawable(getActivity(), drawableSelect),
                            fpagesBean.getTitle());
            // tabName holds the menu key that dot data is matched against; tabId is the index
            // showDot uses to find the tab item again.
            TabBean tabBean = new TabBean();
            tabBean.setTabName(fpagesBean.getMenu());
            tabBean.setTabId(i);
            mTabBeanList.add(tabBean);
            mTabView.addItem(tabItem);
        }
        mTabView.setOnItemSelectedListener(new JTabLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(JTabItem jTabItem, int previous, int current) {

                // Reselecting the current tab keeps the page that is already loaded.
                if (previous == current) return;
                loadTabUrl(current);
            }
        });
        // The first tab is loaded directly rather than left to the selection callback.
        loadTabUrl(0);
        mTabView.setCurrentItem(0);
    }

    /**
     * Builds the tab's query one value at a time. For gid, uid, username, ctype and type, a
     * non-empty value from the tab's params wins. Otherwise gid, ctype and type come from mTabMap,
     * and uid and username come from the signed-in user. An empty url loads nothing, but the dot
     * counts are still refreshed from the floating button's data.
     */
    private void loadTabUrl(int position) {
        InitBean.FpagesBean.ParamsBean params = mTabData.get(position).getParams();
        String url = mTabData.get(position).getUrl();
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> paramsMap = new HashMap<>();
            String gid = params == null ? null : params.getGid();
            if (TextUtils.isEmpty(gid)) {
                paramsMap.put("gid", mTabMap.get("gid").toString());
            } else {
                paramsMap.put("gid", gid);
            }
            String uid = params == null ? null : params.getUid();
            if (TextUtils.isEmpty(uid)) {
                paramsMap.put("uid", AppInfo.getInstance().getUserEntity().getUid());
            } else {
                paramsMap.put("uid", uid);
            }
            String username = params == null ? null : params.getUsername();
            if (TextUtils.isEmpty(username)) {
                paramsMap.put("username", AppInfo.getInstance().getUserEntity().getUsername());
            } else {
                paramsMap.put("username", username);
            }
            String ctype = params == null ? null : params.getCtype();
            if (TextUtils.isEmpty(ctype)) {
                paramsMap.put("ctype", mTabMap.get("ctype").toString());
            } else {
                paramsMap.put("ctype", ctype);
            }
            String type = params == null ? null : params.getType();

            // Landscape with params sends new_ver and no type. Landscape without params sends type
            // from mTabMap, since type is null here, and no new_ver. Every other orientation sends
            // both. Example: portrait, params with an empty type, and mTabMap type 1 gives
            // new_ver=2 and type=1.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (params != null) {
                    paramsMap.put("new_ver", TAB_PAGE_VER);
                } else {
                    if (TextUtils.isEmpty(type)) {
                        paramsMap.put("type", mTabMap.get("type").toString());
                    } else {
                        paramsMap.put("type", type);
                    }
                }
            } else {
                paramsMap.put("new_ver", TAB_PAGE_VER);
                if (TextUtils.isEmpty(type)) {
                    paramsMap.put("type", mTabMap.get("type").toString());
                } else {
                    paramsMap.put("type", type);
                }
            }

            loadPageUrl(Utils.getAppendUrl(url, paramsMap));
        }
        // mFloatActionButton is null only in the no-argument form, which has no tabs, so this call
        // is never reached there.
        showDotData(mFloatActionButton.getDotData());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Dialog dialog) {
        mLoadingLayout = dialog.findViewById(R.id.loading_layout);
        mWebContainer = dialog.findViewById(R.id.popWebView);
        // The bridge is added before the view goes into the container and before any page loads.
        jzWebView = WebViewHelper.getJZWebview(getActivity());
        jzWebView.addJavascriptInterface(mDialogClass, "android");
        mWebContainer.addView(jzWebView);
        jzWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    WebViewHelper.bridgeAppPage(view, url, mDialogClass, "android");
                    view.loadUrl(url);
                    return true;
                }
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay covers the page from each start until that page finishes.
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingLayout.setVisibility(View.GONE);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });
        mDialogClass.setOnReduceRedDotListener(new DialogClass.OnReduceRedDotListener() {
            @Override
            public void onDotListener(String menuName, int reduceNum) {
                JLog.d(TAG, "receiveAward>>>>>>>>5: " + menuName + ">>>>>>>>" + reduceNum);
                hideRedPackageDot = true;
                // With no dot data nothing changes, not even the floating button.
                if ((mFloatActionButton.getDotData() == null || mFloatActionButton.getDotData().isEmpty())) {
                    return;
                }

                List<UserMenuInfoBean.MenusBean> menusBeans = mFloatActionButton.getDotData();
                for (UserMenuInfoBean.MenusBean menusBean : menusBeans) {

                    String menu = menusBean.getMenu();
                    int red_num = menusBean.getRed_num();
                    int is_show_red = menusBean.getIs_show_red();
                    // Goes below zero when reduceNum exceeds red_num; showDot treats any count of
                    // zero or less as no badge.
                    int dot_num = red_num - reduceNum;
                    if (TextUtils.equals(menu, menuName)) {


                        for (TabBean tabBean : mTabBeanList) {
                            String tabName = tabBean.getTabName();
                            if (TextUtils.equals(menuName, tabName)) {
                                tabBean.setNum(dot_num);
                                showDot(is_show_red, tabBean);
                            }

                        }
                        menusBean.setRed_num(dot_num);
                    }
                    // Checked for every menu, matched or not, so one positive count anywhere keeps
                    // the dot visible.
                    if (menusBean.getRed_num() > 0) {

                        hideRedPackageDot = false;
                    }
                }
                if (hideRedPackageDot) {

                    mFloatActionButton.setDotVisibility(View.INVISIBLE, true);
                } else {

                    mFloatActionButton.setDotVisibility(View.VISIBLE, false);
                }
                JLog.d(TAG, "receiveAward>>>>>>>>hideRedPackageDot: " + hideRedPackageDot);
            }

            @Override
            public void onDotAllListener(String menuName, int num) {
                JLog.d(TAG, "onDotAllListener>>>>>>>>: " + menuName + ">>>>>>>>" + num);
                hideRedPackageDot = true;
                if ((mFloatActionButton.getDotData() == null || mFloatActionButton.getDotData().isEmpty())) {
                    return;
                }

                List<UserMenuInfoBean.MenusBean> menusBeans = mFloatActionButton.getDotData();
                for (UserMenuInfoBean.MenusBean menusBean : menusBeans) {

                    String menu = menusBean.getMenu();
                    int is_show_red = menusBean.getIs_show_red();
                    if (TextUtils.equals(menu, menuName)) {


                        for (TabBean tabBean : mTabBeanList) {
                            String tabName = tabBean.getTabName();
                            if (TextUtils.equals(menuName, tabName)) {
                                tabBean.setNum(num);
                                showDot(is_show_red, tabBean);
                            }

                        }
                        menusBean.setRed_num(num);
                    }

                    if (menusBean.getRed_num() > 0) {

                        hideRedPackageDot = false;
                    }
                }
                if (hideRedPackageDot) {

                    mFloatActionButton.setDotVisibility(View.INVISIBLE, true);
                } else {

                    mFloatActionButton.setDotVisibility(View.VISIBLE, false);
                }
                JLog.d(TAG, "onDotAllListener>>>>>>>>hideRedPackageDot: " + hideRedPackageDot);
            }
        });

    }

    /**
     * Starting the activity from this fragment sends its result to onActivityResult below, which
     * handles request code 100.
     */
    public void classStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Handles only result code 200 for request 100 with data; anything else is ignored. A
        // missing code extra is sent as the text null because of the string concatenation.
        if (resultCode == 200 && 100 == requestCode && null != data) {
            String code = data.getStringExtra("code");
            UserEntity userEntity = AppInfo.getInstance().getUserEntity();
            String uid = userEntity.getUid();
            String gid = userEntity.getGid();
            Map params = new HashMap<String, String>();
            params.put("code", code + "");
            params.put("uid", uid);//用户uid
            params.put("gid", gid);
            // Posts code, uid and gid to the binding endpoint.
            HttpClient.getInstance().httpPost(getActivity(), JZAPI.BINDING, params, new HttpClient
                    .HttpResponseListener() {

                // 绑定成功回调
                @Override
                public void onSucceed(Object object) {
                    // A positive statusCode replaces the default text with the server's message,
                    // and 200 also reloads the page. A missing statusCode reads as 0, which keeps
                    // the default text and logs the body; unparseable JSON also keeps the default
                    // text. Example: {"statusCode":200,"message":"ok"} reloads the page and sets
                    // the text to ok.
                    String json = (String) object;
                    // 显示提示语
                    String toast = "绑定失败";
                    try {
                        JSONObject jObj = new JSONObject(json);
                        JLog.d(TAG, "onActivityResult: json:" + jObj);
                        int statusCode = jObj.optInt("statusCode", 0);
                        String message = jObj.optString("message");
                        if (statusCode > 0) {
                            toast = message;
                            if (statusCode == 200) {
                                jzWebView.reload();
                            }
                        } else {
                            JLog.e(TAG, "onActivityResult: json error: " + jObj);
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "onActivityResult json error ", e);
                    }


                    JLog.d(TAG, "onActivityResult: toast:" + toast);
                    // 提示语作为转义后的JS字符串字面量插入
                    String bindTips = "document.getElementById('bindTips').style.display = 'block';" +
                            "document.getElementById('bindTips').innerHTML=" + JSONObject.quote(toast) + ";" + "void(0);";
                    // evaluateJavascript exists from KitKat on; older versions run the same script
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        jzWebView.evaluateJavascript(bindTips, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    } else {
                        jzWebView.loadUrl("javascript:" + bindTips);
                    }

                }


                // 绑定失败回调
                @Override
                public void onFailed(HttpClientError error) {
                    // Shows the binding-failed string through the activity's UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getResources().getString(R.string.binding_fail), Toast
                                    .LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }
    }


    @Override
    public void onDestroy() {
        // Clears the shared reference only if it still points to this panel, so a newer panel from
        // getInstance is kept.
        if (mInstance == this) {
            mInstance = null;
        }
        setOnclickListener(null);
        JLog.d(TAG, "onDestroy");
        // Detaches the clients and loads a blank page before removal and destroy. The WebView is
        // taken out of its parent first, because destroy is meant for a view that is no longer
        // attached.
        if (null != jzWebView) {
            jzWebView.setWebViewClient(null);
            jzWebView.setWebChromeClient(null);
            jzWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            jzWebView.clearHistory();
            ((ViewGroup) jzWebView.getParent()).removeView(jzWebView);
            jzWebView.destroy();
            jzWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Finds the tab item by its tabId index. isShow appears only in the log, and the count alone
     * decides what shows. A count above zero is shown as the unread number; otherwise the message,
     * notify and dot marks are all hidden.
     */
    public void showDot(int isShow, TabBean tabBean) {

        JTabItem bottomItem = mTabView.getBottomItem(tabBean.getTabId());
        String tabName = bottomItem.getTextView().getText().toString();
        JLog.d(TAG, "dot isShow1>>>" + isShow + ">>num>>>" + tabBean.getNum() + ">>tabName>>>" + tabBean
                .getTabName() + ">tabname:" + tabName);

        if (tabBean.getNum() > 0) {
            bottomItem.setUnreadNum(tabBean.getNum());
        } else {
            bottomItem.hideMsg();
            bottomItem.hideNotify();
            bottomItem.setDotGone();
        }

    }


    /**
     * Copies each menu's red_num to every tab with the same name. Menus with no tab are skipped,
     * and the floating button's dot is left as it is.
     */
    public void showDotData(List<UserMenuInfoBean.MenusBean> menus) {
        if (menus == null || menus.isEmpty()) {
            JLog.d(TAG, "showDotData is null");
            return;
        }

        for (UserMenuInfoBean.MenusBean menusBean : menus) {
            String menu = menusBean.getMenu();
            int red_num = menusBean.getRed_num();
            int is_show_red = menusBean.getIs_show_red();
            for (TabBean tabBean : mTabBeanList) {
                String tabName = tabBean.getTabName();
                if (TextUtils.equals(menu, tabName)) {
                    tabBean.setNum(red_num);
                    showDot(is_show_red, tabBean);
                }

            }
        }
    }


    /**
     * Receives the clicked view after the panel has been dismissed.
     */
    public static interface OnPopWebViewListener {
        public void onClick(View view);
    }

    public static interface AccountListener {
        public void switchAccount();
    }


    /**
     * Dismisses first, then forwards the click; mListener must be set by then.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            mListener.onClick(v);
        }
    };

    /**
     * This listener receives the switchAccount calls that the page bridge forwards, as set up in
     * onCreateDialog.
     */
    public void switchAccountListener(AccountListener accountListener) {
        this.mAccountListener = accountListener;
    }
}
