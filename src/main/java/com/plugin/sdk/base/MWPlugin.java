/*
 * Seven activity lifecycle hooks, each a no-op by default, so an implementation compiles without
 * any override.
 */
package com.plugin.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 插件的公共接口。XJSDK 把 Activity 生命周期交给已加载的插件；每个方法都有空的默认实现，
 * 插件只需覆盖用到的。
 */
public interface MWPlugin {

    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onStart(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }
}
