/*
 * Prepares SDK state when the application process starts. attachBaseContext forwards the base
 * context to XJSDK. onCreate first initializes Utils, since the later steps read the context
 * through Utils.getContext. It then sets the platform's hidden-API warning flag, installs an
 * Instrumentation hook while privacy terms are unaccepted, initializes the channel, and finally
 * initializes XJSDK with statistics identifiers from PhoneParameterUtils.
 */
package com.fenmevel.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.utils.Hooker;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.XJSDK;
import com.plugin.sdk.utils.PhoneParameterUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class YLGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

        // Both conditions must hold for the hook: the stored privacy agreement flag is false, and
        // the manifest metadata show_privacy is exactly "0".
        disableAPIDialog();
        // 未同意隐私协议且配置show_privacy为0时，hook Instrumentation
        if ( !YLSharePreferences.isPrivacyAgreement(Utils.getContext())
                && Utils.getMeteData("show_privacy").equals("0")) {
            Hooker.hookInstrumentation();
        }

        LogUtil.d("YJApplication onCreate" + ChannleFactory.getInstance().CreateChannle().getChannleId());
        ((BaseChannle) ChannleFactory.getInstance().CreateChannle()).initApplication(getApplicationContext());
        // The four identifiers passed to XJSDK all come from the PhoneParameterUtils singleton,
        // read at this point.
        XJSDK.getInstance().onApplicationInit(this,PhoneParameterUtils.getInstance().getStatisticsAppId(),PhoneParameterUtils.getInstance().getStatisticsAppName(),PhoneParameterUtils.getInstance().getStatisticsSerialNumber(),PhoneParameterUtils.getInstance().getVestId());

    }

    /**
     * On API 28 (P) and later, sets ActivityThread's mHiddenApiWarningShown to true by reflection,
     * so the platform treats its warning as already shown. Below P it returns at once. Any
     * reflection failure is swallowed, so startup goes on either way.
     */
    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            //获取主线程对象
            Object activityThread = currentActivityThread.invoke(null);
            //获取 mHiddenApiWarningShown 字段
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);//参数值为true，禁止访问控制检查
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so XJSDK gets the application with its base context
        // already attached.
        XJSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("YJApplication onConfigurationChanged");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.i("YJApplication onTerminate");
    }
}
