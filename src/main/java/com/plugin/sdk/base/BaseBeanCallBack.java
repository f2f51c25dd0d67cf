package com.plugin.sdk.base;

/**
 * 请求成功的后续处理。result 是服务器回复中 "result" 字段的文本（可能是 JSON 对象的文本），
 * 由实现者解析后交给对应的 onSuccess* 方法。
 */
public interface BaseBeanCallBack {

    void onSuccess(String result);
}
