/*
 * Looks names up in the context's own package, so plugin code can reach the app's resources by
 * name.
 */
package com.plugin.sdk.utils;

import android.content.Context;

/**
 * 按名字取资源 id（不依赖 R），type 如 "id"、"layout"、"string"。找不到时返回 0。
 */
public class MappingDerUtil {

    public static int getResource(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
