/*
 * Stand-in for a channel SDK (the outside SDK a channel build ships with: channel login, channel
 * billing, logout, switch account, exit and role-data hooks). XJChannels drives it; the manifest
 * meta-data XJ_CHANNEL holds the name of this class (or a subclass) and turns channel mode on.
 * It signs in a fixed channel user, its billing never takes money (every payment answers
 * PAY_FAILED, and the order is handed back for verification at the next login), logout and switch
 * account answer status 0, and exit confirms at once.
 * Every call is logged and recorded in EVENTS so a test can read what the SDK was asked to do.
 */
package com.stub.channel;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelSDK {

    private static final String TAG = "ChannelSDK";

    public static final String CHANNEL_ID = "1001";
    public static final String CHANNEL_NAME = "stubchannel";
    /**
     * 渠道用户 id，每次登录都是同一个用户
     */
    public static final String CHANNEL_UID = "c10001";

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = 1;
    public static final int PAY_CLOSED = 2;

    /**
     * 按调用顺序记录的事件，如 "init"、"login"、"pay:订单号:金额"
     */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * 渠道 SDK 的结果都经 init 时传入的这个监听交回，回调在调用线程上同步发生
     */
    public interface Listener {

        void onInitResult(boolean success);

        /**
         * userData 为 JSON 文本：{"uid":"渠道用户id","token":"本次登录的令牌"}
         */
        void onLoginSuccess(String channelId, String channelName, String userData);

        void onLogoutResult(int status);

        /**
         * status 为 PAY_SUCCESS / PAY_FAILED / PAY_CLOSED
         */
        void onPayResult(int status, String orderNo);

        void onExit();

        /**
         * 渠道交回一个未完成的订单请游戏校验，type 1 为先通知服务器再校验
         */
        void onVerifyOrder(int type, String orderNo);
    }

    private Listener listener;
    /**
     * 没有收款的订单，下次登录时交回游戏校验
     */
    private final List<String> pendingOrders = new ArrayList<>();

    public String getChannelId() {
        return CHANNEL_ID;
    }

    public void init(Activity activity, Listener listener) {
        this.listener = listener;
        record("init");
        listener.onInitResult(true);
    }

    public void login(Activity activity) {
        String userData = "{\"uid\":\"" + CHANNEL_UID + "\",\"token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        record("login:" + userData);
        listener.onLoginSuccess(CHANNEL_ID, CHANNEL_NAME, userData);
        for (String orderNo : pendingOrders) {
            listener.onVerifyOrder(1, orderNo);
        }
        pendingOrders.clear();
    }

    public void reportLoginResult(String status, String message) {
        record("reportLoginResult:" + status + ":" + message);
    }

    public void logout(Activity activity) {
        record("logout");
        listener.onLogoutResult(0);
    }

    public void switchAccount() {
        record("switchAccount");
        listener.onLogoutResult(0);
    }

    /**
     * price 单位为分。替身不收款，总是回答支付失败
     */
    public void pay(String orderNo, int price, String productName) {
        record("pay:" + orderNo + ":" + price + ":" + productName);
        pendingOrders.add(orderNo);
        listener.onPayResult(PAY_FAILED, orderNo);
    }

    public void exit() {
        record("exit");
        listener.onExit();
    }

    public void submitRoleData(int dataType, String roleId, String roleName, int roleLevel, String serverId, String serverName) {
        record("submitRoleData:" + dataType + ":" + roleId + ":" + roleName + ":" + roleLevel + ":" + serverId + ":" + serverName);
    }

    private void record(String event) {
        Log.d(TAG, event);
        EVENTS.add(event);
    }
}
