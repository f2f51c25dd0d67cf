/*
 * Looks up resource ids by name at runtime, in the package of the context it holds. Each get call
 * makes a new instance, and nothing is cached.
 */
package com.fenmevel.core.common;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevel.core.utils.Utils;

/**
 * 按名字查找资源 id。找不到或名字为空时返回 0（有效的资源 id 总是正数）。
 */
public class ResLoader {

    private final Context mContext;

    private ResLoader(Context context) {
        this.mContext = context;
    }

    public static ResLoader get(Context context) {
        return new ResLoader(context);
    }

    /**
     * 使用 Utils.init 保存的 Application。
     */
    public static ResLoader get() {
        return get(Utils.getContext());
    }

    private int getIdentifier(String name, String type) {
        // A null or empty name returns 0 without asking the Resources.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // Searches only the context's own package, so a resource with this name in another package
        // is not found.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int style(String name) {
        return getIdentifier(name, "style");
    }

    public int layout(String name) {
        return getIdentifier(name, "layout");
    }

    public int id(String name) {
        return getIdentifier(name, "id");
    }

    public int color(String name) {
        return getIdentifier(name, "color");
    }

    public int drawable(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * 返回字符串资源的文字，找不到时返回空字符串。
     */
    public String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : mContext.getString(id);
    }
}
