/*
 * Guesses whether the device is an emulator by comparing lower-cased Build properties with known
 * emulator markers.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备判断。
 */
public class DevUtils {

    /**
     * 根据系统构建信息判断是否模拟器（官方模拟器、Genymotion 及常见 x86 模拟器的特征值）。
     */
    public static boolean isEmulator(Context context) {
        // Build fields may be null, so lower turns null into an empty string, which matches none
        // of the tests below.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Any one marker makes the result true, except brand and device, which must both start
        // with generic. For example, a product of sdk_x86 matches the sdk_ prefix test even when
        // every other field looks like a phone.
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("google_sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")
                || hardware.contains("nox");
        LogUtil.d("isEmulator:" + emulator);
        return emulator;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
