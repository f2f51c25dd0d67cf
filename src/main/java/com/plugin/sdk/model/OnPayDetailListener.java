/*
 * Both success methods carry a PayBean parsed from the server reply; failures share the inherited
 * onFailure.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.base.BaseOnDetailListener;

/**
 * 渠道下单与渠道订单回调的结果。
 */
public interface OnPayDetailListener extends BaseOnDetailListener {

    void onSuccessChannelCreateOrder(PayBean createOrderBean);

    void onSuccessChannelOrderNotify(PayBean orderNotifyBean);
}
