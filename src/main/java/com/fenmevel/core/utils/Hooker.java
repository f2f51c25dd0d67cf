/*
 * Shows the first-launch agreement dialog until the user agrees, using activity lifecycle
 * callbacks registered on the Application. The callback checks the saved agreement flag each time
 * an activity is created, unregisters itself once the flag is set, and uses sDialogActivity so
 * that only one activity shows the dialog at a time. showAgreement posts the dialog to the main
 * looper. When the dialog closes with agreement saved, it starts device info collection.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenmevel.core.dialog.YJFirstAgreementDialog;

/**
 * 隐私协议拦截：未同意隐私协议时，进程里第一个创建的 Activity 弹出 YJFirstAgreementDialog，
 * 同意后通知 DeviceInfoCache 开始采集设备标识。
 * <p>
 * 实现方式：在 Application 上注册 ActivityLifecycleCallbacks，在 Activity 创建时拦截，而不是用
 * 反射替换 ActivityThread.mInstrumentation。替换 mInstrumentation 会丢掉运行环境自己的
 * Instrumentation 子类（例如 Robolectric 的 RoboMonitoringInstrumentation 在 callActivityOnXxx、
 * execStartActivity 等方法里维护的生命周期状态），要保持原样就得逐个代理大量隐藏方法；
 * 生命周期回调在真机和 Robolectric 上都能拿到同样的时机（Activity.onCreate 期间）。
 */
public class Hooker {

    /**
     * 当前显示协议弹窗的 Activity；它销毁前未同意时，下一个创建的 Activity 重新弹出。
     */
    private static Activity sDialogActivity;

    /**
     * Utils must already return the Application context. With any other context nothing is
     * registered and no dialog is shown.
     */
    public static void hookInstrumentation() {
        try {
            Context context = Utils.getContext();
            if (!(context instanceof Application)) {
                LogUtil.w("hookInstrumentation: no application");
                return;
            }
            final Application application = (Application) context;
            // Each call registers another callback. Clearing the field here keeps an activity from
            // an earlier call from blocking the dialog.
            sDialogActivity = null;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Checked at each creation, so the callback removes itself at the first
                    // activity created after agreement is saved, not at the moment the user
                    // agrees.
                    if (YLSharePreferences.isPrivacyAgreement(application)) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        return;
                    }
                    // Activities created while the dialog activity is still alive do not open a
                    // second dialog.
                    if (sDialogActivity == null) {
                        sDialogActivity = activity;
                        showAgreement(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == sDialogActivity) {
                        sDialogActivity = null;
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("hookInstrumentation", e);
        }
    }

    /**
     * 在 Activity.onCreate 返回后再弹出，弹窗的点击“同意”会保存同意状态并 dismiss。
     */
    private static void showAgreement(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again after the post, because the activity may have finished or
                // agreement may have been saved in the meantime.
                if (activity.isFinishing() || YLSharePreferences.isPrivacyAgreement(activity)) {
                    return;
                }
                new YJFirstAgreementDialog(activity, null) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // Collection starts only if the flag is set when the dialog closes.
                        // Otherwise nothing happens until this activity is destroyed and another
                        // one is created.
                        if (YLSharePreferences.isPrivacyAgreement(activity)) {
                            DeviceInfoCache.onPrivacyAgreementAccepted(activity);
                        }
                    }
                }.show();
            }
        });
    }
}
