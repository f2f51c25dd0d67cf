/*
 * Receives WeChat's callback intents: onCreate and onNewIntent pass the intent to the WeChat API,
 * which calls onReq or onResp on this object. A successful auth response forwards its code to
 * WechatUtils. Any request or response then closes the page when it was started as one.
 */
package com.xdwl.jdwl.aligames.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevel.core.utils.WechatUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面。授权成功的 code 交给 WechatUtils.sendCodeToServer 去登录。
 * WechatUtils 也会直接 new 一个实例当作回调对象使用，这时没有走 onCreate，也不能 finish。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // 只有作为页面启动（onCreate）后才不为空
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before handleIntent, which dereferences api.
        api = WXAPIFactory.createWXAPI(this, WechatUtils.APP_ID);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest WeChat callback.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 微信无法处理这个 intent 时直接关闭页面。
     */
    private void handleIntent(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat to the app are not handled; the page just closes.
        finishPage();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 只处理授权成功的登录回调，取消、拒绝等情况直接关闭
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            WechatUtils.sendCodeToServer(((SendAuth.Resp) baseResp).code);
        }
        finishPage();
    }

    private void finishPage() {
        if (api != null) {
            finish();
        }
    }
}
