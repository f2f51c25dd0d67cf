package com.fenmevel.core.enums;

/**
 * 验证码的用途，连接器以 name() 发给服务器。
 */
public enum VerifyEnum {
    LOGIN,          // 手机号登录/注册
    FORGET_PASSWOR, // 找回密码
    UN_BIND_PHONE,  // 解绑手机
    BIND_PHONE      // 绑定手机
}
