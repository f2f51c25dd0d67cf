package com.fenmevel.core;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevel.core.utils.Utils;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Steps the login tests share: the game's login call, a new start of the game, typing and tapping. */
public final class LoginSteps {
    private LoginSteps() { }

    /** YLAPI.login as the game calls it, past Utils.isFastDoubleClick's one-second window. */
    public static void login(Activity activity) throws Exception {
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        YLAPI.getInstance().login(activity);
    }

    /** Closes the open screen, then logs in and waits for the screen of this type. */
    public static <T extends Dialog> T loginOpens(Activity activity, Class<T> type) throws Exception {
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        login(activity);
        return awaitDialog(type);
    }

    /** A new start of the game (the saved user and account stay) with one package setting changed. */
    public static void restart(Activity activity, String key, Object value) {
        if (key != null) {
            server.packageConfig.add(key, new Gson().toJsonTree(value));
        }
        YLManager.getInstance().userBean = null;
        received.clear();
        YLAPI.getInstance().initSDK(activity, GAME);
        awaitReceived("init 0");
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    /** Taps the view and returns the toast the tap showed, or null. */
    public static String tapToast(Dialog dialog, String id) {
        ShadowToast.reset();
        click(dialog, id);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Registers the random account the register screen prefills; returns {account, password}. */
    public static String[] register(Dialog register) {
        await("random account", () -> text(register, "gr_account_register_password_dialog").length() > 0);
        type(register, "et_account_register_confirm_password", text(register, "gr_account_register_password_dialog"));
        click(register, "gr_cb_agreement");
        lastToken = null;
        click(register, "gr_account_register_log_dialog");
        return new String[]{text(register, "gr_account_register_account_dialog"), text(register, "gr_account_register_password_dialog")};
    }
}
