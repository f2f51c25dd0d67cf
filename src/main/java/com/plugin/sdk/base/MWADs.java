/*
 * Ad-plugin contract built on MWPlugin. Each method declared here has an empty default body, so an
 * implementation overrides only the hooks it needs and callers can invoke any of them without
 * checks. The hooks mirror host-activity lifecycle and result events, plus init with ReportData
 * and ADTypeParams, link sharing, and ad loading and reward-video calls that report back through
 * ADCallback and ADDataCallBack.
 */
package com.plugin.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.plugin.sdk.ADParams;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

public interface MWADs extends MWPlugin {

    /**
     * typeParams carries the app and reward-video identifiers an implementation reads.
     */
    default void init(Activity mActivity, ReportData reportData, ADTypeParams typeParams) {
    }

    default void shareUrl(String title, String describe, String link, String iconUrl) {

    }

    default void setADCallback(ADCallback adCallback) {

    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    default void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    default void onConfigurationChanged(Configuration newConfig) {

    }

    default void onNewIntent(Intent intent) {

    }

    default void onSaveInstanceState(Bundle outState) {

    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    default void loadAdsWithType(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {

    }


    default void protocolAssignment(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {

    }

    default void showRewardVideoAd(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {

    }
}
