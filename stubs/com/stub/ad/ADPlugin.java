/*
 * Stand-in for an ad SDK plugin (an MWADs implementation that wraps a reward-video ad network).
 * The manifest meta-data XJ_AD holds the name of this class; XJSDK.initAD loads it. Loading an ad
 * answers onVideoLoaded; showing a reward video answers onAdShow, onVideoComplete, onRewardArrived
 * and onAdClose, in that order, on the calling thread. Every call, lifecycle hooks included, is
 * logged and recorded in EVENTS so a test can read it.
 */
package com.stub.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.plugin.sdk.ADParams;
import com.plugin.sdk.base.MWADs;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADPlugin implements MWADs {

    private static final String TAG = "ADPlugin";

    /**
     * 按调用顺序记录的事件，如 "init:appId"、"load"、"show"、"onResume"
     */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void init(Activity mActivity, ReportData reportData, ADTypeParams typeParams) {
        record("init:" + typeParams.getAppId() + ":" + typeParams.getCsjAppId());
    }

    @Override
    public void loadAdsWithType(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        record("load");
        adCallback.onVideoLoaded();
    }

    @Override
    public void showRewardVideoAd(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        record("show");
        adCallback.onAdShow();
        adCallback.onVideoComplete();
        adCallback.onRewardArrived();
        adCallback.onAdClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult:" + requestCode + ":" + resultCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        record("onConfigurationChanged");
    }

    @Override
    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        record("onSaveInstanceState");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        record("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        record("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        record("onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        record("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        record("onPause");
    }

    @Override
    public void onStop(Activity activity) {
        record("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        record("onDestroy");
    }

    private void record(String event) {
        Log.d(TAG, event);
        EVENTS.add(event);
    }
}
