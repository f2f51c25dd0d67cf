/*
 * Wraps android.util.Log so that nothing is written unless debug output has been switched on.
 * Every method checks the shared isDebug flag and drops the message while it is false. The
 * one-argument forms pass the fixed TAG to the tag-taking forms. Messages go through
 * String.valueOf, so a null msg is logged as the text null instead of failing.
 */
package com.fenmevel.core.utils;

import android.util.Log;

/**
 * SDK 日志工具。两个参数的方法是 (tag, msg)，不是格式化串；一个参数的方法用默认 TAG。
 * 只有 setDebug(true) 之后才输出（YLAPI.setLogDebug 经 SDKPresentImpl.setDebug 设置）。
 */
public class LogUtil {

    private static final String TAG = "YLSDK";

    /**
     * Volatile so a value written by setDebug on one thread is seen by logging calls on other
     * threads without locking.
     */
    private static volatile boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable t) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
