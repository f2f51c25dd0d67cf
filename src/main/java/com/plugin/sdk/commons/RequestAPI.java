package com.plugin.sdk.commons;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 插件接口，data 为 RSAUtil.getEncryptionMap 加密后的参数
 */
public interface RequestAPI {

    // 渠道登录（SDK 域名）
    @FormUrlEncoded
    @POST("channel/login")
    Call<ResponseBody> channelLogin(@Field("data") String data);

    // 渠道下单（支付域名）
    @FormUrlEncoded
    @POST("channel/order")
    Call<ResponseBody> channelCreateOrder(@Field("data") String data);

    // 渠道订单回调通知（支付域名）
    @FormUrlEncoded
    @POST("channel/notify")
    Call<ResponseBody> channelOrderNotify(@Field("data") String data);

    // 注销账号（SDK 域名）
    @FormUrlEncoded
    @POST("user/cancel")
    Call<ResponseBody> accountCancellation(@Field("data") String data);
}
