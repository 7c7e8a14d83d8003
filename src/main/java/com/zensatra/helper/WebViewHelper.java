package com.zensatra.helper;

import android.content.Context;
import android.webkit.WebView;

import com.zensatra.h5.JZAPI;
import com.zensatra.widget.JZWebView;

public class WebViewHelper{
    /**
     * Always builds a new view.
     */
    public  static JZWebView getJZWebview(Context context){
        return new JZWebView(context);
    }

    /**
     * Whether the URL is a page of the app's own server, the only pages that may reach its bridges.
     */
    public static boolean isAppPage(String url) {
        return url.startsWith(JZAPI.API_JZYX);
    }

    /**
     * Hands the bridge to the page that loads next if it is the app's own; another site's page
     * loads without it.
     */
    public static void bridgeAppPage(WebView view, String url, Object bridge, String name) {
        if (isAppPage(url)) {
            view.addJavascriptInterface(bridge, name);
        } else {
            view.removeJavascriptInterface(name);
        }
    }
}
