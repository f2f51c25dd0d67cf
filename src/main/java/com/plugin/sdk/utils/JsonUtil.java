package com.plugin.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 对象转 JSON。输出紧凑，不转义 HTML 字符（"=" "&" "<" 保持原样）。
 * 例：{a=1, b=2} 的 TreeMap 得到 {"a":"1","b":"2"}。
 */
public class JsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }
}
