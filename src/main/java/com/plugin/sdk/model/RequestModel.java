/*
 * Builds the form parameters for each plugin request, encrypts them with RSAUtil into the single
 * data field and enqueues the call asynchronously. The constructor rebuilds the inherited Retrofit
 * instance with a main-looper executor and creates requestAPI again from it, so every
 * RequestCallBack runs on the UI thread. The order, notify and cancellation requests start from
 * the signed-in user's uid and token, while channel login sends only channel data.
 */
package com.plugin.sdk.model;

import android.os.Handler;
import android.os.Looper;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseModel;
import com.plugin.sdk.callback.RequestCallBack;
import com.plugin.sdk.commons.RequestAPI;
import com.plugin.sdk.utils.RSAUtil;

import java.util.HashMap;

/**
 * 插件的网络请求。url 取值同 BaseModel：1 SDK 域名，2 支付域名，3 上报域名。
 * 参数经 RSAUtil 加密后以表单字段 data 提交，回调在主线程。
 */
public class RequestModel extends BaseModel {

    public RequestModel(int url) {
        super(url);
        // 回调切回主线程
        final Handler handler = new Handler(Looper.getMainLooper());
        // newBuilder keeps the base URL and converters chosen by super(url) and only swaps the
        // callback executor; handler::post queues each callback on the main thread.
        retrofit = retrofit.newBuilder().callbackExecutor(handler::post).build();
        // Must be created again after the rebuild, because a service created from the old instance
        // would keep the old executor.
        requestAPI = retrofit.create(RequestAPI.class);
    }

    /**
     * 当前登录用户的 uid 和 token
     */
    private HashMap<String, Object> userParams() {
        HashMap<String, Object> map = new HashMap<>();
        UserBean user = YLManager.getInstance().getUserBean();
        // With no user signed in the map stays empty, so the request goes out without uid and
        // token instead of failing here.
        if (user != null) {
            map.put("uid", user.getUid());
            map.put("token", user.getToken());
        }
        return map;
    }

    public void channelLogin(String channelId, String channelName, String channelUserData, RequestCallBack callBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        map.put("channel_name", channelName);
        map.put("channel_data", channelUserData);
        requestAPI.channelLogin(RSAUtil.getEncryptionMap(map)).enqueue(callBack);
    }

    public void channelCreateOrder(YLPayParams payParams, String channelId, RequestCallBack callBack) {
        HashMap<String, Object> map = userParams();
        map.put("channel_id", channelId);
        map.put("price", payParams.getPrice());
        map.put("product_id", payParams.getProductId());
        map.put("product_name", payParams.getProductName());
        map.put("role_id", payParams.getRoleId());
        map.put("server_id", payParams.getServerId());
        map.put("cp_order_id", payParams.getOrderID());
        map.put("extension", payParams.getExtension());
        requestAPI.channelCreateOrder(RSAUtil.getEncryptionMap(map)).enqueue(callBack);
    }

    public void channelOrderNotify(String channelId, String channelName, String orderNo, String outTradeNo, RequestCallBack callBack) {
        HashMap<String, Object> map = userParams();
        map.put("channel_id", channelId);
        map.put("channel_name", channelName);
        map.put("order_no", orderNo);
        map.put("out_trade_no", outTradeNo);
        requestAPI.channelOrderNotify(RSAUtil.getEncryptionMap(map)).enqueue(callBack);
    }

    public void accountCancellation(RequestCallBack callBack) {
        requestAPI.accountCancellation(RSAUtil.getEncryptionMap(userParams())).enqueue(callBack);
    }
}
