package com.fenmevel.core.base;

/**
 * Present 的结果接收者，弹窗通过 setActionContainer(this) 注册自己。
 */
public interface IActionContainer {
    /**
     * @param actionCode 调用方约定的动作码，例如 0 账号登录/注册/实名，218 手机登录
     * @param data       返回数据（UserBean 或 BaseBean）
     */
    void notifyDataChanged(int actionCode, Object data);
}
