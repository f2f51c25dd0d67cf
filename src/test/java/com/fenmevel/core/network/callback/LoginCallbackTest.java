/*
 * Drives a game through sign-in and checks what must happen before the game's login callback
 * arrives. The notice test changes the package config's notice "enable" value from 2 to 3. It uses
 * restarts to tell a first login from later ones, and clears the saved notice tip so only the
 * enable rule decides. The real-name test sets authtype to 1, then to 2. Both need received to
 * have no "login" entry while a notice or real-name dialog is open. Once the login arrives it sits
 * at received index 1, because index 0 holds the init result.
 */
package com.fenmevel.core.network.callback;

import static com.fenmevel.core.LoginSteps.*;
import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.BZNoticeDialog;
import com.fenmevel.core.dialog.BZNoticeWebDialog;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.dialog.YJRegisterByAccountDialog;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.utils.YLSharePreferences;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What follows a successful sign-in: the notice, real-name, then the game's onLoginResult. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallbackTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * Returns the stub server's live notice object; the tests edit it in place before initGame or
     * restart so that the changed rules are served.
     */
    private JsonObject notice() {
        return server.packageConfig.getAsJsonObject("notice");
    }

    /**
     * Fails if the game already got a login while the notice is up, then presses the first Button
     * found in the dialog's view tree; the login is expected only after this click.
     */
    private void confirm(Dialog notice) {
        assertFalse(received.toString().contains("login"));
        find(notice.getWindow().getDecorView(), Button.class).performClick();
    }

    /**
     * True only when the latest dialog is a BZNoticeDialog that is showing; BZNoticeWebDialog is a
     * different class and does not match.
     */
    private boolean noticeShown() {
        return ShadowDialog.getLatestDialog() instanceof BZNoticeDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void noticeFollowsEnableRulesOncePerDayThenGameHearsUser() throws Exception {
        // Set before initGame so that the very first config already carries enable 2.
        notice().addProperty("enable", 2);
        activity = initGame();
        // register returns an array whose first element is the new account name, compared with the
        // token's username below.
        String account = register(loginOpens(activity, YJRegisterByAccountDialog.class))[0];
        confirm(awaitDialog(BZNoticeDialog.class));
        await("login", () -> lastToken != null);
        String uid = lastToken.getUserID();
        // Index 1 because index 0 holds the init result.
        assertEquals("login 0 " + uid, received.get(1));
        assertEquals(account, lastToken.getUsername());
        assertNotNull(lastToken.getSign());
        assertNotNull(YLManager.getInstance().floatLogoMenu);
        assertTrue(YLSharePreferences.getUserBean(activity).contains(uid));

        // enable 2 is for a first login only; the auto-login is not one.
        YLSharePreferences.saveNoticeTip(activity, "");
        // restart(activity, null, null) sets no config property, and the tip was cleared just
        // above, so a missing notice here comes from enable 2 alone.
        restart(activity, null, null);
        login(activity);
        awaitReceived("login 0 " + uid);
        assertFalse(noticeShown());

        // enable 3 is for later logins; another show_type gets the web notice, once a day.
        notice().addProperty("enable", 3);
        notice().addProperty("show_type", "web");
        YLSharePreferences.saveNoticeTip(activity, "");
        restart(activity, null, null);
        login(activity);
        confirm(awaitDialog(BZNoticeWebDialog.class));
        awaitReceived("login 0 " + uid);
        // This time the tip is not cleared, so after the web notice was confirmed once, the
        // once-a-day rule keeps it from showing again.
        restart(activity, null, null);
        login(activity);
        awaitReceived("login 0 " + uid);
        assertFalse(noticeShown());
    }

    /**
     * Polls the activity's fragment manager for the tag "YLFcmDialogFragment", then checks that no
     * login reached the game, since real-name has to come first.
     */
    private YLFcmDialogFragment realNameDialog() {
        await("real-name", () -> activity.getFragmentManager().findFragmentByTag("YLFcmDialogFragment") != null);
        assertFalse(received.toString().contains("login"));
        return (YLFcmDialogFragment) activity.getFragmentManager().findFragmentByTag("YLFcmDialogFragment");
    }

    @Test
    public void realNameAskedForAuthtypeOneAndTwoAndSkippableOnlyForTwo() throws Exception {
        // With authtype 1, set before init, the real-name dialog that follows registration must
        // not be cancellable.
        server.packageConfig.addProperty("authtype", 1);
        activity = initGame();
        register(loginOpens(activity, YJRegisterByAccountDialog.class));
        YLFcmDialogFragment fcm = realNameDialog();
        assertFalse(fcm.isCancelable());
        // The first EditText in the dialog is taken as the name field; the second field is
        // expected to be its next sibling in the same parent.
        EditText name = find(fcm.getDialog().getWindow().getDecorView(), EditText.class);
        ViewGroup form = (ViewGroup) name.getParent();
        // Submitting with both fields empty must leave the login unfinished.
        find(form, Button.class).performClick();
        assertFalse(received.toString().contains("login"));
        // Fills the name here and the following sibling field on the next line, then submits.
        name.setText("张三");
        ((EditText) form.getChildAt(form.indexOfChild(name) + 1)).setText("110101199001011234");
        find(form, Button.class).performClick();
        await("login", () -> lastToken != null);
        assertEquals("login 0 " + lastToken.getUserID(), received.get(1));
        // After a successful real-name submission the current user bean reports isauth 1.
        assertEquals(1, YLManager.getInstance().getUserBean().getIsauth());

        // Logging out first makes the next login open YJLoginDialog instead of signing in again
        // automatically.
        YLAPI.getInstance().logout(activity);
        // Restarts with authtype 2, under which the real-name dialog can be cancelled.
        restart(activity, "authtype", 2);
        // gr_account_reg leads from the login dialog to account registration, so a new account
        // goes through real-name again.
        click(loginOpens(activity, YJLoginDialog.class), "gr_account_reg");
        register(awaitDialog(YJRegisterByAccountDialog.class));
        fcm = realNameDialog();
        assertTrue(fcm.isCancelable());
        // Cancelling skips real-name, yet the login still reaches the game as entry 1.
        fcm.getDialog().cancel();
        await("login", () -> lastToken != null);
        assertEquals("login 0 " + lastToken.getUserID(), received.get(1));
    }
}
