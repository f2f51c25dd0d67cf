/*
 * Only addChannelLogin must be implemented; otherwise token-login results are logged only when
 * debug logging is on.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.utils.LogUtil;

/**
 * 登录结果的界面出口。未覆盖的失败提示会写入错误日志。
 */
public interface LoginView {

    void addChannelLogin(UserBean userBean);

    default void addTokenLogin(UserBean userBean) {
        LogUtil.d("addTokenLogin:%s", userBean);
    }

    default void onFailure(String message) {
        LogUtil.e("login failure:" + message);
    }
}
