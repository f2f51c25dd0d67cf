/*
 * Base class for network models. The constructor maps a selector integer to a base URL, builds
 * Retrofit on an OkHttp client that has a logging interceptor, and exposes the RequestAPI proxy to
 * subclasses. conversionData builds a JSON request body from string-converted parameters and
 * splices a ready-made "data" JSON fragment into it. interceptor chooses how much to log from
 * LogUtil's switch.
 */
package com.plugin.sdk.base;

import com.fenmevel.core.YLManager;
import com.plugin.sdk.commons.RequestAPI;
import com.plugin.sdk.interceptor.HttpLoggingInterceptor;
import com.plugin.sdk.utils.JsonUtil;
import com.plugin.sdk.utils.LogUtil;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class BaseModel {

    /**
     * Selector values for the constructor. The value 1, or any unlisted value, falls to the
     * default branch, which uses YLManager's SDK URL.
     */
    private final int SDK_URL = 0;
    private final int PAY_URL = 2;
    private final int LOG_URL = 3;

    protected Retrofit retrofit;
    protected RequestAPI requestAPI;

    public BaseModel(int url) {

        String api;

        // For example, 2 takes YLManager's pay URL, 3 its report URL, and 0 the fixed address.
        switch (url) {
            case SDK_URL:
                api = "https://sdk-api.example";
                break;
            case PAY_URL:
                api = YLManager.getInstance().getPayUrl();
                break;
            case LOG_URL:
                api = YLManager.getInstance().getReportUrl();
                break;
            default:
                api = YLManager.getInstance().getSDKUrl();
                break;
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(api)
                .client(interceptor().build())
                .build();

        requestAPI = retrofit.create(RequestAPI.class);
    }

    /**
     * Null values are dropped and the rest are stored as their toString(), so the TreeMap
     * serializes in key order with string values. Any "data" key is removed and then re-added from
     * extra, which is inserted unquoted, so extra must already be JSON text.
     */
    protected String conversionData(SortedMap<String, Object> packageParams, String extra) {

        SortedMap<String, String> sortedMap = new TreeMap<>();

        for (String k : packageParams.keySet()) {

            if (packageParams.get(k) != null) {
                String v = packageParams.get(k).toString();
                sortedMap.put(k, v);
            }
        }

        sortedMap.remove("data");

        String json = JsonUtil.serialize(sortedMap);
        // Drops the final character, which must be the serialized object's closing brace, then
        // appends the data field. For example, {"a":"1"} with extra [1] becomes
        // {"a":"1","data":[1]}.
        json = json.substring(0, json.length() - 1) + ",\"data\":" + extra + "}";

        return json;
    }

    protected OkHttpClient.Builder interceptor() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //添加http拦截器
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor("XINGJIA_HTTP");
        // Full body logging applies only while LogUtil's log switch is on; otherwise the
        // interceptor logs at the basic level.
        if (LogUtil.isOpenLog()) {

            logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BASIC);
        }
        logInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(logInterceptor);

        return builder;
    }
}
