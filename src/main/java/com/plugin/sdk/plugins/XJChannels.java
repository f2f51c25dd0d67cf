/*
 * Holds one channel SDK instance and one listener for it. Each public call that takes a callback
 * stores it in a field before calling the SDK, and the listener forwards SDK events to whatever
 * callback is stored at that moment. Order verification events go to the login callback, not the
 * pay callback. getChannelSDK creates the SDK lazily through init or getCHANNEL_ID. login, logout,
 * switchAccountLogin, pay, exitGame, onSubmitData and reportLoginResult use the channelSDK field
 * directly, so one of those two must have run first.
 */
package com.plugin.sdk.plugins;

import android.app.Activity;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.utils.LogUtil;
import com.stub.channel.ChannelSDK;

/**
 * 渠道 SDK 的适配层。清单 meta-data "XJ_CHANNEL" 写明渠道 SDK 的类名（ChannelSDK 或其子类）时为渠道模式，
 * 没有时为官方模式。渠道 SDK 在第一次用到时按类名创建，由 XJSDK.initChannel 调用 init 启动；
 * 它的结果都经同一个监听交回，这里再转给最近一次调用传入的回调。
 */
public class XJChannels {

    public static final String XJ_CHANNEL = "XJ_CHANNEL";

    private static XJChannels instance;

    /**
     * Stays null until getChannelSDK manages to create it; a failed creation leaves it null, so
     * the next call tries again.
     */
    private ChannelSDK channelSDK;
    /**
     * Each new call replaces these callback fields, so a later login or pay call redirects events
     * that belong to one still in progress.
     */
    private InitCallback initCallback;
    private LoginCallBack loginCallBack;
    private PayStatusCallBack payStatusCallBack;
    private ExitCallBack exitCallBack;

    private final ChannelSDK.Listener listener = new ChannelSDK.Listener() {
        @Override
        public void onInitResult(boolean success) {
            if (success) {
                initCallback.onSuccess();
            } else {
                initCallback.onFailed();
            }
        }

        @Override
        public void onLoginSuccess(String channelId, String channelName, String userData) {
            loginCallBack.loginData(channelId, channelName, userData);
        }

        @Override
        public void onLogoutResult(int status) {
            loginCallBack.onLogoutResult(status);
        }

        @Override
        public void onPayResult(int status, String orderNo) {
            // PAY_SUCCESS and PAY_CLOSED each have their own outcome, and every other status value
            // counts as a failure.
            switch (status) {
                case ChannelSDK.PAY_SUCCESS:
                    payStatusCallBack.paySuccessful();
                    break;
                case ChannelSDK.PAY_CLOSED:
                    payStatusCallBack.closePay();
                    break;
                default:
                    payStatusCallBack.payFailed();
                    break;
            }
        }

        @Override
        public void onExit() {
            exitCallBack.exit();
        }

        @Override
        public void onVerifyOrder(int type, String orderNo) {
            loginCallBack.verificationData(type, orderNo);
        }
    };

    public static synchronized XJChannels getInstance() {
        if (instance == null) {
            instance = new XJChannels();
        }
        return instance;
    }

    /**
     * 官方模式（没有配置渠道 SDK）返回 true。每次都读 meta-data，Application 阶段即可调用。
     */
    public boolean isXingJiaSDK() {
        return channelClassName().length() == 0;
    }

    /**
     * 渠道 id，渠道模式下作为推广 id 使用；渠道 SDK 创建失败时为 ""。
     */
    public String getCHANNEL_ID() {
        ChannelSDK sdk = getChannelSDK();
        return sdk == null ? "" : sdk.getChannelId();
    }

    /**
     * 启动渠道 SDK，结果交给 initCallback；类名无效时直接 onFailed。
     */
    public void init(Activity activity, InitCallback initCallback) {
        ChannelSDK sdk = getChannelSDK();
        // Creation failed because the class name is missing or cannot be loaded: failure is
        // reported at once, and the callback is not stored.
        if (sdk == null) {
            initCallback.onFailed();
            return;
        }
        // Stored before sdk.init, so an onInitResult delivered synchronously from inside init
        // still finds the callback.
        this.initCallback = initCallback;
        sdk.init(activity, listener);
    }

    public void login(Activity activity, LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
        channelSDK.login(activity);
    }

    /**
     * 服务器登录结果回报给渠道（status "0" 为成功）
     */
    public void reportLoginResult(Activity activity, String status, String message) {
        channelSDK.reportLoginResult(status, message);
    }

    public void logout(Activity activity, LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
        channelSDK.logout(activity);
    }

    public void switchAccountLogin(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
        channelSDK.switchAccount();
    }

    /**
     * 用服务器订单号和游戏的金额（分）、商品名拉起渠道支付
     */
    public void pay(YLPayParams payParams, PayBean payBean, PayStatusCallBack payStatusCallBack) {
        this.payStatusCallBack = payStatusCallBack;
        // The channel receives the server's order id from PayBean, not the game's own order id.
        channelSDK.pay(payBean.getOut_trade_no(), payParams.getPrice(), payParams.getProductName());
    }

    public void exitGame(ExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
        channelSDK.exit();
    }

    public void onSubmitData(Activity activity, YLUserExtraData extraData) {
        channelSDK.submitRoleData(extraData.getDataType(), extraData.getRoleID(), extraData.getRoleName(),
                extraData.getRoleLevel(), extraData.getServerID(), extraData.getServerName());
    }

    private String channelClassName() {
        return Utils.getMeteData(Utils.getContext(), XJ_CHANNEL);
    }

    /**
     * Synchronized so that two first callers on different threads cannot create two SDK instances.
     */
    private synchronized ChannelSDK getChannelSDK() {
        if (channelSDK == null) {
            String className = channelClassName();
            try {
                // Needs a no-argument constructor and a ChannelSDK type; a wrong type throws
                // ClassCastException, which the catch logs in the same way as a missing class.
                channelSDK = (ChannelSDK) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LogUtil.e("channel sdk " + className + " not loaded: " + e);
            }
        }
        return channelSDK;
    }
}
