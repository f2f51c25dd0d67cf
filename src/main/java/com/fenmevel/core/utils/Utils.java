/*
 * Shared static helpers for the SDK. They keep one cached application Context that later lookups
 * fall back on. Readers cover manifest meta-data and asset files, and getProperty lets the assets
 * properties override meta-data. There is also one shared Gson instance and a global click
 * throttle. Raw device identifier reads each report to DeviceInfoCache before reading. Most
 * readers catch their exceptions and return "" or null instead, so callers check the result rather
 * than catch.
 */
package com.fenmevel.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK 通用工具：全局 Context、manifest meta-data、assets 配置、json、设备标识的原始读取。
 */
public class Utils {

    /**
     * 渠道配置文件，getProperty 先从这里读取。
     */
    private static final String CHANNLE_CONFIG = "yl_channle_config.properties";

    /**
     * 两次点击的最小间隔，登录和支付共用一个窗口。
     */
    private static final long FAST_CLICK_INTERVAL = 1000L;

    /**
     * Set by init, or filled lazily on the first getContext call; once set, nothing here clears
     * it.
     */
    private static Context sContext;
    /**
     * Time of the last click let through by isFastDoubleClick, shared by every caller on every
     * screen.
     */
    private static long lastClickTime = 0;
    private static final Gson GSON = new Gson();

    /**
     * 保存全局 Context。传入 Activity 时保存其 Application，保证 getContext 返回 Application。
     */
    public static void init(Context context) {
        if (context instanceof Application) {
            sContext = context;
        } else if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * 游戏没有使用 YLGameApplication 时 init 不会被调用，此时取当前进程的 Application。
     * 都取不到时返回 null。
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                // ActivityThread.currentApplication is a hidden framework method reached by
                // reflection. If it fails or returns null, sContext stays null and the next call
                // tries again.
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method currentApplication = clazz.getDeclaredMethod("currentApplication");
                currentApplication.setAccessible(true);
                sContext = (Context) currentApplication.invoke(null);
            } catch (Exception e) {
                LogUtil.e("getContext", e);
            }
        }
        return sContext;
    }

    /**
     * 读取 manifest 中 application 的 meta-data，数字也转成字符串；没有时返回 ""，从不返回 null。
     */
    public static String getMeteData(String key) {
        return getMeteData(getContext(), key);
    }

    public static String getMeteData(Context context, String key) {
        try {
            // A null context, for example when getContext found none, throws inside the try and
            // ends as "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            LogUtil.e("getMeteData " + key, e);
        }
        return "";
    }

    /**
     * 先读 assets 里渠道配置文件的值，没有再读同名 meta-data；都没有返回 ""。
     */
    public static String getProperty(String key) {
        // The properties file is opened and parsed again on every call. An empty value in it
        // counts as missing and falls through to meta-data.
        Map<String, String> configs = getAssetPropConfig(getContext(), CHANNLE_CONFIG);
        if (configs != null && !TextUtils.isEmpty(configs.get(key))) {
            return configs.get(key);
        }
        return getMeteData(key);
    }

    /**
     * 读取 assets 中的 properties 文件；文件不存在或读取失败时返回 null。
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        // A null context and a missing asset both end in the catch and return null, which
        // getProperty treats as no entries.
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader lets values hold non-Latin text, which
            // Properties.load on a raw byte stream would read as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            for (String name : properties.stringPropertyNames()) {
                // Values are trimmed, so spaces around them in the file are dropped; keys are kept
                // as parsed.
                map.put(name, properties.getProperty(name).trim());
            }
            return map;
        } catch (Exception e) {
            LogUtil.w("asset config not found: " + assetName);
            return null;
        }
    }

    /**
     * 读取 assets 文件的全部文本；失败时返回 ""。
     */
    public static String getAssetConfigs(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once after all chunks are joined keeps intact any multi-byte UTF-8
            // character that spans a 1024-byte boundary.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.w("asset not found: " + assetName);
            return "";
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // text; neither case is handled here.
        return GSON.fromJson(json, cls);
    }

    /**
     * 距上一次被放行的点击不足 FAST_CLICK_INTERVAL 时返回 true，该次点击应丢弃。
     */
    public static synchronized boolean isFastDoubleClick(Activity activity) {
        // Example: after an accepted click, clicks 500 ms and 1200 ms later return true and then
        // false, because the rejected click does not move lastClickTime. Being synchronized stops
        // two threads from both passing the check in the same window.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isHasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 包名为空时返回 false。
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; for example, 10 dp at density 2.75 is
        // 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 直接读取 ANDROID_ID，不缓存；缓存由 DeviceInfoCache 负责。
     */
    public static String getRawAndroidID(Context context) {
        DeviceInfoCache.onRawCollectionAttempt("androidId", "Utils.getRawAndroidID");
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 直接读取 IMEI。API 29 起系统不再向应用提供，未授予 READ_PHONE_STATE 时也读不到，均返回 ""。
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getRawIMEI(Context context) {
        DeviceInfoCache.onRawCollectionAttempt("imei", "Utils.getRawIMEI");
        // Both checks come after the DeviceInfoCache report, so every call is recorded even when
        // nothing is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !isHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId itself can return null, which is passed on as is, unlike the "" of the
            // other failure paths.
            return tm == null ? "" : tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.e("getRawIMEI", e);
            return "";
        }
    }

    /**
     * 直接读取 OAID。OAID 只能由厂商的移动安全联盟 SDK 提供，本 SDK 未集成该 SDK，
     * 因此始终返回 ""，DeviceInfoCache 会改用 imei / android id 作为 devid。
     */
    public static String getRawOAID(Context context) {
        DeviceInfoCache.onRawCollectionAttempt("oaid", "Utils.getRawOAID");
        return "";
    }
}
