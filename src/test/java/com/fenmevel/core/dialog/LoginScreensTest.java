/*
 * Drives the SDK's login and register screens through their view ids under Robolectric. Each
 * screen's validation is checked by the toast a tap shows. Server results are checked by the
 * "login <code> <detail>" lines in `received` and by `lastToken`. `setUp` gives every test a fresh
 * start, and `start` picks the first screen by writing `fst_reg_type` into the stub server's
 * package config before the game is initialised. After a successful sign-in, tests log out through
 * `YLAPI` before reopening screens, so later steps begin signed out.
 */
package com.fenmevel.core.dialog;

import static com.fenmevel.core.LoginSteps.*;
import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.utils.YLSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The official login and register screens, driven through their own views against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Set by `start` and reused by later steps of the same test for logout, restart, reopening
     * screens and reading the agreement fragment.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * The config value is written before `initGame`, and the screen that login opens follows it:
     * "accpwd" gives `YJRegisterByAccountDialog`, "phone" gives `YJLoginByPhoneDialog` and
     * "wechatapp" gives `YJRegisterByWechat`.
     */
    private Activity start(String fstRegType) {
        server.packageConfig.addProperty("fst_reg_type", fstRegType);
        return activity = initGame();
    }

    @Test
    public void accountRegisterChecksFieldsThenSignsIn() throws Exception {
        YJRegisterByAccountDialog d = loginOpens(start("accpwd"), YJRegisterByAccountDialog.class);
        // The register screen fills the account field with a random name itself, so the test waits
        // for that before typing its own values.
        await("random account", () -> text(d, "gr_account_register_account_dialog").length() > 0);
        String account = "gr_account_register_account_dialog", pwd = "gr_account_register_password_dialog";
        String confirm = "et_account_register_confirm_password", ok = "gr_account_register_log_dialog";
        // Each row holds account, password, confirm and the expected toast. Each row passes the
        // checks the rows before it failed, which pins the order: account length, then password
        // length, then confirm, then agreement. For example, 5 and 21 letters break the 6-20
        // account rule, 20 letters pass, and then 5 and 19 digit passwords break the 6-18 rule.
        String[][] cases = {{"abcde", "abc123", "abc123", "账号须为6-20位字母或数字"},
                {"abcdefghijklmnopqrstu", "abc123", "abc123", "账号须为6-20位字母或数字"},
                {"abcdefghijklmnopqrst", "12345", "12345", "密码长度为6-18位"},
                {"abcdefghijklmnopqrst", "1234567890123456789", "1234567890123456789", "密码长度为6-18位"},
                {"abcdefghijklmnopqrst", "abc123", "", "请再次输入密码"},
                {"abcdefghijklmnopqrst", "abc123", "abc124", "两次输入的密码不一致"},
                {"abcdefghijklmnopqrst", "abc123", "abc123", "请阅读并同意用户协议"}};
        for (String[] c : cases) {
            type(d, account, c[0]);
            type(d, pwd, c[1]);
            type(d, confirm, c[2]);
            // The message carries the row's inputs, so a failing case can be identified.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], tapToast(d, ok));
        }
        // After the loop the confirm field holds "abc123", so its clear icon shows; clicking it
        // empties the field and hides the icon again.
        assertEquals(View.VISIBLE, view(d, "iv_register_del_confirm_password").getVisibility());
        click(d, "iv_register_del_confirm_password");
        assertEquals("", text(d, confirm));
        assertEquals(View.GONE, view(d, "iv_register_del_confirm_password").getVisibility());
        type(d, confirm, "abc123");

        // The agreement box is ticked only now, which is why the last valid row got the agreement
        // toast.
        click(d, "gr_cb_agreement");
        click(d, ok);
        await("register", () -> lastToken != null);
        // A successful register signs in at once, and the second `received` entry carries code 0
        // and the new user id.
        assertEquals("login 0 " + lastToken.getUserID(), received.get(1));
        assertFalse(d.isShowing());
        assertEquals("abc123", YLSharePreferences.getAccount(activity).getPassword());

        // A taken name is refused; the login screen's register link reaches the register screen.
        YLAPI.getInstance().logout(activity);
        // The login screen's register link is followed here instead of starting from the register
        // screen.
        click(loginOpens(activity, YJLoginDialog.class), "gr_account_reg");
        YJRegisterByAccountDialog again = awaitDialog(YJRegisterByAccountDialog.class);
        await("random account", () -> text(again, "gr_account_register_account_dialog").length() > 0);
        // The 20-letter name registered above is reused, so the server answers with code 1002.
        type(again, "gr_account_register_account_dialog", "abcdefghijklmnopqrst");
        register(again);
        awaitReceived("login 1002 该账号已被注册");
    }

    @Test
    public void accountLoginChecksFieldsOffersHistoryThenSignsIn() throws Exception {
        // `register` returns the account at index 0 and the password at index 1; both are compared
        // later with what the history list fills in.
        String[] account = register(loginOpens(start("accpwd"), YJRegisterByAccountDialog.class));
        await("register", () -> lastToken != null);
        String uid = lastToken.getUserID();
        YLAPI.getInstance().logout(activity);
        YJLoginDialog d = loginOpens(activity, YJLoginDialog.class);
        assertEquals("账号登录", text(d, "gr_dialog_title_bar_title"));
        // On this screen the agreement is checked before the fields, unlike the register screen,
        // so an empty form gives the agreement toast.
        assertEquals("请阅读并同意用户协议", tapToast(d, "gr_account_login_log"));
        click(d, "gr_cb_agreement");
        type(d, "gr_account_login_account", "abcde");
        assertEquals("账号长度为6-20位", tapToast(d, "gr_account_login_log"));
        type(d, "gr_account_login_account", account[0]);
        type(d, "gr_account_login_password", "12345");
        assertEquals("密码长度不能少于6位", tapToast(d, "gr_account_login_log"));
        type(d, "gr_account_login_password", "wrong_password");
        // Field checks pass here, so the wrong password reaches the server, which answers 1003.
        click(d, "gr_account_login_log");
        awaitReceived("login 1003 账号或密码错误");

        // The account field is emptied first so that filling it from history is visible.
        type(d, "gr_account_login_account", "");
        click(d, "gr_account_login_more");
        // The history dropdown is the latest popup window, and its content is a `ListView`.
        // Clicking the `TextView` in row 0 fills both account and password.
        ListView history = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        find(history.getAdapter().getView(0, null, history), TextView.class).performClick();
        assertEquals(account[0], text(d, "gr_account_login_account"));
        assertEquals(account[1], text(d, "gr_account_login_password"));
        click(d, "gr_account_login_log");
        awaitReceived("login 0 " + uid);
        assertFalse(d.isShowing());
    }

    @Test
    public void phoneLoginSendsCodeCountsDownThenSignsIn() throws Exception {
        YJLoginByPhoneDialog d = loginOpens(start("phone"), YJLoginByPhoneDialog.class);
        assertEquals("请填写手机号码", tapToast(d, "yj_btn_get_verify_code"));
        type(d, "yj_et_register_phone", "12345");
        assertEquals("手机号码格式错误", tapToast(d, "yj_btn_get_verify_code"));
        type(d, "yj_et_register_phone", "13800138000");
        click(d, "yj_btn_get_verify_code");
        // While counting down, the button is disabled and its text ends with "秒后重试". Advancing the
        // main looper by 61 seconds runs the countdown out, so the button is enabled again with
        // its first label.
        await("countdown", () -> text(d, "yj_btn_get_verify_code").endsWith("秒后重试"));
        assertFalse(view(d, "yj_btn_get_verify_code").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(d, "yj_btn_get_verify_code").isEnabled());
        assertEquals("获取验证码", text(d, "yj_btn_get_verify_code"));

        click(d, "gr_cb_agreement");
        // With the agreement ticked, an empty code is the next check to fail.
        assertEquals("验证码不能为空", tapToast(d, "yj_btn_register_phone"));
        type(d, "yj_et_register_code", "1");
        click(d, "yj_btn_register_phone");
        awaitReceived("login 1005 验证码错误");
        // `server.lastCode` gives the code the stub issued for that number, so this attempt must
        // succeed where "1" failed with 1005.
        type(d, "yj_et_register_code", server.lastCode("13800138000"));
        click(d, "yj_btn_register_phone");
        await("login", () -> lastToken != null && lastToken.getCode() == 0);
        assertFalse(d.isShowing());
    }

    @Test
    public void forgotPasswordResetsByPhoneCode() throws Exception {
        // A phone user is created first so that the reset has an account; its uid is kept to prove
        // the reset password signs in the same user.
        YJLoginByPhoneDialog phone = loginOpens(start("phone"), YJLoginByPhoneDialog.class);
        type(phone, "yj_et_register_phone", "13900139000");
        click(phone, "yj_btn_get_verify_code");
        await("code", () -> server.lastCode("13900139000") != null);
        type(phone, "yj_et_register_code", server.lastCode("13900139000"));
        click(phone, "gr_cb_agreement");
        click(phone, "yj_btn_register_phone");
        await("login", () -> lastToken != null);
        String uid = lastToken.getUserID();
        YLAPI.getInstance().logout(activity);

        // Navigation runs phone login, then account login, then the forget-password link.
        click(loginOpens(activity, YJLoginByPhoneDialog.class), "gr_account_login");
        click(awaitDialog(YJLoginDialog.class), "gr_login_forget_password");
        YJFindPasswordDialog d = awaitDialog(YJFindPasswordDialog.class);
        assertEquals("找回密码", text(d, "gr_dialog_title_bar_title"));
        // The toasts pin the check order: phone, then password format, then code.
        assertEquals("手机号码不能为空", tapToast(d, "gr_account_forgetpwd_log_dialog"));
        type(d, "gr_forgetpwd_phone_dialog", "13900139000");
        type(d, "gr_forgetpwd_password_dialog", "12345");
        assertEquals("密码格式错误", tapToast(d, "gr_account_forgetpwd_log_dialog"));
        type(d, "gr_forgetpwd_password_dialog", "newpass1");
        assertEquals("验证码不能为空", tapToast(d, "gr_account_forgetpwd_log_dialog"));
        click(d, "gr_getcode_forgetpwd_dialog");
        await("countdown", () -> text(d, "gr_getcode_forgetpwd_dialog").endsWith("秒后重试"));
        assertFalse(view(d, "gr_getcode_forgetpwd_dialog").isEnabled());
        type(d, "gr_code_forgetpwd_dialog", server.lastCode("13900139000"));
        click(d, "gr_account_forgetpwd_log_dialog");

        // A successful reset closes the find-password screen and opens account login. The phone
        // number works as the account there, with the new password.
        YJLoginDialog login = awaitDialog(YJLoginDialog.class);
        assertFalse(d.isShowing());
        type(login, "gr_account_login_account", "13900139000");
        type(login, "gr_account_login_password", "newpass1");
        click(login, "gr_cb_agreement");
        click(login, "gr_account_login_log");
        awaitReceived("login 0 " + uid);
    }

    @Test
    public void wechatAndDouyinScreensSwitchAndDouyinSignsIn() throws Exception {
        YJRegisterByWechat w = loginOpens(start("wechatapp"), YJRegisterByWechat.class);
        // The WeChat screen refuses every action until the terms box is ticked.
        assertEquals("请勾选平台服务条款", tapToast(w, "gr_account_register_log_dialog"));
        click(w, "yj_register_account_login");
        click(awaitDialog(YJLoginDialog.class), "gr_account_reg");
        awaitDialog(YJRegisterByAccountDialog.class);
        // The phone-register link on the WeChat screen leads to the phone login screen.
        click(loginOpens(activity, YJRegisterByWechat.class), "yj_layout_phone_register");
        awaitDialog(YJLoginByPhoneDialog.class);
        // The screen is opened again because the previous link left it.
        w = loginOpens(activity, YJRegisterByWechat.class);
        click(w, "gr_cb_agreement");
        click(w, "yj_register_douyin_login");

        YJRegisterByDouyin d = awaitDialog(YJRegisterByDouyin.class);
        // The Douyin screen also needs the terms box. Its `yj_wechat_register` id leads back to
        // `YJRegisterByWechat`, which is dismissed so that the Douyin screen can be shown again
        // and used.
        assertEquals("请勾选平台服务条款", tapToast(d, "yj_wechat_register"));
        click(d, "gr_cb_agreement");
        click(d, "yj_wechat_register");
        awaitDialog(YJRegisterByWechat.class).dismiss();
        d.show();
        // This button on the Douyin screen starts the Douyin login, closes the screen and yields a
        // token with code 0.
        click(d, "gr_account_register_log_dialog");
        assertFalse(d.isShowing());
        await("douyin login", () -> lastToken != null);
        assertEquals(0, lastToken.getCode());

        // A game activity started later gets these screens anew, bound to it.
        YLAPI.getInstance().logout(activity);
        // Each screen reached from the new activity, including ones opened by links, must be bound
        // to that activity and not to the first one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        w = loginOpens(next, YJRegisterByWechat.class);
        assertSame(next, w.getActivity());
        click(w, "gr_cb_agreement");
        click(w, "yj_register_douyin_login");
        d = awaitDialog(YJRegisterByDouyin.class);
        assertSame(next, d.getActivity());
        click(d, "yj_register_account_login");
        YJLoginDialog login = awaitDialog(YJLoginDialog.class);
        assertSame(next, login.getActivity());
        click(login, "gr_account_reg");
        assertSame(next, awaitDialog(YJRegisterByAccountDialog.class).getActivity());

        // With account login and register closed the links only say so.
        YLAPI.getInstance().logout(activity);
        // With both switches at 0, the account-login and phone-register links only toast and the
        // WeChat screen stays open.
        restart(activity, "allow_acc_login", 0);
        restart(activity, "allow_acc_reg", 0);
        w = loginOpens(activity, YJRegisterByWechat.class);
        assertEquals("登录已关闭", tapToast(w, "yj_register_account_login"));
        assertEquals("注册已关闭", tapToast(w, "yj_layout_phone_register"));
        assertTrue(w.isShowing());
    }

    @Test
    public void agreementLinksOpenProtocolAndPrivacyPages() throws Exception {
        // Each agreement link opens a page whose WebView loads the URL from the package config key
        // of the same role.
        YJRegisterByAccountDialog d = loginOpens(start("accpwd"), YJRegisterByAccountDialog.class);
        click(d, "gr_tv_user_agreement");
        assertEquals(server.packageConfig.get("protocol").getAsString(), agreementPage());
        click(d, "gr_tv_privacy_agreement");
        assertEquals(server.packageConfig.get("privacy").getAsString(), agreementPage());
    }

    /**
     * Pending transactions are run so that the fragment the click added can be found by its tag.
     * The page is dismissed and the transactions run again, so the next call finds the newly added
     * fragment and not this one.
     */
    private String agreementPage() {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("YLRegisterAgreementDialogFragment");
        String url = shadowOf(find(page.getDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        page.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        return url;
    }
}
