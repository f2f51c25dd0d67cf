package com.plugin.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取清单 application 下的 meta-data（广告参数等）。
 */
public class BundleUtils {

    /**
     * 返回 key 对应的值的文本；没有该 key、context 为空或读取失败时返回 ""，从不返回 null。
     * 数字形式的值（Android 存为 Integer 等）按 String.valueOf 转成文本。
     */
    public static String getADParamsValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }
}
