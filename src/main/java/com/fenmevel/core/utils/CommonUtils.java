/*
 * Static Android helpers with no shared state. They cover byte-size and version-string formatting,
 * IPv4 conversions, lookups of this app's package metadata, connectivity and battery queries, the
 * clipboard, launching apps, APK install and process exit. Each method reaches a system service or
 * the PackageManager through the given Context. Most turn a failed lookup into a fallback value
 * (null, "", 0, the text "null" or a numeric code) rather than throwing.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {
    /**
     * 刘海屏适配
     * @param dx
     * @param dy
     * @return
     */
    public static int[] adapterNotchIn(Context context, int dx, int dy) {
        // Returns {dx, dy}, changed only when ScreenUtils.hasNotchInScreenAtVoio reports a notch.
        // In that case a point whose dy lies in [-half of 103dp, +half of 103dp) and whose dx lies
        // in [0, 30dp) has dx pushed out to the 30dp value in pixels. For example, if the
        // conversions give halfDefaultDx = 150 and defaultDx = 90, input (20, -40) returns (90,
        // -40), while (95, -40) and (20, 160) come back unchanged.
        int[] xy = {0, 0};
        xy[0] = dx;
        xy[1] = dy;
        if (ScreenUtils.hasNotchInScreenAtVoio(context)) {
            LogUtil.i("enter vivo notch in screen");
            LogUtil.d(" notch dx = " + dx + ", dy = " + dy);
            int defaultDx1 = 103;//缺省值
            int halfDefaultDx = Utils.dip2px(context, defaultDx1) / 2;
            int defaultDx = Utils.dip2px(context, 30);//缺省值
            if ((dy >= -halfDefaultDx && dy < halfDefaultDx) &&
                    (dx >= 0 && dx < defaultDx)) {
                LogUtil.d("in vivo notch in screen area");
                dx = defaultDx;
            }
            xy[0] = dx;
            xy[1] = dy;
        }
        return xy;
    }

    /**
     * Picks the unit by fixed thresholds, divides by a power of 1024 and formats with two
     * decimals. Below 512 bytes it stays plain "B", below 512000 it uses "KB", below 524288000
     * "MB", and otherwise "GB". Examples: 600 gives "0.59KB", 1000000 gives "0.95MB", 1000000000
     * gives "0.93GB", and any negative input gives "0B".
     */
    public static String byte2MemorySize(long byteNum) {
        DecimalFormat fnum = new DecimalFormat("0.00");
        if (byteNum < 0){
            return "0B";
        }else if (byteNum < 512) {
            return byteNum + "B";
        } else if(byteNum < 512 * 1000){
            float num = (float) byteNum / 1024;
            return fnum.format(num) + "KB";
        }else if(byteNum < 512 * 1024 * 1000){
            float num = (float) byteNum / (1024 * 1024);
            return fnum.format(num) + "MB";
        }else{
            // 1024 * 1024 * 1024 is 1073741824, still inside int range, so the int product does
            // not overflow before the float division.
            float num = (float) byteNum / (1024 * 1024 * 1024);
            return fnum.format(num) + "GB";
        }
    }

    /**
     *
     * @param appVersion1
     * @param appVersion2
     * @return 正数、0、负数 依次表示 appVersion1 大于 等于 小于 appVersion2
     */
    public static int compareVersion(String appVersion1, String appVersion2) {
        // A null or empty version sorts below any non-empty one, and two empty versions are equal.
        if (TextUtils.isEmpty(appVersion1) || TextUtils.isEmpty(appVersion2)) {
            if (TextUtils.isEmpty(appVersion1) && TextUtils.isEmpty(appVersion2)) {
                return 0;
            }
            if (TextUtils.isEmpty(appVersion1)) {
                return -1;
            } else {
                return 1;
            }
        }

        // Segments are compared as text, never parsed as numbers. A longer segment wins first, and
        // equal-length segments compare character by character. So "1.10" beats "1.9" (length 2
        // against 1), and "01" beats "1". The result is a raw length or character difference, not
        // clamped to -1, 0 or 1.
        String[] split1 = appVersion1.split("\\.");
        String[] split2 = appVersion2.split("\\.");

        int minLength = Math.min(split1.length, split2.length);
        int diff = 0;
        for (int i = 0; i < minLength; i++) {
            diff = split1[i].length() - split2[i].length();
            if (diff != 0) {
                break;
            }
            diff = split1[i].compareTo(split2[i]);
            if (diff != 0) {
                break;
            }
        }
        // When every shared segment matches, the version with more segments is larger: "1.2.0"
        // against "1.2" gives 3 - 2 = 1.
        diff = (diff != 0) ? diff : (split1.length - split2.length);

        return diff;
    }

    /**
     * @param context
     * @param label    名字
     * @param str      内容
     */

    public static void copy2Clipboard(Context context, String label, String str) {
        // Replaces the current primary clip with a plain-text clip; label becomes the clip
        // description label and str the copied text.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 退出程序
     *
     * @param activity
     */
    public static void exitApp(Activity activity) {
        // Finishes the given activity, then terminates the whole process with status 0;
        // System.exit does not return, so nothing after this call runs.
        activity.finish();
        System.exit(0);
    }

    /**
     * 获取应用图标
     *
     * @param context
     * @return
     */
    public static Drawable getAppIcon(Context context) {
        // Looks up this app's own package; returns null only when that lookup throws
        // NameNotFoundException, after printing the stack trace.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.applicationInfo.loadIcon(context.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */

    public static String getAppName(Context context) {
        // Same lookup as getAppIcon, returning the label as a String, or "" when the package
        // lookup fails.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取应用运行状态
     *
     * @param context
     * @return
     */
    public static int getAppRunningState(Context context) {
        // Returns 100 when a process named exactly like the package has foreground importance. It
        // returns 400 when such a process exists at any other importance, and 500 when the process
        // list is null or holds no such process.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return 500;
        }
        for (Iterator iterator = appProcesses.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) iterator.next();
            // Only an exact name match counts, so processes named like "package:suffix" are never
            // matched.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return 100;
                } else {
                    return 400;
                }
            }
        }
        return 500;
    }

    /**
     * 获取Assets配置文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static InputStream getAssetsInputStream(Context context, String fileName) {
        // Opens a path relative to the assets folder; the caller owns the returned stream and must
        // close it. Returns null, with a warning log, when opening fails.
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            LogUtil.w("not exists " + fileName);
        }
        return null;
    }

    /**
     * Reads BATTERY_PROPERTY_CAPACITY, the remaining battery level as a percentage.
     */
    public static int getBattery(Context context){
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Returns the Wi-Fi IPv4 address as the platform int widened to long; a zero value is replaced
     * with 1001 before returning.
     */
    public static long getIPAddress(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The int is sign-extended. Because the platform stores the first octet in the low byte,
        // an address whose last octet is 128 or more yields a negative long. getIPAddressStr masks
        // each byte, so its output is unaffected.
        long ip = wifiInfo.getIpAddress();
        if (ip == 0) {
            ip = 1001;
        }
        return ip;
    }

    public static String getIPAddressStr(Context context){
        long ip = getIPAddress(context);
        long a = ip & 0xFF;
        long b = ip >> 8 & 0xFF;
        long c = ip >> 16 & 0xFF;
        long d = ip >> 24 & 0xFF;
        return a + "." + b + "." + c + "." + d;
    }

    /**
     * Returns the MAC string reported by WifiInfo. It returns the four-letter text "null", not a
     * null reference, when the manager or info is missing or the address is null or empty.
     */
    public static String getMacAddress(Activity context) {
        String result = "";
        // The Wi-Fi service is taken from the application context, not from the activity itself.
        WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return "null";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            result = wifiInfo.getMacAddress();
            if (result != null && !"".equals(result)) {
                return result;
            }
        }
        return "null";
    }

    /**
     * Returns getLine1Number unchanged, which can be null or empty; no check is made here.
     */
    public static String getPhoneNumber(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * Returns the targetSdkVersion declared by this app, or 0 if the package lookup fails.
     */
    public static int getTargetSdkVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // Preset fallback, returned only when the package lookup throws.
        String version="$Revision: df3d962eabe7 $";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Can not find this application, really strange.", e);
        }
        return version;
    }

    /**
     * Starts the system installer for an APK through a content URI from FileProvider. The
     * authority is the package name plus ".myfileprovider" and must match a provider declared in
     * the manifest. Otherwise getUriForFile throws, and the catch shows the failure toast.
     */
    public static void install(File file, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-activity context; setFlags replaces all flags,
            // so it has to come before addFlags or the read grant would be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogUtil.i("版本大于 N ，开始使用 fileProvider 进行安装" + context.getPackageName() + ".myfileprovider");
            // Without this grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".myfileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastShow(context, "安装失败！");
        }
    }

    public static long ip2int(String ipStr) {
        String[] split = ipStr.split("\\.");
        return (Long.valueOf(split[0]) << 24) | (Long.valueOf(split[1]) << 16) | (Long.valueOf(split[2]) << 8) | (Long.valueOf(split[3]));
    }

    /**
     * 检查是否有网
     *
     */
    public static boolean isConnectNetwork(Context context) {
        // Returns true when the active network is connected or connecting, and false when there is
        // no active network. Any exception also yields true.
        try {
            ConnectivityManager cm=
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info= cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Stricter than isConnectNetwork: only a fully connected active network counts, and any
     * exception yields false.
     */
    public static boolean isConnectedNetwork(Context context) {
        try {
            ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null)
                return info.isConnected();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Checks isAvailable on the active network; unlike the two methods above there is no try, so
     * exceptions reach the caller.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 打开其他应用
     *
     * @param context     上下文
     * @param packageName 打开应用的包名
     */
    public static void openAPP(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity. The resulting NullPointerException is caught and only printed, so
            // the call then does nothing.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将本应用的任务移到前台显示
     * @param context
     */
    public static void setTopApp(Context context) {
        // Scans up to 100 running tasks and moves the first one whose top activity belongs to this
        // package to the front, together with the home screen. If no task matches, it returns
        // without effect.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if(taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }
}
