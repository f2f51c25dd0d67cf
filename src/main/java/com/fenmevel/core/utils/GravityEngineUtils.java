/*
 * Sends analytics events to the SDK server, but only while a non-null config is held. Each event
 * gets its name, the access token and the debug flag, and goes out through SDKConnectorImpl with
 * the current channel id. channelInit must run first, because until then report drops everything.
 * The rest of payEvent runs even with reporting off: stopping the task, removing the order, the
 * channel pay call and the game callback.
 */
package com.fenmevel.core.utils;

import android.app.Activity;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引力（渠道统计）事件上报。不集成引力 SDK，事件经 SDKConnectorImpl.reportedData 以类型 "yinli"
 * 上报到 SDK 服务器；只有激活配置里带有 yinli 参数时才上报。
 * payEvent 同时负责一笔支付成功后的收尾：停止轮询、删除本地订单、上报渠道、通知游戏。
 */
public class GravityEngineUtils {

    private static final String REPORT_TYPE = "yinli";

    private static GravityEngineUtils instance;

    /**
     * Replaced on each channelInit, and passing null turns reporting off again.
     */
    private PackageDetailBean.Yinli mYinli;

    private GravityEngineUtils() {
    }

    public static synchronized GravityEngineUtils getInstance() {
        if (instance == null) {
            instance = new GravityEngineUtils();
        }
        return instance;
    }

    /**
     * 保存激活下发的 yinli 配置；为 null 时不上报引力事件。
     */
    public void channelInit(Activity activity, PackageDetailBean.Yinli yinli) {
        mYinli = yinli;
        if (yinli == null) {
            LogUtil.d("yinli config is null, gravity report off");
            return;
        }
        report("init", new JSONObject());
    }

    public void registerEvent() {
        report("register", new JSONObject());
    }

    /**
     * 一笔订单支付成功：停止该订单的轮询并删除本地保存的订单号，上报引力和渠道，
     * 再以 -153 通知游戏。params 可能为 null（登录后补查的订单没有下单参数）。
     */
    public void payEvent(PayResultBean bean, YLPayParams params, PayTimerTask task) {
        if (task != null) {
            task.stop();
            // Removed by the task's own order number, which clears the entry that
            // YLPayDialogFragment.show saved for that order.
            YLSharePreferences.removePayOrder(Utils.getContext(), task.getOutTradeNo());
        }
        try {
            // The bean becomes a JSON object. When params exist, product id, name and price are
            // added, and report then adds event, token and debug to the same object.
            JSONObject data = new JSONObject(Utils.toJson(bean));
            if (params != null) {
                data.put("productId", params.getProductId());
                data.put("productName", params.getProductName());
                data.put("price", params.getPrice());
            }
            report("pay", data);
        } catch (JSONException e) {
            LogUtil.e("payEvent", e);
        }
        // Outside the try, so the channel and the game are still notified when building the JSON
        // fails.
        ChannleFactory.getInstance().CreateChannle().pay(bean);
        if (YLManager.getInstance().sdkCallBack != null) {
            YLManager.getInstance().sdkCallBack.onPayResult(-153);
        }
    }

    private void report(String event, JSONObject data) {
        if (mYinli == null) {
            return;
        }
        try {
            data.put("event", event);
            data.put("access_token", mYinli.getAccess_token());
            data.put("debug", mYinli.isDebug());
            SDKConnectorImpl.getInstance().reportedData(REPORT_TYPE, data.toString(),
                    ChannleFactory.getInstance().CreateChannle().getChannleId());
        } catch (JSONException e) {
            LogUtil.e("gravity report " + event, e);
        }
    }
}
