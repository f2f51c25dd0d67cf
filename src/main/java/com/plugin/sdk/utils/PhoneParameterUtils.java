/*
 * Gathers device and app identifiers for the SDK into one shared instance. These are the package
 * name, version and label, IDs read from an asset JSON config, and IMEI/IMSI on releases below
 * Android 10 when READ_PHONE_STATE is granted. init stores the activity and, on the first call
 * only, runs the gathering steps. Getters return the cached values, mostly putting "" or "0" in
 * place of null. The two CSJ getters prefer values from BundleUtils over the config file, so they
 * need the activity that init sets.
 */
package com.plugin.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.base.BaseMethodPasser;

import org.json.JSONObject;

/**
 * 手机参数
 */

public class PhoneParameterUtils implements PermissionUtil.PermissionCheckCallBack {

    /**
     * Static, so the gathering in init runs once per process even if init is later called with
     * other activities.
     */
    private static boolean isObtain = true;
    /**
     * Eagerly created instance returned by getInstance. Its onHasPermission reads IMEI/IMSI when
     * it is used as a check callback.
     */
    private static PhoneParameterUtils phoneParameter = new PhoneParameterUtils();
    public static String gameVersion = "";
    private Activity activity;
    /**
     * Fixed value reported by getSDK_VERSION.
     */
    private String SDK_VERSION = "1.0.3";
    private String IMEI = "", IMSI = "", packageName = "", appName = "", appVersionName = "";

    private String userAgent = "";
   private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    private String gameid = "";
    private String adId="";
    private String vestId="";
    /**
     * These "0" defaults last until obtainOtherID overwrites them.
     */
    private String planId="0";
    private String statisticsAppId="0";  //统计的app_id
    private String statisticsAppName="0";  //统计的app_name
    private String statisticsSerialNumber="0";  //统计的serialNumber
    private String txAppId = "0";
    private String csjAppId = "0";
    private String csjRewardVideoId = "0";

    public static PhoneParameterUtils getInstance() {
        return phoneParameter;
    }

    /**
     * Reads the device and subscriber IDs only below Android 10 (Q); on newer releases both stay
     * "". This version does not check READ_PHONE_STATE itself and needs the activity field set.
     */
    private void obtainIMEI() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = telephonyManager.getDeviceId();
            IMSI = telephonyManager.getSubscriberId();
        }

    }

    private void obtainIMEI(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Reads at once when granted. Otherwise it goes through the one-time
            // PermissionsActivity dialog keyed "InitEquipment": onPass reads the IDs later, and
            // onFail leaves them "".
            if (PermissionUtil.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                obtainIMEI();
            } else {
                PermissionUtil.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, "InitEquipment", new BaseMethodPasser() {
                    @Override
                    public void onFail() {
                        // Also reached when the "InitEquipment" dialog was shown before, which
                        // turns off later plain requestPermission calls.
                        SharedPreferencesUtil.setPermissionStatus(false);
                    }

                    @Override
                    public void onPass() {
                        // The qualified this targets the outer instance's no-argument reader, not
                        // the anonymous passer.
                        PhoneParameterUtils.this.obtainIMEI();
                    }
                });
            }
        }
    }
    private void obtainOAId(String oaid) {
    }

    private void obtainPackageName(Activity activity) {
        packageName = activity.getPackageName();
    }

    private void obtainUserAgent(final Activity activity) {
        // A WebView is created inside the posted runnable, on the UI thread. userAgent stays ""
        // until that runnable has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                userAgent = webView.getSettings().getUserAgentString();
            }
        });
    }

    private void obtainVersionName(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // appName is the app's display label. If the package lookup throws, both fields keep
            // "".
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            this.appVersionName = info.versionName;
            this.appName = String.valueOf(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getAaid() {
        return aaid == null ? "" : aaid;
    }

    public  String getAdId() {
        return adId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCsjAppId() {
        String adParamsValue = BundleUtils.getADParamsValue(activity, "CSJ_AD_APPID");
        // A non-empty BundleUtils value overrides the config file. This needs init to have set
        // activity, and getADParamsValue must return non-null.
        if(adParamsValue.length() > 0) {
           return adParamsValue;
        }
        return csjAppId;
    }

    public String getCsjRewardVideoId() {
        // Same precedence as getCsjAppId, using the reward-video key.
        String adParamsValue = BundleUtils.getADParamsValue(activity, "CSJ_AD_RVID");
        if(adParamsValue.length() > 0) {
            return adParamsValue;
        }
        return csjRewardVideoId;
    }

    public String getGameVersion() {
        return appVersionName;
    }

    public String getGameid() {
        return gameid == null ? "" : gameid;
    }

    public String getIMEI() {
        return IMEI == null ? "" : IMEI;
    }

    public String getIMSI() {
        return IMSI == null ? "" : IMSI;
    }

    public String getOaid() {
        return oaid == null ? "" : oaid;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getPlanId() {
        // Falls back to "0" on null, matching its default, while the statistics getters fall back
        // to "" though their defaults are "0".
        return planId == null ? "0" : planId;
    }

    public String getSDK_VERSION() {
        return SDK_VERSION;
    }

    public String getStatisticsAppId() {
        return statisticsAppId == null ? "" : statisticsAppId;
    }

    public String getStatisticsAppName() {
        return statisticsAppName == null ? "" : statisticsAppName;
    }

    public String getStatisticsSerialNumber() {
        return statisticsSerialNumber == null ? "" : statisticsSerialNumber;
    }

    public String getTxAppId() {
        return txAppId == null ? "0" : txAppId;
    }

    public String getUserAgent() {
        return userAgent == null ? "" : userAgent;
    }

    public String getUserLocalTime() {
        // Truncates the 13-digit millisecond time to its first 10 digits, which gives Unix
        // seconds; for example 1700000000123 becomes "1700000000".
        return String.valueOf(System.currentTimeMillis()).substring(0, 10);
    }

    public String getVaid() {
        return vaid == null ? "" : vaid;
    }

    public String getVestId() {
        return vestId== null ? "" : vestId;
    }

    public void init(Activity activity) {
        // activity is replaced on every call, so the CSJ getters use the latest one even though
        // gathering runs once.
        this.activity = activity;
        if (isObtain) {
            obtainOtherID(activity);
           obtainPackageName(activity);
            obtainVersionName(activity);
            // May start PermissionsActivity, in which case IMEI/IMSI arrive later through the
            // passer.
            obtainIMEI(activity);
            isObtain = false;
        }
    }


    public void obtainOtherID(Context context) {
        // The config keys map onto fields, with "pkgId" going to vestId and "pId" to planId.
        String strJson = Utils.getAssetConfigs(context, "xingjia_config.json");
        try {
            // getString throws at the first missing key, so fields after it keep their earlier
            // values. If parsing fails, none of them change.
            JSONObject object = new JSONObject(strJson);
            gameid=object.getString("gameid");
            adId=object.getString("adId");
            vestId=object.getString("pkgId");
            planId=object.getString("pId");
            statisticsAppId=object.getString("statisticsAppId");
            statisticsAppName=object.getString("statisticsAppName");
            statisticsSerialNumber=object.getString("statisticsSerialNumber");
            csjAppId = object.getString("csjAppId");
            csjRewardVideoId = object.getString("csjRewardVideoId");
            txAppId = object.getString("txAppId");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onHasPermission() {
        // Reads IMEI/IMSI when a check reports the permission granted; the two refusal callbacks
        // leave them empty.
        obtainIMEI();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String... permission) {

    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

    }

}
