/*
 * Shows the download dialog for a forced or optional update and reports back through the listener
 * stored by init. init must run before showUpdate, because showUpdate captures mListener when it
 * is called. callback clears mListener and calls only a listener that is still the current one. So
 * a second dismiss does nothing, and a listener replaced by a later init is never called.
 */
package com.fenmevel.core.utils;

import android.app.Activity;

import com.fenmevel.core.dialog.YJZhuanduanDialog;
import com.fenmevel.core.model.PackageDetailBean;

/**
 * 版本更新：激活返回 force_update 时弹出下载新包的 YJZhuanduanDialog。
 * status 为 1 是强制更新：弹窗不能关闭，显示后即回调让初始化继续，弹窗一直盖在游戏上；
 * 其他非 0 值是可选更新：玩家可关闭弹窗跳过，关闭时回调。
 * 无论哪种，OnCallbackListener.callback 都只调用一次，SDKPresentImpl 在其中继续初始化。
 */
public class YJVersionUpdateService {

    private static final int STATUS_FORCE = 1;

    /**
     * 回调结果：更新弹窗已显示且不可跳过（强制）。
     */
    private static final int RESULT_FORCE_SHOWN = 1;
    /**
     * 回调结果：玩家关闭了可选更新。
     */
    private static final int RESULT_SKIPPED = 0;

    private static YJVersionUpdateService instance;

    private OnCallbackListener mListener;

    public static synchronized YJVersionUpdateService getInstance() {
        if (instance == null) {
            instance = new YJVersionUpdateService();
        }
        return instance;
    }

    public YJVersionUpdateService init(Activity activity, OnCallbackListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 在 UI 线程弹出下载弹窗，下载地址为 forceUpdate.getInsurl()。
     */
    public void showUpdate(final Activity activity, final PackageDetailBean.ForceUpdate forceUpdate) {
        final OnCallbackListener listener = mListener;
        // Any status other than 1, including 0, is handled as optional here.
        final boolean isForce = forceUpdate.getStatus() == STATUS_FORCE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("showUpdate status:" + forceUpdate.getStatus() + ", url:" + forceUpdate.getInsurl());
                // The download singleton is given the mode as an int flag, 1 or 0, before the
                // dialog is built.
                YJDownloadApk.getInstance().setIsForce(isForce ? 1 : 0);
                YJZhuanduanDialog dialog = new YJZhuanduanDialog(activity, forceUpdate.getInsurl()) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // A forced update never reports on dismiss, because its callback was
                        // already sent after show.
                        if (!isForce) {
                            callback(listener, RESULT_SKIPPED);
                        }
                    }
                };
                dialog.show();
                if (isForce) {
                    callback(listener, RESULT_FORCE_SHOWN);
                }
            }
        });
    }

    private void callback(OnCallbackListener listener, int result) {
        // 同一个监听只回调一次，避免初始化被执行两次
        if (listener != null && listener == mListener) {
            mListener = null;
            listener.callback(result);
        }
    }

    public interface OnCallbackListener {
        void callback(int result);
    }
}
