/*
 * Singleton front door the game calls for the channel SDK and the ad plugin. initChannel prepares
 * device parameters and hands startup to XJChannels. initAD creates the ad plugin from a class
 * name in the manifest and publishes it only after the plugin's init returns. Every ad call and
 * lifecycle call reads the volatile adPlugin once: ad calls without a plugin report onError at
 * once, and lifecycle calls without one are dropped. Calling initAD again replaces the plugin,
 * while a failed attempt leaves any earlier one in place.
 */
package com.plugin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.base.MWADs;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.utils.LogUtil;
import com.plugin.sdk.utils.PhoneParameterUtils;

/**
 * 插件入口：启动渠道 SDK（经 XJChannels），加载广告插件，并把广告调用和 Activity 生命周期交给已加载的插件。
 * 广告插件由清单 meta-data "XJ_AD" 写明 MWADs 实现的类名，initAD 时按类名创建；没有配置时广告调用回 onError。
 */
public class XJSDK {

    public static final String XJ_AD = "XJ_AD";

    /**
     * Message passed to ADCallback.onError when an ad call arrives while no plugin is loaded.
     */
    private static final String NO_AD_PLUGIN = "广告插件未加载";

    private static XJSDK instance;

    /**
     * initAD 在工作线程里赋值，游戏在主线程里读取
     */
    private volatile MWADs adPlugin;

    /**
     * Lazy singleton; synchronized so that concurrent first calls from different threads share one
     * instance.
     */
    public static synchronized XJSDK getInstance() {
        if (instance == null) {
            instance = new XJSDK();
        }
        return instance;
    }

    /**
     * 在 Application.attachBaseContext 里调用，早于 Utils.init，这里只记录日志
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        LogUtil.d("onAppAttachBaseContext:%s", application.getPackageName());
    }

    /**
     * 没有统计 SDK，只记录统计参数
     */
    public void onApplicationInit(Application application, String statisticsAppId, String statisticsAppName, String statisticsSerialNumber, String vestId) {
        LogUtil.d("onApplicationInit:%s", statisticsAppId + "/" + statisticsAppName + "/" + statisticsSerialNumber + "/" + vestId);
    }

    /**
     * 启动渠道 SDK，结果交给 initCallback。设备参数在这里第一次用到，所以先初始化 PhoneParameterUtils。
     */
    public void initChannel(Activity activity, boolean isReport, ReportData reportData, InitCallback initCallback, String statisticsAppId, String statisticsAppName) {
        PhoneParameterUtils.getInstance().init(activity);
        XJChannels.getInstance().init(activity, initCallback);
    }

    /**
     * 按 meta-data "XJ_AD" 的类名创建广告插件并初始化；没有配置或创建失败时不加载。
     */
    public void initAD(Activity activity, ReportData reportData, ADTypeParams typeParams) {
        // An empty result is treated as no ad plugin configured, so later ad calls fail with
        // NO_AD_PLUGIN.
        String className = Utils.getMeteData(activity, XJ_AD);
        if (className.length() == 0) {
            LogUtil.d("no ad plugin");
            return;
        }
        try {
            // The class needs a no-argument constructor and must implement MWADs; a missing class,
            // a wrong type or a throwing constructor or init all end up in the catch below.
            MWADs plugin = (MWADs) Class.forName(className).getDeclaredConstructor().newInstance();
            plugin.init(activity, reportData, typeParams);
            // Assigned only after init returns, so the game never sees a plugin whose init threw.
            adPlugin = plugin;
        } catch (Exception e) {
            LogUtil.e("ad plugin " + className + " not loaded: " + e);
        }
    }

    public void loadAdsWithType(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        // Reads the volatile field once so the null check and the call use the same plugin even if
        // initAD finishes in between; the lifecycle methods below follow the same pattern.
        MWADs plugin = adPlugin;
        if (plugin == null) {
            // Reported synchronously on the caller's thread.
            adCallback.onError(NO_AD_PLUGIN);
            return;
        }
        plugin.loadAdsWithType(adParams, adCallback, adDataCallBack);
    }

    public void showRewardVideoAd(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        MWADs plugin = adPlugin;
        if (plugin == null) {
            adCallback.onError(NO_AD_PLUGIN);
            return;
        }
        plugin.showRewardVideoAd(adParams, adCallback, adDataCallBack);
    }

    /**
     * Lifecycle calls made before initAD, or with no plugin configured, are skipped without
     * notice, so a plugin loaded late misses earlier events such as onCreate.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onCreate(activity, savedInstanceState);
        }
    }

    public void onDestroy(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onNewIntent(intent);
        }
    }

    public void onPause(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onPause(activity);
        }
    }

    public void onRestart(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onResume(activity);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onSaveInstanceState(outState);
        }
    }

    public void onStart(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        MWADs plugin = adPlugin;
        if (plugin != null) {
            plugin.onStop(activity);
        }
    }
}
