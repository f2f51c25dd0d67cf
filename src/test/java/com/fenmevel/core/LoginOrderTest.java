/*
 * Robolectric tests that drive the official login through shared helpers. Each test starts from a
 * fresh state with an initialized game. It then checks which dialog login opens and what the
 * game's callback log, received, records. Settings change between steps by restarting the game
 * with a key and a value.
 */
package com.fenmevel.core;

import static com.fenmevel.core.LoginSteps.*;
import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.fenmevel.core.dialog.YJLoginByPhoneDialog;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.dialog.YJRegisterByAccountDialog;
import com.fenmevel.core.dialog.YJRegisterByDouyin;
import com.fenmevel.core.dialog.YJRegisterByWechat;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.utils.YLSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** SDKPresentImpl.bzLogin: which screen the official login opens, auto-login, the second login. */
@RunWith(RobolectricTestRunner.class)
public class LoginOrderTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshStart();
        activity = initGame();
    }

    @Test
    public void firstScreenFollowsSavedAccountEmulatorAndRegType() throws Exception {
        // With nothing saved, the first screen is account registration, and its close button is
        // hidden.
        assertEquals(View.GONE, view(loginOpens(activity, YJRegisterByAccountDialog.class), "gr_dialog_close").getVisibility());
        restart(activity, "fst_reg_type", "wechatapp");
        loginOpens(activity, YJRegisterByWechat.class);
        restart(activity, "fst_reg_type", "douyinweb");
        loginOpens(activity, YJRegisterByDouyin.class);
        restart(activity, "fst_reg_type", "phone");
        loginOpens(activity, YJLoginByPhoneDialog.class);

        // With an emulator fingerprint the phone screen still opens until the game restarts with
        // allow_simulate set to 0; after that the account login dialog opens.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emulator");
        loginOpens(activity, YJLoginByPhoneDialog.class);
        restart(activity, "allow_simulate", 0);
        loginOpens(activity, YJLoginDialog.class);

        AccountInfo saved = new AccountInfo();
        saved.setName("saved_user");
        saved.setPassword("saved_pwd");
        // A saved account pre-fills the login dialog, and none of these screens report a login to
        // the game.
        YLSharePreferences.saveAccount(activity, saved);
        YJLoginDialog dialog = loginOpens(activity, YJLoginDialog.class);
        assertEquals("saved_user", text(dialog, "gr_account_login_account"));
        assertEquals("saved_pwd", text(dialog, "gr_account_login_password"));
        assertFalse(received.toString().contains("login"));
    }

    @Test
    public void savedUserSignsInWithTokenAndRefusedTokenReopensLogin() throws Exception {
        String account = register(loginOpens(activity, YJRegisterByAccountDialog.class))[0];
        await("login", () -> lastToken != null);
        String uid = lastToken.getUserID();
        // received holds init, then one successful login with the new uid.
        assertEquals("[init 0, login 0 " + uid + "]", received.toString());

        login(activity);
        assertEquals("当前已登录游戏，请先注销游戏", ShadowToast.getTextOfLatestToast());
        // A second login while signed in only shows a toast, and nothing new reaches the game.
        assertEquals(2, received.size());

        restart(activity, null, null);
        // After a restart the saved user signs in again and reports the same uid.
        login(activity);
        awaitReceived("login 0 " + uid);

        String user = YLSharePreferences.getUserBean(activity);
        // Rewrites only the token value in the saved user JSON to stale and leaves every other
        // field as it was.
        YLSharePreferences.saveUserBean(activity, user.replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"stale\""));
        restart(activity, null, null);
        login(activity);
        awaitReceived("login 1004 登录已失效，请重新登录");
        // A refused token reports 1004 to the game and reopens the login dialog pre-filled with
        // the registered account.
        assertEquals(account, text(awaitDialog(YJLoginDialog.class), "gr_account_login_account"));
    }
}
