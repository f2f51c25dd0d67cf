package com.plugin.sdk.base;

/**
 * 所有 model 监听的失败出口。requestCode 为请求编号，code 为服务器返回码（网络或解析失败时为 -1）。
 */
public interface BaseOnDetailListener {

    void onFailure(int requestCode, int code, String message);
}
