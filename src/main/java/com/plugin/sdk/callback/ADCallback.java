/*
 * Events for one ad, from load through show, click, completion or skip, reward and close, with
 * onError for failures.
 */
package com.plugin.sdk.callback;

public interface ADCallback {

    void onVideoLoaded();

    void onAdShow();

    void onAdVideoBarClick();

    void onVideoComplete();

    void onSkippedVideo();

    void onRewardArrived();

    /**
     * The overload with data has an empty default, so only implementations that need the reward
     * payload override it.
     */
    default void onRewardArrived(String data) {
    }

    void onAdClose();

    void onError(String msg);

}
