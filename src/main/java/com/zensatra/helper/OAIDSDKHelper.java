/*
 * Wraps an OAID identifier SDK. The static preLoad loads its native library once per process, and
 * each instance, given an AppIdsUpdater, runs init to load a certificate from assets, start the
 * SDK and report the result code. The helper registers itself as the SDK listener, so ids reach
 * onSupport from the SDK. For failure codes, init itself calls onSupport with an empty supplier.
 * The updater receives onIdsValid with the OAID from each non-null supplier, then initSDKCode once
 * init has handled the code.
 */
package com.zensatra.helper;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.zensatra.common.log.JLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * OAID SDK 调用帮助类
 */
public class OAIDSDKHelper implements IIdentifierListener {

    public static interface AppIdsUpdater {
        void onIdsValid(String oaid);
        void initSDKCode(int code);
    }

    /**
     * Compared with the SDK's version constant in the constructor; a mismatch is only logged and
     * construction continues.
     */
    public static final int HELPER_VERSION_CODE = 20210928;
    public static final String TAG = "OAIDSDKHelper";

    /**
     * Copied from JLog's log switch when the helper is built and passed to InitSdk; being public,
     * it can be changed before init.
     */
    public boolean isSDKLogOn = false;
    /**
     * Per instance: once the certificate is accepted, later init calls skip reading it; a rejected
     * certificate is read and tried again on each call.
     */
    private boolean isCertInit = false;
    /**
     * Static, so it is shared by every instance and by SplashActivity; only a successful preLoad
     * sets it.
     */
    private static boolean isLibLoad = false;

    private final AppIdsUpdater appIdsUpdater;

    public OAIDSDKHelper(AppIdsUpdater callbacks) {
        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            JLog.e(TAG, "SDK version not match.");
        }
        this.isSDKLogOn = JLog.getLogOn();
        appIdsUpdater = callbacks;
    }

    /* 加载 SDK 的本地库 */
    public static void preLoad() {
        // A missing or unfit library throws UnsatisfiedLinkError, an Error: it is caught with the
        // exceptions, logged, and isLibLoad stays false.
        try{
            System.loadLibrary("nllvm1632808251147706677");
            JLog.d(TAG,"nllvm1632808251147706677 loaded");
            isLibLoad = true;
        }catch(Exception | UnsatisfiedLinkError e){
            JLog.e(TAG, "SDK version not match." + "e: "+e.getMessage());
        }
    }

    public static boolean isLibraryLoaded(){
        return isLibLoad;
    }

    public int init(Context cxt) {
        /* 加载证书 */
        if (!isCertInit) {
            /*
             * 证书文件从 assets 中读取，文件名为 包名.cert.pem
             */
            String filePath =cxt.getPackageName() + ".cert.pem";
            // A missing asset yields an empty string, so InitCert still runs and its result alone
            // decides isCertInit.
            final String cert = loadPemFromAssetFile(cxt,filePath);
            isCertInit = MdidSdkHelper.InitCert(cxt, cert);
            if (!isCertInit) {
                JLog.d(TAG, "getDeviceIds: cert init failed: "+filePath);
            }
        }
        // Set on every call, before InitSdk, so it applies to this initialisation.
        MdidSdkHelper.setGlobalTimeout(950);

        /* 初始化SDK
         * return : 错误码，详细看下面定义
         */
        int code = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);

        // Handed to onSupport on each failure branch so the updater still gets onIdsValid when
        // init fails.
        IdSupplierImpl emptySupplier = new IdSupplierImpl();
        /* 错误码处理 */
        if (code == 1008616) {
            JLog.e(TAG, "cert not init or check not pass");
            onSupport(emptySupplier);
        } else if (code == 1008612) {
            JLog.e(TAG, "device not supported");
            onSupport(emptySupplier);
        } else if (code == 1008613) {
            JLog.e(TAG, "failed to load config file");
            onSupport(emptySupplier);
        } else if (code == 1008611) {
            JLog.e(TAG, "manufacturer not supported");
            onSupport(emptySupplier);
        } else if (code == 1008614) {
            // No onSupport call here; ids arrive only if the SDK calls this listener later.
            JLog.i(TAG, "result delay (async)");
        } else if (code == 1008615) {
            JLog.e(TAG, "sdk call error");
            onSupport(emptySupplier);
        } else if (code == 1008610) {
            // As with the async and unknown codes, this branch makes no onSupport call of its own.
            JLog.i(TAG, "result ok (sync)");
        } else {
            JLog.i(TAG, "getDeviceIds: unknown code: " + code);
        }
        // Runs after any onSupport from the branches above, so on failure codes onIdsValid reaches
        // the updater before initSDKCode.
        this.appIdsUpdater.initSDKCode(code);

        return code;
    }

    /* 重点对象：获取对应的oaid、vaid、aaid */
    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier == null) {
            JLog.d(TAG, "onSupport: supplier is null");
            return;
        }

        // The field is final and comes from the constructor, so it is null only if the caller
        // passed null.
        if (this.appIdsUpdater == null) {
            JLog.d(TAG, "onSupport: callbackListener is null");
            return;
        }

        boolean isSupport = supplier.isSupported();
        boolean isLimited = supplier.isLimited();
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();

        // Support, limit and all three ids are logged, but only the OAID is passed on.
        String idsInfo = "";
        idsInfo += "support: " + (isSupport ? "true" : "false") + "\n";
        idsInfo += "limit: " + (isLimited ? "true" : "false") + "\n";
        idsInfo += "OAID: " + oaid + "\n";
        idsInfo += "VAID: " + vaid + "\n";
        idsInfo += "AAID: " + aaid + "\n";
        JLog.d(TAG, "onSupport: ids: \n" + idsInfo);
        this.appIdsUpdater.onIdsValid(oaid);
    }

    /**
     * 加载本地证书文件
     *
     * @param mContext
     * @param fileName
     * @return 证书原始字符串
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        // The stream is closed however the read ends; a missing asset or read error logs and
        // yields the empty string.
        try (InputStream in = context.getAssets().open(fileName)) {
            // 一个一个字节的读取操作比较耗时，用BufferedReader做one-by-one的效率明显提高
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                // Every line, the last included, gains '\n'; a file "A\nB" with no final newline
                // returns "A\nB\n".
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            JLog.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }
}
