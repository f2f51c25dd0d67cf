/*
 * Single failure hook, so callers can pass a lambda.
 */
package com.plugin.sdk.callback;

/**
 * 订单轮询次数用完时回调。
 */
public interface MethodPasserCallback {

    void onFail();
}
