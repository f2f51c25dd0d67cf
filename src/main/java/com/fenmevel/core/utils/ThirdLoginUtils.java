package com.fenmevel.core.utils;

import android.app.Activity;

/**
 * 第三方登录初始化，由 SDKPresentImpl 在激活后按开关在 UI 线程调用。
 */
public class ThirdLoginUtils {

    public static void initWechat(Activity activity, String appId) {
        WechatUtils.initWechat(activity, appId);
    }

    /**
     * 没有抖音 SDK 需要初始化，只保存 app id 供 DouyinUtils.startAuth 使用。
     */
    public static void initDouyin(Activity activity, String appId) {
        DouyinUtils.APP_ID = appId;
    }
}
