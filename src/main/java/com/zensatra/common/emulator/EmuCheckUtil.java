/*
 * Guesses whether the app runs on an emulator and returns true at the first sign it finds: the
 * qemu kernel property set to 1, then a known hardware name in ro.hardware or Build.HARDWARE, then
 * generic or vbox fingerprints and emulator model names.
 */
package com.zensatra.common.emulator;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Judges from the system properties and build values whether the app runs on an emulator.
 */
public class EmuCheckUtil {

    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};

    public static boolean mayOnEmulator(Context context) {
        CommandUtil command = CommandUtil.getSingleInstance();
        if ("1".equals(command.getProperty("ro.kernel.qemu"))) {
            return true;
        }
        String hardware = command.getProperty("ro.hardware");
        for (String name : EMULATOR_HARDWARE) {
            if (contains(hardware, name) || contains(Build.HARDWARE, name)) {
                return true;
            }
        }
        return Build.FINGERPRINT.startsWith("generic")
                || contains(Build.FINGERPRINT, "vbox")
                || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for");
    }

    private static boolean contains(String value, String part) {
        // Ignores case, and null or empty text never matches, so an unset property counts as no
        // sign.
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains(part.toLowerCase());
    }
}
