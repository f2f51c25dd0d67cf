/*
 * Both defaults only write debug logs, so with debug off an unhandled create-order or notify
 * result leaves no trace.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.utils.LogUtil;

/**
 * 渠道支付结果的界面出口。下单和订单回调由不同的调用方关心，所以两者都有默认实现。
 */
public interface PayView {

    default void addChannelCreateOrder(PayBean payBean) {
        LogUtil.d("addChannelCreateOrder:%s", payBean);
    }

    default void addChannelOrderNotify(PayBean payBean) {
        LogUtil.d("addChannelOrderNotify:%s", payBean);
    }
}
