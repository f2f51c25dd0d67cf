/*
 * Reads the full display size and checks for a notch on vivo devices through reflection. It can
 * also render a dialog window into a Bitmap, which saveBitmap writes to the shared image
 * collection through MediaStore. The last two chain: a null bitmap from snapShotDialog makes
 * saveBitmap return false.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 屏幕相关：分辨率、vivo 刘海屏判断、弹窗截图与保存到相册。
 */
public class ScreenUtils {

    /**
     * vivo FtFeature 中表示“有刘海”的特性值。
     */
    private static final int VIVO_NOTCH = 0x00000020;

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * 包含状态栏和导航栏的完整分辨率，例如 1080x2340。
     */
    @SuppressWarnings("deprecation")
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // When no WindowManager is available, the fallback uses resource metrics, which give the
        // app-area size and can be smaller than the real size by the system bars.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    /**
     * vivo 机型通过 android.util.FtFeature 判断是否有刘海；其他机型没有该类，返回 false。
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            // Any failure in the reflection chain, such as a missing class or method or a
            // non-boolean result, ends in the catch and gives false. The Class object is passed as
            // the receiver, and Method.invoke ignores it for a static method.
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 把弹窗窗口（含输入的账号密码）画成 Bitmap；窗口还没有尺寸时返回 null。
     */
    public static Bitmap snapShotDialog(Activity activity, Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return null;
        }
        View view = dialog.getWindow().getDecorView();
        // A decor view that has not been laid out yet reports zero size, and Bitmap.createBitmap
        // rejects zero dimensions, hence the early null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以 PNG 存入系统相册（Pictures 目录），成功返回 true。
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The current millisecond time keeps file names from repeating across saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from API 29; on older versions the images collection uses its
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // A null stream from the resolver gives false without compressing; PNG is
                // lossless, so the quality value 100 has no effect.
                return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            LogUtil.e("saveBitmap", e);
            return false;
        }
    }
}
