/*
 * Base for borderless plugin dialogs: subclasses inherit a window with no title and a transparent
 * background, so only their own layout is drawn.
 */
package com.plugin.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * 插件弹窗的基类：无标题、透明背景，布局由子类在 onCreate 中 setContentView。
 * 子类须先调用 super.onCreate，标题栏设置才会在 setContentView 之前生效。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets an inset or rounded layout show the activity behind
        // it instead of the theme's window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
