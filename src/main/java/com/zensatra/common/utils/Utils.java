package com.zensatra.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {

    /**
     * A meta-data value of the application from the manifest, or "" when it has none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // getString also gives "" when the key holds a value that is not a string, such as a
            // number.
            return metaData == null ? "" : metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String decodeToString(String base64) {
        // Line breaks in the input are allowed. Malformed Base64 throws IllegalArgumentException.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * One value of the URL's query, or "" when the query does not have it.
     */
    public static String getValueByName(String url, String name) {
        String value = getUrlParams(url).get(name);
        return value == null ? "" : value;
    }

    /**
     * The query of a URL as a map of decoded values.
     */
    public static HashMap<String, String> getUrlParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        // Text after a '#' stays part of the last value. For a repeated name, the last value wins.
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped. "a=" gives a with "".
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed %-escape keeps the raw text. '+' decodes to a space.
            return value;
        }
    }

    /**
     * The URL with the params appended to its query, each value encoded.
     */
    public static String getAppendUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // Appends with '&' when the URL already has a query.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Form encoding, so a space becomes "+" and "&" becomes "%26". Keys are appended
                // unencoded, in the map's iteration order.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            sb.append(separator).append(entry.getKey()).append('=').append(value);
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * The part at index n of str split at sep, or "" when there are not that many parts.
     * For example part 2 of "1.1.8" split at "." is "8".
     */
    public static String getStrIndex(String str, String sep, int n) {
        // Quoting makes sep literal, so "." is not a regex wildcard. split drops trailing empty
        // parts, so "1.1." has two parts.
        String[] parts = str.split(Pattern.quote(sep));
        return n >= 0 && n < parts.length ? parts[n] : "";
    }

    /**
     * Whether the text is a whole number of digits only.
     */
    public static boolean isNumeric(String str) {
        // There is no sign, point or length limit, so "007" passes and a long digit string may not
        // fit an int.
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * Shows the view by sliding it in from below; a shown view stays as it is.
     */
    public static void bottomMoveToViewLocation(View view, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // A fromY of 1.0 starts the view one of its own heights below its place.
        view.startAnimation(slide(1.0f, 0.0f, duration));
    }

    /**
     * Hides the view by sliding it out downwards; a hidden view stays as it is.
     */
    public static void moveToViewBottom(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.startAnimation(slide(0.0f, 1.0f, duration));
        view.setVisibility(View.GONE);
    }

    private static TranslateAnimation slide(float fromY, float toY, long duration) {
        // X stays fixed. Y is measured in multiples of the view's own height.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Ends the app's process.
     */
    public static void appExit(Context context) {
        Process.killProcess(Process.myPid());
    }
}
