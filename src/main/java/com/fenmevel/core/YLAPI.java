/*
 * Exposes a single process-wide entry point through which a game reaches the SDK. Every call,
 * including the Activity lifecycle methods, login, payment, ads, permissions and URL lookups, is
 * passed unchanged to one IPresenter, created as an SDKPresentImpl in the private constructor.
 * Only two things are added here: a fast-double-click guard on login and pay, and an adapter that
 * turns requestPermission's integer request code into the string form the presenter takes, and
 * back again. Login, pay, logout and init return void, so their outcomes reach the game through
 * the SDKCallBack handed to initSDK.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.base.IPresenter;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PermissionHelper;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

/**
 * 描述: 对外提供的SDK接口，所有调用转交给IPresenter实现
 */
public class YLAPI {
    /**
     * Values accepted by setScreenOrientation, which passes them to the presenter as is: 0
     * portrait, 1 landscape, 2 follow the device.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0; // 竖屏
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1; // 横屏
    public static final int SCREEN_ORIENTATION_AUTO = 2; // 横竖屏自适应
    /**
     * Implemented by the game to receive outcomes later. In YLManager, onLoginResult gets a
     * YLToken with code 0 and user fields on success, or the server's code and message on failure.
     */
    public interface SDKCallBack {
        void onPayResult(int responseCode);
        void onLoginResult(YLToken snToken);
        void onLogoutResult(int responseCode);
        void onInitResult(int responseCode);
        void onExit(); // 通知游戏退出
    }

    /**
     * Receives the same integer request code the game passed to requestPermission, restored from
     * the string the presenter works with.
     */
    public interface PermissionGrantedCallback{
        void onPermissionGranted(int requestCode);
    }

    /**
     * Assigned once in the constructor and never replaced, so every forwarded call on the
     * singleton reaches the same presenter and its state.
     */
    private IPresenter mPresenter;
    private static YLAPI singleton = null;
    private YLAPI(){
        mPresenter = new SDKPresentImpl();
    }
    /**
     * Takes the class lock on every call, not just the first, so concurrent first calls still
     * create exactly one instance.
     */
    public static YLAPI getInstance() {
        synchronized (YLAPI.class) {
            if (singleton == null) {
                singleton = new YLAPI();
            }
        }
        return singleton;
    }

    /**
     * Gives direct access to the presenter for operations this class does not mirror.
     */
    public IPresenter getmPresenter() {
        return mPresenter;
    }

    /**
     * Passes the string and the varargs to IPresenter.call unchanged and returns whatever the
     * presenter returns.
     */
    public Object call(String data,Object... objects){
        return mPresenter.call(data,objects);
    }

    /**
     * Public name is spelled cancleAccount but forwards to the presenter's cancelAccount.
     */
    public void cancleAccount(Activity activity) {
        mPresenter.cancelAccount(activity);
    }

    /** 退出游戏 */
    public void exit(Activity activity){
        mPresenter.exit(activity);
    }

    /** 获取注册协议地址 */
    public String getAgreementUrl() {
        return mPresenter.getRegisterAgreementUrl();
    }

    /** 获取渠道ID */
    public int getChid() {
        return mPresenter.getChannelId();
    }

    /** 获取游戏ID */
    public int getGameId() { return mPresenter.getGameId(); }

    /** 获取游戏登录地址 */
    public String getGameLoginUrl(String s) { return mPresenter.getGameLoginUrl(s); }

    /** 获取隐私协议地址 */
    public String getPrivacy() {
        return mPresenter.getPrivacy();
    }

    /** 获取用户协议地址 */
    public String getProtocol() {
        return mPresenter.getProtocol();
    }

    public YLToken getUserInfo(){
        return  mPresenter.getUserInfo();
    }

    /** Activity生命周期handleIntent方法 */
    public void handleIntent(Activity activity){
        mPresenter.handleIntent(activity);
    }

    /** 判断权限是否获取 */
    public boolean hasPermission(String permission) {
        return mPresenter.hasPermission(permission);
    }

    /** 开发商初始化SDK */
    public void initSDK(Activity context, SDKCallBack callBack){
        mPresenter.init(context,callBack);
    }

    /** 判断用户是否登录 */
    public boolean isLogged() {
        return mPresenter.isLogged();
    }

    /**
     * Forwards ad loading. The ADCallback and ADDataCallBack are handed straight to the presenter.
     */
    public void loadAdWithType(ADParams params, ADCallback callback, ADDataCallBack back) { mPresenter.loadAdWithType(params, callback, back); }

    /** 登陆 */
    public synchronized void login(Activity activity){
        // A tap that Utils.isFastDoubleClick judges too soon after the previous one is dropped
        // with no log and no callback. The method is synchronized on the singleton, so it also
        // serializes with pay.
        if(Utils.isFastDoubleClick(activity)){return;}
        mPresenter.login(activity);
    }

    /** 登出 */
    public void logout(Activity activity) {
        mPresenter.logout(activity);
    }

    /** Activity生命周期onActivityResult方法 */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** Activity生命周期onConfigurationChanged方法 */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mPresenter.onConfigurationChanged(activity, newConfig);
    }

    /** Activity生命周期onCreate方法 */
    public void onCreate(Activity activity){
        mPresenter.onCreate(activity);
    }

    /** Activity生命周期onDestroy方法 */
    public void onDestroy(Activity activity) {
        mPresenter.onDestroy(activity);
    }

    /** Activity生命周期onNewIntent方法 */
    public void onNewIntent(Activity activity, Intent intent) {
        mPresenter.onNewIntent(activity, intent);
    }

    /** Activity生命周期onPause方法 */
    public void onPause(Activity activity){
        mPresenter.onPause(activity);
    }

    /** Activity生命周期onRequestPermissionsResult方法 */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grandResults) {
        mPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grandResults);
    }

    /** Activity生命周期onRestart方法 */
    public void onRestart(Activity activity) {
        mPresenter.onRestart(activity);
    }

    /** Activity生命周期onResume方法 */
    public void onResume(Activity activity) {
        mPresenter.onResume(activity);
    }

    /** Activity生命周期onSaveInstanceState方法 */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        mPresenter.onSaveInstanceState(activity, outState);
    }

    /** Activity生命周期onStart方法 */
    public void onStart(Activity activity) {
        mPresenter.onStart(activity);
    }

    /** Activity生命周期onStop方法 */
    public void onStop(Activity activity){
        mPresenter.onStop(activity);
    }

    /**
     * Uses the same monitor as login, so a login and a pay cannot enter the presenter at the same
     * moment through this class.
     */
    public synchronized void pay(Activity activity, YLPayParams payParams){
        // A second tap inside the click interval returns here after a warning. The game gets no
        // onPayResult for the dropped tap.
        if(Utils.isFastDoubleClick(activity)){
            LogUtil.w("click interval is fast");
            return;
        }
        mPresenter.pay(activity, payParams);
    }

    /**
     * Adapts the public int-based callback to PermissionHelper's string-based one. For example,
     * 100 is sent as "100" and comes back through Integer.valueOf as 100. A null callback gives a
     * null wrapper, and the fourth presenter argument is always passed as null.
     */
    public void requestPermission(Activity activity, int requestCode, PermissionGrantedCallback callback, String... permissions) {
        PermissionHelper.PermissionGrantedCallback grantedCallback = null;
        if (null != callback){
            grantedCallback = new PermissionHelper.PermissionGrantedCallback() {
                @Override
                public void onPermissionGranted(String requestCode, String... permission) {
                    // The string here came from String.valueOf of an int, so parsing it back gives
                    // the original request code.
                    callback.onPermissionGranted(Integer.valueOf(requestCode));
                }
            };
        }
        mPresenter.requestPermission(activity, String.valueOf(requestCode), grantedCallback, null, permissions);
    }

    public void setLogDebug(boolean debug) {
        mPresenter.setDebug(debug);
    }

    /** 设置游戏横竖屏方向， 详细「屏幕方向」常量 */
    public void setScreenOrientation(int orientation){
        mPresenter.setScreenOrientation(orientation);
    }

    public void showRewardVideoAd(Activity activity, ADParams params, ADCallback callback, ADDataCallBack back) { mPresenter.showRewardVideoAd(activity, params, callback, back); }

    /** 上传玩家信息 */
    public void submitExtendData(Activity activity, YLUserExtraData userExtraData){
        mPresenter.submitExtendData(activity, userExtraData);
    }

    /** 切换账号 */
    public void switchAccount(Activity activity){
        mPresenter.switchAccount(activity);
    }
}
