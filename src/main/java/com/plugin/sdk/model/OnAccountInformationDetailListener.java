/*
 * Success arrives through one of two typed methods; failure arrives through the inherited
 * onFailure with the request and server codes.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseOnDetailListener;

/**
 * 账号信息请求（换绑手机、注销账号）的结果。
 */
public interface OnAccountInformationDetailListener extends BaseOnDetailListener {

    void onSuccessChangePhone(UserBean userBean);

    void onSuccessAccountCancellation();
}
