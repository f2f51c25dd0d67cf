/*
 * Connects the app to the open SDK's IWXAPI and drives a login with it. initWechat creates the
 * shared api and registers the app id. It also registers the id again each time the refresh
 * broadcast arrives, and on the main thread passes the launching intent to the SDK. startAuth then
 * sends an auth request through that api, and sendCodeToServer hands a received code to
 * LoginPresent. initWechat must run before startAuth, because api stays null until it does.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xdwl.jdwl.aligames.wxapi.WXEntryActivity;

public class WechatUtils {
    private static IWXAPI api;
    public static String APP_ID;

    public static void initWechat(Activity activity, String wxAppId) {
        APP_ID = wxAppId;
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        // Both branches register the same receiver, which registers APP_ID again with the existing
        // api; they differ only in passing an export flag on newer releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (api != null && APP_ID != null) {
                        api.registerApp(APP_ID);
                    }
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (api != null && APP_ID != null) {
                        api.registerApp(APP_ID);
                    }
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }

        // The activity's launch intent goes to the SDK only when this runs on the main thread,
        // with a new WXEntryActivity instance acting as the event handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            api.handleIntent(activity.getIntent(), new WXEntryActivity());
        }
    }

    public static void sendCodeToServer(String code) {
        // A new LoginPresent is built on YLManager's current activity for each code.
        LoginPresent loginPresent = new LoginPresent(YLManager.getInstance().getActivity());
        loginPresent.wechatLogin(code);
    }

    public static void startAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "none" ;
        // api is assigned only in initWechat, so calling this earlier throws a
        // NullPointerException.
        api.sendReq(req);
    }

}
