/*
 * Both default methods only log: change-phone results appear only when debug logging is on, while
 * failures always reach the error log.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.utils.LogUtil;

/**
 * 账号信息结果的界面出口。只关心注销的界面实现 addAccountCancellation 即可；
 * 未覆盖的失败提示会写入错误日志。
 */
public interface AccountInformationView {

    default void addChangePhone(UserBean userBean) {
        LogUtil.d("addChangePhone:%s", userBean);
    }

    void addAccountCancellation();

    default void onFailure(String message) {
        LogUtil.e("account information failure:" + message);
    }
}
