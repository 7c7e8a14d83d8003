/*
 * Runs one permission request through a fragment with no view. request sets the permissions, the
 * repeat flag and the callback on a new fragment and adds it, and onAttach then asks the system.
 * The result either asks again for the denied ones or removes the fragment and reports once to the
 * callback.
 */
package com.zensatra.common.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The headless fragment that receives the answer to XXPermissions' request.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x3c;
    private String[] mPermissions;
    private boolean mConstant;
    private OnPermission mCallback;

    static void request(Activity activity, String[] permissions, boolean constant, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mConstant = constant;
        fragment.mCallback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestPermissions(mPermissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean askable = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Stays false only when no denied permission can be asked again, which is reported
                // as isNeverAsk.
                askable |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            finish();
            mCallback.hasPermission(granted, true);
        } else if (mConstant && askable) {
            // With constantRequest, only the denied ones are asked again, and the fragment stays
            // until all are granted or none can be asked.
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        } else {
            finish();
            mCallback.noPermission(denied, !askable);
        }
    }

    private void finish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
