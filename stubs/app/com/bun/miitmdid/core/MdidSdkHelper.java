package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK's entry point (a device-id service behind a certificate check).
 * The project has no MSA certificate, so every certificate is refused and InitSdk answers with the
 * SDK's "cert not init" code; the app then goes on without an OAID.
 */
public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20210928;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_CERT_ERROR;
    }
}
