package com.plugin.sdk.callback;

/**
 * 广告调用的数据回调，与 ADCallback 一起交给广告插件。
 */
public interface ADDataCallBack {
}
