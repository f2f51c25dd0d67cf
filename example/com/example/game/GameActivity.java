/*
 * Plays the game side of the SDK. onCreate builds a column of buttons, each calling one YLAPI
 * entry, then registers this Activity as the SDKCallBack through initSDK and forwards onCreate.
 * Each lifecycle override calls super first and then the matching YLAPI method with this Activity.
 * Results arrive through the SDKCallBack methods and the ad callbacks, and all of them go through
 * log, which appends to the static received list that ExampleRun polls and prints.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLToken;
import com.fenmevel.core.YLUserExtraData;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain game's one Activity: it hosts the SDK through YLAPI, forwards its lifecycle and logs
 * every callback it receives. Under Robolectric, ExampleRun plays the player.
 */
public class GameActivity extends Activity implements YLAPI.SDKCallBack {
    private static final String TAG = "Game";
    /** What the game received, in order. */
    public static final List<String> received = new ArrayList<>();

    /**
     * The same instance is passed to both loadAdWithType and showRewardVideoAd, so log lines from
     * the two flows look identical.
     */
    private final ADCallback adCallback = new ADCallback() {
        @Override public void onVideoLoaded() { log("ad onVideoLoaded"); }
        @Override public void onAdShow() { log("ad onAdShow"); }
        @Override public void onAdVideoBarClick() { log("ad onAdVideoBarClick"); }
        @Override public void onVideoComplete() { log("ad onVideoComplete"); }
        @Override public void onSkippedVideo() { log("ad onSkippedVideo"); }
        @Override public void onRewardArrived() { log("ad onRewardArrived"); }
        @Override public void onAdClose() { log("ad onAdClose"); }
        @Override public void onError(String msg) { log("ad onError " + msg); }
    };
    /**
     * Overrides nothing, so each ADDataCallBack method keeps its inherited behaviour.
     */
    private final ADDataCallBack adDataCallBack = new ADDataCallBack() { };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        addButton(menu, "登录", v -> login());
        // Price is in fen, so 600 is the 6 yuan shown on the button.
        addButton(menu, "支付6元", v -> pay(600));
        addButton(menu, "上报角色", v -> submitRole(YLUserExtraData.TYPE_ENTER_GAME));
        addButton(menu, "切换账号", v -> YLAPI.getInstance().switchAccount(this));
        addButton(menu, "注销账号", v -> YLAPI.getInstance().cancleAccount(this));
        addButton(menu, "登出", v -> YLAPI.getInstance().logout(this));
        addButton(menu, "加载广告", v -> YLAPI.getInstance().loadAdWithType(new ADParams(), adCallback, adDataCallBack));
        addButton(menu, "激励视频", v -> YLAPI.getInstance().showRewardVideoAd(this, new ADParams(), adCallback, adDataCallBack));
        addButton(menu, "相机权限", v -> YLAPI.getInstance().requestPermission(this, 100,
                code -> log("onPermissionGranted " + code), android.Manifest.permission.CAMERA));
        addButton(menu, "退出", v -> YLAPI.getInstance().exit(this));
        setContentView(menu);
        // This Activity is passed twice, once as the host and once as the callback. Init runs
        // before the SDK is told about onCreate.
        YLAPI.getInstance().initSDK(this, this);
        YLAPI.getInstance().onCreate(this);
    }

    private void addButton(LinearLayout menu, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        menu.addView(button);
    }

    /**
     * Public so ExampleRun can start login directly instead of clicking the button.
     */
    public void login() {
        YLAPI.getInstance().login(this);
    }

    public void pay(int price) {
        YLPayParams params = new YLPayParams();
        params.setPrice(price);
        params.setProductId("gem_60");
        params.setProductName("60钻石");
        params.setProductDesc("60钻石");
        params.setRoleId("r1");
        params.setRoleName("勇者");
        params.setRoleLevel(10);
        params.setServerId("s1");
        params.setServerName("一区");
        // The millisecond clock makes each order id different unless two payments start within the
        // same millisecond.
        params.setOrderID("game-" + System.currentTimeMillis());
        params.setExtension("ext");
        YLAPI.getInstance().pay(this, params);
    }

    public void submitRole(int dataType) {
        YLUserExtraData data = new YLUserExtraData();
        data.setDataType(dataType);
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setRoleLevel(10);
        data.setServerID("s1");
        data.setServerName("一区");
        YLAPI.getInstance().submitExtendData(this, data);
    }

    /**
     * Records the line three ways: in the received list for ExampleRun, in logcat under the Game
     * tag, and on standard output, which is what a Robolectric run prints.
     */
    static void log(String line) {
        received.add(line);
        Log.i(TAG, line);
        System.out.println("[game] " + line);
    }

    @Override public void onInitResult(int code) { log("onInitResult " + code); }
    /**
     * token must not be null. Any of its getters may return null, which prints as the text null.
     */
    @Override public void onLoginResult(YLToken token) {
        log("onLoginResult code=" + token.getCode() + " uid=" + token.getUserID() + " username="
                + token.getUsername() + " sign=" + token.getSign() + " msg=" + token.getMsg());
    }
    @Override public void onLogoutResult(int code) { log("onLogoutResult " + code); }
    @Override public void onPayResult(int code) { log("onPayResult " + code); }
    /**
     * finish() runs after log, so the exit is recorded before the activity closes.
     */
    @Override public void onExit() { log("onExit"); finish(); }

    /**
     * Every forwarder calls super first and then hands the same arguments to YLAPI, with this
     * Activity in front.
     */
    @Override protected void onStart() { super.onStart(); YLAPI.getInstance().onStart(this); }
    @Override protected void onRestart() { super.onRestart(); YLAPI.getInstance().onRestart(this); }
    @Override protected void onResume() { super.onResume(); YLAPI.getInstance().onResume(this); }
    @Override protected void onPause() { super.onPause(); YLAPI.getInstance().onPause(this); }
    @Override protected void onStop() { super.onStop(); YLAPI.getInstance().onStop(this); }
    @Override protected void onDestroy() { super.onDestroy(); YLAPI.getInstance().onDestroy(this); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); YLAPI.getInstance().onNewIntent(this, intent); }
    @Override protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); YLAPI.getInstance().onSaveInstanceState(this, outState); }
    @Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); YLAPI.getInstance().onConfigurationChanged(this, newConfig); }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YLAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YLAPI.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
