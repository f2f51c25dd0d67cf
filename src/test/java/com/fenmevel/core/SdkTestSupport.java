package com.fenmevel.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;


import com.fenmevel.core.utils.YLSharePreferences;
import com.sdkstub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Shared set-up for the tests: a fresh server stand-in and fresh SDK singletons per test, a
 * game callback that records what the game receives, and a wait that runs the main looper.
 */
public final class SdkTestSupport {
    public static StubServer server;
    /** What the game received, e.g. "init 0", "login 0 <uid>", "pay -153", "logout 0", "exit". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public static YLToken lastToken;

    private static final String[][] SINGLETONS = {
            {"com.fenmevel.core.YLAPI", "singleton"}, {"com.fenmevel.core.YLManager", "instance"},
            {"com.fenmevel.core.SDKConnectorImpl", "instance"}, {"com.fenmevel.core.utils.PermissionHelper", "instance"},
            {"com.fenmevel.core.utils.YJVersionUpdateService", "instance"}, {"com.fenmevel.core.utils.GravityEngineUtils", "instance"},
            {"com.fenmevel.core.impl.SDKLoginCredentialsImpl", "instance"}, {"com.fenmevel.core.market.ChannleFactory", "instance"},
            {"com.plugin.sdk.XJSDK", "instance"}, {"com.plugin.sdk.plugins.XJChannels", "instance"},
            {"com.fenmevel.core.dialog.YJLoginDialog", "instance"}, {"com.fenmevel.core.dialog.YJRegisterByAccountDialog", "instance"},
            {"com.fenmevel.core.dialog.YJRegisterByDouyin", "instance"}, {"com.fenmevel.core.dialog.YJRegisterByWechat", "instance"},
    };

    public static final YLAPI.SDKCallBack GAME = new YLAPI.SDKCallBack() {
        @Override public void onPayResult(int code) { received.add("pay " + code); }
        @Override public void onLoginResult(YLToken token) {
            lastToken = token;
            received.add("login " + token.getCode() + (token.getCode() == 0 ? " " + token.getUserID() : " " + token.getMsg()));
        }
        @Override public void onLogoutResult(int code) { received.add("logout " + code); }
        @Override public void onInitResult(int code) { received.add("init " + code); }
        @Override public void onExit() { received.add("exit"); }
    };

    private SdkTestSupport() { }

    /** A fresh server stand-in and fresh SDK singletons; the privacy agreement is given. */
    public static StubServer freshStart() throws Exception {
        settlePreviousTest();
        if (server != null) {
            server.stop();
        }
        server = new StubServer().start();
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        received.clear();
        lastToken = null;
        YLSharePreferences.setPrivacyAgreement(app(), true);
        return server;
    }

    /**
     * Replies to the previous test's requests are posted to the main looper whenever they arrive:
     * let them arrive and run here, against the previous test's state, and drop what they throw.
     */
    private static void settlePreviousTest() throws Exception {
        Field field = SDKConnectorImpl.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object connector = field.get(null);
        if (connector == null) {
            return;
        }
        field = SDKConnectorImpl.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(connector)).dispatcher();
        long deadline = System.currentTimeMillis() + 15000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("dropped a reply to the previous test: " + e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts an application meta-data value, as the game's manifest would. */
    public static void setMetaData(String key, String value) {
        ApplicationInfo info = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + "; game received " + received);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void awaitReceived(String line) {
        await(line, () -> received.contains(line));
    }

    /** A started game activity on which the SDK has initialised (onInitResult 0). */
    public static Activity initGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YLAPI.getInstance().initSDK(activity, GAME);
        awaitReceived("init 0");
        return activity;
    }

    /** Waits for a dialog of this class to be the latest one shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T awaitDialog(Class<T> type) {
        await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    /** A view of the dialog looked up by its resource name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        return (T) dialog.findViewById(id);
    }
}
