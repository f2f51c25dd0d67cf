/*
 * Attribution channel that reports as type "jrtt" with the channel read by HumeSDK. Every init
 * overload ends in init(Activity, String), which uses an asset config, the report type and the
 * time since activation to decide whether to start the BDConvert SDK. When it declines,
 * isSDKReport becomes false, and later purchase and registration events skip the SDK. A base init
 * report is sent only after the SDK starts, while the base payment report is sent on every pay
 * call.
 */
package com.fenmevel.core.market.channle;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.Map;

public class ToutiaoChannle extends BaseChannle {


    private static String TAG = "ToutiaoChannle";

    @Override
    public String getChannelType() {

        return "jrtt";
    }

    @Override
    public String getChannleId() {


        String channle = HumeSDK.getChannel(Utils.getContext());
        // A null or empty channel becomes "", so callers never get null.
        if (TextUtils.isEmpty(channle)) {
            channle = "";
        }

        return channle;
    }

    @Override
    public void init(Activity activity) {
        // Uses "sdk" as the report type; mBaseMedia must already be set, because the String
        // overload reads it before deciding anything.
        init(activity, "sdk");


    }

    @Override
    public void init(Activity activity, BaseMedia media) {

        // Stored before delegating because init(Activity, String) reads report_out_day from it;
        // media and its report type must be non-null, since equals is called on that type.
        this.mBaseMedia = media;
        init(activity, mBaseMedia.getReporttype());
    }

    @Override
    public void init(Activity activity, String reportType) {
        Map<String, String> configs = Utils.getAssetPropConfig(Utils.getContext(), "yl_channle_config.properties");

        long activationTime = YLSharePreferences.getLong(activity, "activation_time");
        long intervalTime = System.currentTimeMillis() - activationTime;
        LogUtil.d("intervalTime:" + intervalTime);
        // A report_out_day of 0 means 30 days. The 24L makes the product a long: 30 days is
        // 2,592,000,000 ms, more than an int can hold.
        int reportDay = mBaseMedia.getReport_out_day() == 0 ? 30 : mBaseMedia.getReport_out_day();

        // Each of these cases returns before super.init, so no base init report is sent either.
        if (configs == null || reportType.equals("api") || intervalTime > reportDay * 24L * 3600 * 1000L) {
            //关闭默认上报方式
            isSDKReport = false;
            LogUtil.e(TAG, "no report media data");
            return;
        }
        // The appid lands in the inherited field and is reused by the base payloads.
        appid = configs.get("appid");
        if (TextUtils.isEmpty(appid)) {
            isSDKReport = false;

            return;
        }
        BDConvertConfig mBDConvertConfig = new BDConvertConfig();
        mBDConvertConfig.setAutoSendLaunchEvent(true);

        mBDConvertConfig.setEnableLog(true);

        mBDConvertConfig.setPlaySessionEnable(true);

        mBDConvertConfig.setEnableOAID(true);
        BDConvert.INSTANCE.init(Utils.getContext(), mBDConvertConfig, activity);

        // BaseChannle's version runs here, and its payload is tagged "jrtt" through the overridden
        // getChannelType.
        super.init(activity, reportType);

    }


    @Override
    public void onLogout() {
        if (!isSDKReport) {
            return;
        }

    }

    @Override
    public void pay(PayResultBean payResultBean) {
        LogUtil.d(TAG, "pay:" + payResultBean.toString());
        // The SDK purchase event needs both an enabled SDK and getSendReport() == 1; it passes
        // fixed product strings, a count of 1 and getReportMoney() divided by 100.
        if (isSDKReport && payResultBean.getSendReport() == 1) {
            LogUtil.d(TAG, "pay2:" + payResultBean.toString());
            ConvertReportHelper.onEventPurchase("productType", "productName", "productId", 1, payResultBean.getDtorid() + "", "¥", true, payResultBean.getReportMoney() / 100);
        }
        // Runs whatever isSDKReport is, so the connector still receives every payment.
        super.pay(payResultBean);

    }

    @Override
    public void registSuccess() {
        if (isSDKReport) {
            ConvertReportHelper.onEventRegister("register", true);
            super.registSuccess();
        }
    }

    @Override
    public void setUserUniqueID(String uniqueidInfo) {
        if (!isSDKReport) {
            return;
        }
    }

    @Override
    public void submitExtraData(Activity activity, String... values) {
        if (!isSDKReport) {
            return;
        }

    }


}
