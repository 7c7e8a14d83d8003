package com.zensatra.helper;

import android.content.Context;

import com.zensatra.widget.JZWebView;

public class WebViewHelper{
    private static JZWebView mJZWebView = null;

    /**
     * Always builds a new view; the static field is never set or read.
     */
    public  static JZWebView getJZWebview(Context context){
        return new JZWebView(context);
    }
}
