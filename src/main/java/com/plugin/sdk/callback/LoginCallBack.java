package com.plugin.sdk.callback;

/**
 * 渠道 SDK 登录会话的事件。login 关心全部事件；logout 和 switchAccountLogin 只关心
 * onLogoutResult（0 为成功），所以其余方法有空的默认实现。
 */
public interface LoginCallBack {

    /**
     * 渠道登录成功，带回渠道 id、渠道名和渠道用户数据
     */
    default void loginData(String channelId, String channelName, String channelUserData) {
    }

    /**
     * 渠道订单待校验（orderType=0:校验订单，1:先发送订单回调）
     */
    default void verificationData(int orderType, String orderNo) {
    }

    void onLogoutResult(int statusCode);

    /**
     * 渠道内切换了账号
     */
    default void switchAccount() {
    }
}
