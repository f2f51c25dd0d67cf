/*
 * Declares the full set of SDK operations the facade forwards: setup, login and account actions,
 * payment, role reporting, ads, permissions, configuration getters, and one method per Activity
 * lifecycle event. The lifecycle methods take the Activity first, mirroring the YLAPI calls that
 * GameActivity makes from its own overrides. None of the methods has a default body, so adding one
 * here forces every implementing class to add it too.
 */
package com.fenmevel.core.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLToken;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.utils.PermissionHelper;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

/**
 * SDK 的实现接口，YLAPI 的所有调用都转交给它（实现类为 SDKPresentImpl）。
 */
public interface IPresenter {

    <T> void addCustomData(String key, T value);

    /**
     * Generic entry point: the function name and arguments are passed untyped and the result comes
     * back as Object, so callers must cast it.
     */
    Object call(String func, Object... args);

    void cancelAccount(Activity activity);

    void clear(boolean clearPassword);

    void dispatchEvent(int eventid, Bundle bundle);

    void exit(Activity activity);

    String getAgentId();

    String getAppKey();

    int getChannelId();

    String getChannelKey();

    <T> T getCustomData(String key, T defValue);

    String getDeviceId();

    Bundle getExtra();

    int getGameId();

    String getGameLoginUrl(String s);

    String getGameVersion();

    String getH5WebUrl();

    int getLoginType();

    String getPrivacy();

    String getProtocol();

    String getRegTime();

    String getRegisterAgreementUrl();

    String getRegisterAgreementUrl(String s);

    YLAPI.SDKCallBack getSDKCallBack();

    String getSiteId();

    /**
     * Returns the same YLToken type the game receives in onLoginResult.
     */
    YLToken getUserInfo();

    void handleIntent(Activity activity);

    boolean hasPermission(String p);

    /**
     * init and init_sdk take identical arguments, so only their names tell them apart.
     */
    void init(Activity activity, YLAPI.SDKCallBack callBack);

    void init_sdk(Activity activity, YLAPI.SDKCallBack callBack);

    boolean isLogged();

    void loadAdWithType(ADParams params, ADCallback callback, ADDataCallBack dataCallBack);

    void login(Activity activity);

    void logout(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * IConnector declares no methods, so callers must cast the result before they can use it.
     */
    IConnector openConnection();

    void pay(Activity activity, YLPayParams payParams);

    /**
     * Unlike the other calls, results come back through two separate callbacks, one for granted
     * and one for denied.
     */
    void requestPermission(Activity activity, String reason, PermissionHelper.PermissionGrantedCallback callback,
                           PermissionHelper.PermissionDeniedCallback deniedCallback, String... permissions);

    void setAccount(String username, String password);

    void setDebug(boolean debug);

    void setScreenOrientation(int orientation);

    void showRewardVideoAd(Activity activity, ADParams params, ADCallback callback, ADDataCallBack dataCallBack);

    void submitExtendData(Activity activity, YLUserExtraData extraData);

    void switchAccount(Activity activity);
}
