package com.zensatra.common.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions. The answer comes back through a headless fragment of its own, so
 * the activity does not have to forward onRequestPermissionsResult.
 */
public final class XXPermissions {

    private final Activity mActivity;
    private String[] mPermissions;
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each call gives a new builder, and nothing is shared between requests.
     */
    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Asks again while a denied permission can still be asked.
     */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public void request(OnPermission callback) {
        // Call permission first, or the fragment asks with null permissions.
        PermissionFragment.request(mActivity, mPermissions, mConstant, callback);
    }

    /**
     * Checks without asking the user. An empty array gives true. checkSelfPermission needs API 23
     * or later.
     */
    public static boolean isHasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
