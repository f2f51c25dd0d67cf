/*
 * Each login route has its own success method, and both carry the parsed UserBean; failures share
 * the inherited onFailure.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseOnDetailListener;

/**
 * 渠道登录与本机号码（token）登录的结果。
 */
public interface OnLoginDetailListener extends BaseOnDetailListener {

    void onSuccessChannelLogin(UserBean userBean);

    void onSuccessPhoneNumberOperatorLogin(UserBean userBean);
}
