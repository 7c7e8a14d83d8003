/*
 * Reads and writes string and long values in one private preferences file; a missing key reads as
 * "" or 0.
 */
package com.zensatra.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts in the app's shared preferences.
 */
public class DataHelper {
    private static final String SF_NAME = "jzyx_data";

    private static SharedPreferences sf(Context context) {
        return context.getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringSF(Context context, String key, String value) {
        // apply returns at once and writes to disk in the background; reads in this process
        // already see the new value.
        sf(context).edit().putString(key, value).apply();
    }

    public static String getStringSF(Context context, String key) {
        return sf(context).getString(key, "");
    }

    public static void setLongSF(Context context, String key, long value) {
        sf(context).edit().putLong(key, value).apply();
    }

    public static long getLongSF(Context context, String key) {
        return sf(context).getLong(key, 0);
    }
}
