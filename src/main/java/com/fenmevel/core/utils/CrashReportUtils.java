/*
 * Wraps the process-wide default uncaught exception handler once. Each crash is then logged with
 * the last user id given to setUserId and passed on to the handler that was installed before.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃记录。不集成崩溃上报 SDK：保存当前用户 id，未捕获异常时连同用户 id 写入日志，
 * 再交给原来的处理器（进程照常结束）。
 */
public class CrashReportUtils {

    private static final String TAG = "YLCrash";

    /**
     * volatile because setUserId may run on one thread while the crash handler reads the value on
     * another. It starts empty and never holds null.
     */
    private static volatile String sUserId = "";
    private static boolean isInit = false;

    /**
     * 只安装一次，重复调用不会把自己再包一层。
     */
    public static synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 崩溃日志不受 LogUtil 的调试开关控制
                Log.e(TAG, "uncaught exception, thread=" + t.getName() + ", userId=" + sUserId, e);
                // When no handler was installed before, the wrapper only logs.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setUserId(String userId) {
        sUserId = userId == null ? "" : userId;
    }
}
