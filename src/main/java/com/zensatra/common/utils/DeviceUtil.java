/*
 * Gathers device identifiers, OS and model strings, the SIM operator and screen metrics through
 * static helpers. getDeviceNo builds its value from getIMEI1, getIMEI2 and getMeidOnly, which
 * share one lookup chain. That chain checks READ_PHONE_STATE and queries TelephonyManager
 * reflectively on API 26 and up, or reads a system property on API 21 to 25. It then falls back to
 * getDeviceId, which tries the direct getDeviceId(int) call before the reflective one. Failures
 * along the chain are swallowed and mostly come back as empty strings, so callers test with
 * TextUtils.isEmpty rather than catching exceptions.
 */
package com.zensatra.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zensatra.common.log.JLog;

import java.lang.reflect.Method;

/**
 * 设备工具类
 *
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * 获取设备唯一标识
     *
     * @param context ctx
     * @return 设备号
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceNo(Context context) {
        // Joins the values with "-", skipping empty ones and repeats: with IMEI1 "A", IMEI2 "B"
        // and MEID "C" the result is "A-B-C", and if IMEI2 is also "A" it is dropped, giving
        // "A-C".
        String imeiStr = "";
        String imei1 = getIMEI1(context);
        String imei2 = getIMEI2(context);
        String meid1 = getMeidOnly(context, 0);
        if (!TextUtils.isEmpty(imei1)) {
            imeiStr += imei1;
        }
        // getIMEI2 already returns "" when IMEI1 is empty, so a second value is only appended
        // after a first one.
        if (!TextUtils.isEmpty(imei2) && !TextUtils.equals(imei1, imei2)) {
            imeiStr = imeiStr + "-" + imei2;
        }
        // The MEID is compared with both IMEIs because getIMEI1 and getMeidOnly can both fall back
        // to the same getDeviceId(context, 0) value.
        if (!TextUtils.isEmpty(meid1) && !TextUtils.equals(imei1, meid1) && !TextUtils.equals(imei2, meid1)) {
            imeiStr = imeiStr + "-" + meid1;
        }
        JLog.d(TAG, "imei>>>>>>" + imeiStr);
        return imeiStr;
    }

    /**
     * 获取第一个IMEI（卡槽0）
     *
     * @param context ctx
     * @return IMEI
     */
    public static String getIMEI1(Context context) {
        // Slot 0 through the full lookup chain, so the value may be a device id rather than an
        // IMEI when the IMEI query comes back empty.
        return getImeiOrMeid(context, 0);
    }

    /**
     * 获取与第一个IMEI不同的第二个IMEI
     *
     * @param context ctx
     * @return IMEI
     */

    public static String getIMEI2(Context context) {
        // Returns "" when slot 0 yields nothing, so a second identifier is never reported without
        // a first.
        String imei1 = getIMEI1(context);
        if (TextUtils.isEmpty(imei1)) {
            return "";
        }
        String imei1_0 = getImeiOrMeid(context, 0);
        // The slot-1 value wins whenever it differs from slot 0, even when it is "". Below API 26
        // the property path ignores the slot, so when that property is set both slots match and ""
        // results.
        String imei2_1 = getImeiOrMeid(context, 1);
        if (!TextUtils.equals(imei2_1, imei1)) {
            return imei2_1;
        } else if (!TextUtils.equals(imei1_0, imei1)) {
            return imei1_0;
        }
        return "";
    }

    /**
     * 获取设备imei或meid，如果获取不到，则获取DeviceID代替
     *
     * @param context  ctx
     * @param slotDual 卡槽序号
     * @return imei/meid
     */
    @SuppressLint("MissingPermission")
    public static String getImeiOrMeid(Context context, int slotDual) {
        TelephonyManager telephonyManager;
        String deviceId = "";
        // Without READ_PHONE_STATE no lookup is tried, not even the getDeviceId fallback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // getImei(int) is resolved at run time; any exception from the lookup or the
                    // call is caught below and leaves deviceId empty.
                    deviceId = (String) telephonyManager.getClass().getMethod("getImei", int.class).invoke(telephonyManager, slotDual);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    deviceId = getSystemPropertyByReflect("ril.gsm.imei");
                }
            }
        } catch (Exception ignored) {

        }
        // isEmpty covers null as well as "", so a null from the reflective call also triggers the
        // fallback.
        if (TextUtils.isEmpty(deviceId)) {
            return getDeviceId(context, slotDual);
        }
        return deviceId;
    }

    /**
     * 获取单个MEID，如果获取不到meid就获取DeviceId，如果DeviceId的长度是14，则认为他就是MEID
     *
     * @param context ctx
     * @param slot    卡槽序号
     * @return meid
     */
    @SuppressLint("MissingPermission")
    public static String getMeidOnly(Context context, int slot) {
        TelephonyManager telephonyManager;
        // Same permission gate and API split as getImeiOrMeid, but querying the MEID.
        String meid = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    meid = (String) telephonyManager.getClass().getMethod("getMeid", int.class).invoke(telephonyManager, slot);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    meid = getSystemPropertyByReflect("ril.cdma.meid");
                }
            }
        } catch (Exception ignored) {
        }
        // A device id counts as an MEID only with exactly 14 characters; a 15-character id is
        // rejected and meid itself, empty or null, is returned.
        if (TextUtils.isEmpty(meid)) {
            String deviceId = getDeviceId(context, slot);
            if (deviceId.length() == 14) {
                return deviceId;
            }
        }
        return meid;
    }

    @SuppressLint("PrivateApi")
    private static String getSystemPropertyByReflect(String key) {
        try {
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; the ""
            // default makes an unset key return "".
            return (String) getMethod.invoke(clz, key, "");
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 获取DeviceId，有些手机的DeviceId就是IMEI
     *
     * @param context ctx
     * @return imei/deviceid
     */
    public static String getDeviceId(Context context, int slotId) {
        // The reflective call runs only when the direct call gives null or "", and it returns ""
        // on failure, so this result is never null.
        String deviceIdSystem = getDeviceIdFromSystemApi(context, slotId);
        if (!TextUtils.isEmpty(deviceIdSystem)) {
            return deviceIdSystem;
        }
        return getDeviceIdByReflect(context, slotId);
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceIdFromSystemApi(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                imei = manager.getDeviceId(slotId);
            }
        } catch (Throwable ignored) {
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceIdByReflect(Context context, int slotId) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Method getDeviceId = manager.getClass().getMethod("getDeviceId", int.class);
            // A null result from invoke makes toString throw, which the catch turns into "".
            return getDeviceId.invoke(manager, slotId).toString();
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 获取操作系统版本："Android" + Build.VERSION.RELEASE
     *
     * @return
     */
    public static String getOS() {
        JLog.v(TAG, "操作系统:" + "Android" + Build.VERSION.RELEASE);
        // No separator is added: release "10" gives "Android10".
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getPhoneModel() {
        String model = android.os.Build.MODEL;
        JLog.v(TAG, "手机型号：" + model);
        // Trims the ends, then turns each space into one hyphen: " AB 12 " gives "AB-12".
        return model.trim().replace(" ", "-");
    }


    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取系统运营商 移动(mobile)|联通(unicom)|电信(telecom)
     *
     * @return
     */
    public static String getOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unknown codes, "" and null all fall through to "mobile", so this never returns null.
        String operator = telManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") ||
                    operator.equals("46007")) {
                return "mobile";
            } else if (operator.equals("46001")) {
                return "unicom";
            } else if (operator.equals("46003")) {
                return "telecom";
            }
        }
        return "mobile";
    }

    // ***********************WindowsManager 相关开始****************************
    public static int getScreenHeight(Context context) {
        // Size in pixels of the default display, read through the older Display getters.
        return getWindowManager(context).getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        return getWindowManager(context).getDefaultDisplay().getWidth();
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    // ***********************WindowsManager 相关结束****************************

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        JLog.v(TAG, "fun#getStatusBarHeight height:" + height);
        return height;
    }

}
