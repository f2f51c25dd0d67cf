package com.fenmevel.core;

/**
 * SDK 常量
 */
public class SDKConfig {

    // 清单 meta-data 的键名
    public static final String YL_GAME_ID = "YL_GAME_ID";
    public static final String YL_PKG_ID = "YL_PKG_ID";

    // assets 中 RSA 公钥文件名
    public static final String PUBLIC_KEY = "rsa_public_key.pem";

    // SDK 版本号
    public static final int sdk_version = 1;
}
