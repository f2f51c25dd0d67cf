package com.plugin.sdk.base;

/**
 * 单次权限请求的结果：通过走 onPass，拒绝走 onFail。
 */
public interface BaseMethodPasser {

    void onPass();

    void onFail();
}
