/*
 * Keeps one registry of named IManager instances and tears them all down together. Managers add
 * themselves through addManage, as AnalyticsManager does. destroy calls each manager's destroy,
 * then drops the registry and the singleton, so the next getInstance starts with an empty one.
 */
package com.zensatra.manager;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.util.concurrent.ConcurrentHashMap;

public class SDKManager {
    private static final String TAG = "SDKManager";

    private static SDKManager mInstance = null;
    /**
     * Static and shared by all instances; getInstance replaces it whenever it is passed a
     * different Context.
     */
    private static Context mContext = null;
    private ConcurrentHashMap<String, IManager> mManages;

    /**
     * The public constructor builds its own registry but also overwrites the shared static
     * Context.
     */
    public SDKManager(Context context) {
        mContext = context;
        mManages = new ConcurrentHashMap<String, IManager>();
    }

    public synchronized static SDKManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SDKManager(context);
        } else if (mContext != context) {
            mContext = context;
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void destroy() {
        destroyManages();
        mInstance = null;
    }

    private void destroyManages() {
        if (mManages == null) {
            return;
        }
        int size = mManages.size();
        // Values are copied into an array first, so the destroy calls run over a fixed list even
        // if a manager changes the registry.
        IManager[] values = new IManager[size];
        mManages.values().toArray(values);
        for (int i = 0; i < size; i++) {
            if (values[i] != null) {
                JLog.d(TAG, values[i].toString() + " destroy");
                values[i].destroy();
            }
        }
        mManages.clear();
        // With the map nulled, later addManage calls on this instance do nothing.
        mManages = null;
    }

    /**
     * Registering a name again replaces the earlier manager; a null name or manager is ignored.
     */
    public void addManage(String name, IManager manage) {
        if (mManages != null && name != null && manage != null) {
            mManages.put(name, manage);
        }
    }
}
