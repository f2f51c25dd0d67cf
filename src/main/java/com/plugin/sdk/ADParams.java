package com.plugin.sdk;

/**
 * 广告请求参数。游戏创建后经 YLAPI 交给 XJSDK，再原样交给广告插件（MWADs）。
 */
public class ADParams {

    public ADParams() {
    }
}
