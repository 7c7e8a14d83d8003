package com.zensatra.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zensatra.common.utils.InflaterUtils;

public class UIUtils {

    /**
     * The app's drawable with this name, or null when there is none.
     */
    public static Drawable getImgDrawable(Context context, String name) {
        int id = InflaterUtils.getDrawable(context, name);
        // Checking for id 0 avoids a lookup of a missing resource. Passing the theme resolves
        // theme attributes in the drawable.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
