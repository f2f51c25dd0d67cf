package com.plugin.sdk.callback;

/**
 * 渠道 SDK 确认退出游戏时回调。
 */
public interface ExitCallBack {

    void exit();
}
