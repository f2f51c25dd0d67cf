/*
 * Starts Douyin authorization when APP_ID is set. The returned code goes to a new LoginPresent
 * bound to the manager's current Activity.
 */
package com.fenmevel.core.utils;

import android.text.TextUtils;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.sdkstub.douyin.DouyinAuthStub;

/**
 * 抖音授权登录：向抖音授权取得 code，再把 code 交给服务器登录（LoginPresent.douyinLogin）。
 * app id 由 ThirdLoginUtils.initDouyin 在激活后设置。
 */
public class DouyinUtils {

    /**
     * Package-private so code in the same package can set it. While it is null or empty, startAuth
     * logs and returns without authorizing.
     */
    static String APP_ID;

    public static void startAuth() {
        if (TextUtils.isEmpty(APP_ID)) {
            LogUtil.w("douyin not init");
            return;
        }
        DouyinAuthStub.authorize(APP_ID, new DouyinAuthStub.AuthCallback() {
            @Override
            public void onAuthCode(String code) {
                sendCodeToServer(code);
            }
        });
    }

    private static void sendCodeToServer(String code) {
        LoginPresent loginPresent = new LoginPresent(YLManager.getInstance().getActivity());
        loginPresent.douyinLogin(code);
    }
}
