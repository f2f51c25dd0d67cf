/*
 * Comparing Looper.myLooper with the main Looper picks the path. On the main thread the toast is
 * shown at once. On any other thread a new Handler posts it, so the call returns immediately and
 * the toast appears later.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短 Toast。网络回调可能不在主线程，所以非主线程时投递到主线程显示；空消息不显示。
 */
public class ToastUtils {

    public static void toastShow(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
