package com.fenmevel.core.network.callback;

/**
 * 请求结果回调，在主线程回调；请求失败时 result 为 null
 */
public interface RequestCallback<T> {

    void onRequestFinished(String reqFlag, T result);
}
