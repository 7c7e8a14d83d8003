package com.zensatra.common.utils;

import android.content.Context;

public class InflaterUtils {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        // Looks up only this package's drawables, by name, at run time.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
