/*
 * Logcat output under one tag, with a process-wide debug switch.
 */
package com.plugin.sdk.utils;

import android.util.Log;

/**
 * 插件日志。调试日志只在 setDebug(true) 之后输出，错误日志总是输出。
 */
public class LogUtil {

    private static final String TAG = "XJSDK";

    /**
     * Static, so one setDebug call affects every caller in the process.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isOpenLog() {
        return isDebug;
    }

    /**
     * 没有参数时 format 原样输出，不做格式化，所以文本里的 "%s" 不会抛异常。
     */
    public static void d(String format, Object... args) {
        // The check comes before formatting, but any arguments the caller builds, such as
        // concatenated strings, are still evaluated.
        if (!isDebug) {
            return;
        }
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
