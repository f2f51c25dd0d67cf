package com.plugin.sdk.callback;

/**
 * 渠道 SDK 初始化结果（XJSDK.initChannel）。
 */
public interface InitCallback {

    void onSuccess();

    void onFailed();
}
