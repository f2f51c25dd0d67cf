/*
 * XJChannels maps the channel pay status onto the first three methods: success, closed, otherwise
 * failed.
 */
package com.plugin.sdk.callback;

/**
 * 渠道支付结果。verificationData 交回需要校验的订单（type=0:校验订单，1:先发送订单回调）。
 */
public interface PayStatusCallBack {

    void paySuccessful();

    void payFailed();

    void closePay();

    void verificationData(int type, String out_trade_no);
}
