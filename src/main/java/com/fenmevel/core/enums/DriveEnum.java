package com.fenmevel.core.enums;

/**
 * 验证码的发送方式，连接器以 name() 发给服务器。
 */
public enum DriveEnum {
    MOBILE // 手机短信
}
