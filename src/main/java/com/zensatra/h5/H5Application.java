/*
 * Runs once per process before any activity: makes sure the identifier library is loaded, sets up
 * logging with output turned off, and decodes the manifest's launch metadata into parameters
 * shared with AppInfo and analytics.
 */
package com.zensatra.h5;

import android.app.Application;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.Utils;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.helper.OAIDSDKHelper;

public class H5Application extends Application {
    public static final String TAG = "H5Application";
    @Override
    public void onCreate() {
        super.onCreate();
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad();
        }
        JLog.setContext(this);
        JLog.setLogOn(false);
        String metaData = Utils.getMetaData(this, "JZ_APP_DATA");
        // When the metadata entry is missing or empty, nothing is stored, so MainActivity later
        // finds no parameters and does not build the entry URL.
        if (!TextUtils.isEmpty(metaData)) {
            String appParams = Utils.decodeToString(metaData);
            AppInfo.getInstance().setAppParams(appParams);
            AnalyticsClass.getInstance(this).ApplicationCreate(appParams);
        }
    }
}
