/*
 * Bridge object exposed to the sidebar page's JavaScript. Each exposed method posts its work to
 * the host activity's UI thread. There it collapses the sidebar through the FloatingSidebarManager
 * passed to the constructor and, for the user-center call, then opens the native user center.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fenmevel.core.YLManager;

/**
 * 侧边栏网页的JS接口(注册名AndroidInterface)。JS调用发生在WebView的后台线程，
 * 所以实际操作都切回UI线程执行。
 */
public class FloatJsInterface {

    private final Activity mActivity;
    private final FloatingSidebarManager mSidebarManager;

    public FloatJsInterface(Activity activity, FloatingSidebarManager sidebarManager) {
        this.mActivity = activity;
        this.mSidebarManager = sidebarManager;
    }

    /**
     * 收起侧边栏并打开原生用户中心
     */
    @JavascriptInterface
    public void openUserCenter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sidebar is asked to collapse first, so the native user center opens only
                // after that.
                mSidebarManager.hideSidebar();
                YLManager.getInstance().openUsercenter();
            }
        });
    }

    /**
     * 收起侧边栏
     */
    @JavascriptInterface
    public void closeSidebar() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSidebarManager.hideSidebar();
            }
        });
    }
}
