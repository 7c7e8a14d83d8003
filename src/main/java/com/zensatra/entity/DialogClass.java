/*
 * The singleton is rebound to whichever dialog asked for it last, and both listeners are set from
 * outside. reduceRedDot and showRedDot pass a menu name and a count to OnReduceRedDotListener.
 * auth starts the WeChat entry activity under the app's package with request code 100. callback
 * maps status codes to dismissing the dialog; code 202 also logs out and asks the account listener
 * to switch accounts.
 */
package com.zensatra.entity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zensatra.bean.UserBean;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.log.JLog;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.widget.PopWebViewDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;

/**
 * JS bridge for the popup dialog page. It handles WeChat auth, red-dot counts and account
 * callbacks. Each call runs on the UI thread of the page's activity.
 */
public class DialogClass {

    private static final String TAG = "DialogClass";
    /**
     * Null for a page shown without a dialog; getActivity and dismiss then fall back to mActivity
     * or do nothing.
     */
    private PopWebViewDialog mDialog;
    private AccountListener mAccountListener;
    private Activity mActivity;

    private OnReduceRedDotListener mOnReduceRedDotListener;
    /**
     * Public and shared, so listeners set on it stay in place across dialogs that reuse the
     * instance.
     */
    public static DialogClass mInstance;

    /**
     * Returns the one instance, bound to the dialog that asks for it last.
     */
    public static synchronized DialogClass getInstance(PopWebViewDialog dialog) {
        if (mInstance == null) {
            mInstance = new DialogClass(dialog);
        }
        mInstance.mDialog = dialog;
        return mInstance;
    }

    /**
     * The bridge of a page that the activity shows itself, with no dialog around it.
     */
    public DialogClass(Activity activity) {
        mActivity = activity;
    }

    public DialogClass(PopWebViewDialog dialog) {
        mDialog = dialog;
    }


    @JavascriptInterface
    public void auth(final String json) {
        // 微信跳转返回，登录时，获取授权码

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String decode = URLDecoder.decode(json);
                    HashMap<String, Object> params = JsonHelper.json2map(decode);
                    // Both keys must be present. A missing one throws, the catch prints it, and no
                    // activity starts.
                    String appId = Objects.requireNonNull(params.get("appId")).toString();
                    String appSecret = Objects.requireNonNull(params.get("appSecret")).toString();
                    JLog.d(TAG, "url decode " + ">>>appid>>" + appId);

                    // The target class is the package name plus ".wxapi.WXEntryActivity", after
                    // '/' is replaced with '.'; com.example.app gives
                    // com.example.app.wxapi.WXEntryActivity.
                    String packageName = getActivity().getPackageName().replace('/', '.').trim();
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), packageName + ".wxapi.WXEntryActivity");
                    intent.putExtra("appId", appId);
                    intent.putExtra("appSecret", appSecret);
                    // With a dialog, the request goes through it; a page with no dialog starts it
                    // from mActivity.
                    if (mDialog != null) {
                        mDialog.classStartActivityForResult(intent, 100);
                    } else {
                        mActivity.startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void reduceRedDot(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "reduceRedDot>>>>>>>>: " + decode);
                UserMenuInfoBean.MenusBean bean = JsonHelper.json2bean(decode, UserMenuInfoBean.MenusBean.class);
                // The payload should carry menu and reduce_num. The listener is called without a
                // null check, so it must be set first.
                int reducenum = bean.getReduce_num();
                String menu = bean.getMenu();
                mOnReduceRedDotListener.onDotListener(menu, reducenum);
            }
        });

    }

    @JavascriptInterface
    public void showRedDot(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "addRedDot>>>>>>>>: " + decode);
                // "{"menu":"插件","red_num":1}"
                UserMenuInfoBean.MenusBean bean = JsonHelper.json2bean(decode, UserMenuInfoBean.MenusBean.class);
                // Reads red_num rather than reduce_num and reports through onDotAllListener
                // instead.
                int rednum = bean.getRed_num();
                String menu = bean.getMenu();

                mOnReduceRedDotListener.onDotAllListener(menu, rednum);
            }
        });

    }


    @JavascriptInterface
    public void callback(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "url decode " + decode);

                try {
                    UserBean bean = JsonHelper.json2bean(decode, UserBean.class);
                    int statusCode = bean.getStatusCode();
                    // 201 leaves the dialog open; 301 and any code not listed close it.
                    switch (statusCode) {
                        case 201:
                            break;
                        case 202:
                            dismiss();
                            // Logs out with a null map. The account listener must be set, or this
                            // case throws, and the exception is logged below.
                            AnalyticsManager.logout(getActivity(), null);
                            mAccountListener.switchAccount();
                            break;
                        case 301:
                            JLog.d(TAG, "login cancel,dismiss dialog");
                            dismiss();
                            break;
                        default:
                            dismiss();
                            break;
                    }
                } catch (Exception e) {
                    // Catches parse failures and anything thrown on the 202 path.
                    JLog.e(TAG, "callback error: ", e);
                }
            }
        });

    }

    /**
     * The activity of the page: the dialog's, or the one given.
     */
    private Activity getActivity() {
        return mDialog != null ? mDialog.getActivity() : mActivity;
    }

    /**
     * Closes the page's dialog; a page that the activity shows itself has none.
     */
    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface AccountListener {
        public void switchAccount();
    }

    /**
     * Replaces any earlier listener on the shared instance.
     */
    public void switchAccountListener(AccountListener listener) {
        mAccountListener = listener;
    }

    public void setOnReduceRedDotListener(OnReduceRedDotListener onReduceRedDotListener) {
        this.mOnReduceRedDotListener = onReduceRedDotListener;
    }

    public interface OnReduceRedDotListener {
        public void onDotListener(String menu, int reduceNum);

        public void onDotAllListener(String menu, int rednum);
    }
}
