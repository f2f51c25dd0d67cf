/*
 * Checks each user-centre item end to end. Every test starts fresh, logs in through
 * `FloatLogoMenuTest.login`, opens the user centre and clicks an item by its title. It then drives
 * the dialog that item opens and checks the result in `YLManager`'s `UserBean`, the saved
 * preferences, the stub server's answers and the `received` lines. A login with a phone number
 * gives a user who already has that mobile, which the unbind test needs.
 */
package com.fenmevel.core.dialog;

import static com.fenmevel.core.SdkTestSupport.*;
import static com.fenmevel.core.floatmenu.FloatLogoMenuTest.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.UserCenterItem;
import com.fenmevel.core.network.callback.LoginCallback;
import com.fenmevel.core.utils.YLSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class YJUserCenterDialogTest {

    /** Opens the user centre as the float logo does and clicks the item with this title. */
    private static YJUserCenterDialog click(String title) {
        // The user centre is opened the same way the float logo opens it.
        YLManager.getInstance().openUsercenter();
        YJUserCenterDialog d = awaitDialog(YJUserCenterDialog.class);
        // Items are matched by `mTitle`, and the click passes no view, with id equal to position.
        // The dialog is returned as it stood at the click. No match throws an `AssertionError`
        // naming the title.
        GridView grid = view(d, "gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((UserCenterItem) grid.getAdapter().getItem(i)).mTitle.equals(title)) {
                grid.performItemClick(null, i, i);
                return d;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Sets text straight on the `EditText` found by id.
     */
    private static void type(YJBaseDialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text does not count.
     */
    private static void awaitToast(String text) {
        await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns null once the user has logged out, which the logout tests assert.
     */
    private static UserBean user() {
        return YLManager.getInstance().getUserBean();
    }

    @Test
    public void realNameVerifiesTheUser() throws Exception {
        freshStart();
        Activity a = login(null);
        click("实名认证");
        // Idling lets the real-name fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        YLFcmDialogFragment f = (YLFcmDialogFragment) a.getFragmentManager().findFragmentByTag("YLFcmDialogFragment");
        // The form's fields are taken by position: child 1 is the name, child 2 the id number and
        // child 3 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) f.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("张三");
        ((EditText) form.getChildAt(2)).setText("110101199001011234");
        form.getChildAt(3).performClick();
        // Success shows as `isauth` equal to 1 together with the fragment being removed.
        await("real name", () -> user().getIsauth() == 1 && !f.isAdded());
    }

    @Test
    public void bindPhoneRefusesWrongCodeThenSetsMobile() throws Exception {
        freshStart();
        login(null);
        click("绑定手机");
        YJBindPhoneDialog d = awaitDialog(YJBindPhoneDialog.class);
        type(d, "gr_bind_phone_dialog", "13800000001");
        view(d, "gr_getcode_forgetpwd_dialog").performClick();
        // A disabled code button is taken as the sign that the code request went out.
        await("code sent", () -> !view(d, "gr_getcode_forgetpwd_dialog").isEnabled());
        type(d, "gr_code_bindphone_dialog", "wrong");
        view(d, "gr_btn_bind_phone_dialog").performClick();
        awaitToast("验证码错误");
        // A wrong code leaves the mobile as the empty string, not null.
        assertEquals("", user().getMobile());
        type(d, "gr_code_bindphone_dialog", server.lastCode("13800000001"));
        view(d, "gr_btn_bind_phone_dialog").performClick();
        await("bound", () -> "13800000001".equals(user().getMobile()) && !d.isShowing());
    }

    @Test
    public void unbindPhoneClearsMobile() throws Exception {
        freshStart();
        // Phone login gives a user whose mobile is this number, so the unbind has a bound phone to
        // remove.
        login("13800000002");
        click("解绑手机");
        YJUnBindPhoneDialog d = awaitDialog(YJUnBindPhoneDialog.class);
        type(d, "gr_bind_phone_dialog", "13800000002");
        view(d, "gr_getcode_forgetpwd_dialog").performClick();
        await("code sent", () -> !view(d, "gr_getcode_forgetpwd_dialog").isEnabled());
        type(d, "gr_code_bindphone_dialog", server.lastCode("13800000002"));
        view(d, "gr_btn_bind_phone_dialog").performClick();
        await("unbound", () -> "".equals(user().getMobile()) && !d.isShowing());
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        freshStart();
        login(null);
        // Switching accounts is a full logout: the user bean, the float logo menu and the saved
        // user bean string are all cleared.
        click("切换账号");
        awaitReceived("logout 0");
        assertNull(user());
        assertNull(YLManager.getInstance().floatLogoMenu);
        assertEquals("", YLSharePreferences.getUserBean(app()));
    }

    @Test
    public void customerServiceLoadsPageAndItsCloseReopensUserCenter() throws Exception {
        freshStart();
        Activity a = login(null);
        // Opening customer service hides the user centre.
        YJUserCenterDialog center = click("客服");
        YJCustomDialog d = awaitDialog(YJCustomDialog.class);
        assertFalse(center.isShowing());
        View web = view(d, "gr_custom_view");
        String url = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
        // The URL is the config's `csturl` followed by `gameid=`, and it carries the package name,
        // the user's uid and `os=0` as parameters.
        assertTrue(url, url.startsWith(server.packageConfig.get("csturl").getAsString() + "gameid="));
        assertTrue(url, url.contains("&pkgbnd=" + app().getPackageName() + "&uid=" + user().getUid() + "&os=0&"));

        // The page's file chooser asks the picker for images and videos.
        Object chrome = shadowOf((android.webkit.WebView) web).getWebChromeClient();
        Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        choose.setAccessible(true);
        choose.invoke(chrome, (ValueCallback<Uri>) uri -> { });
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("*/*", pick.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // The page's JavaScript `close` is called by reflection. It reopens the user centre,
        // dismisses this dialog and clears `mYjCustomDialog`.
        Object page = shadowOf((android.webkit.WebView) web).getJavascriptInterface("AndroidInterface");
        Method close = page.getClass().getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(page);
        awaitDialog(YJUserCenterDialog.class);
        assertFalse(d.isShowing());
        assertNull(YLManager.getInstance().mYjCustomDialog);
    }

    @Test
    public void resetPasswordRefusesWrongOldPasswordThenSavesAccount() throws Exception {
        freshStart();
        Activity a = login(null);
        click("重置密码");
        YJResetPasswordDialog d = awaitDialog(YJResetPasswordDialog.class);
        // "oldpass1" is the password `login(null)` registers with, so "badpass1" fails with a
        // toast and leaves the dialog open.
        type(d, "gr_old_pwd_dialog", "badpass1");
        type(d, "gr_new_pwd", "newpass1");
        type(d, "gr_confirm_new_pwd", "newpass1");
        view(d, "gr_account_forgetpwd_log_dialog").performClick();
        awaitToast("原密码错误");
        assertTrue(d.isShowing());
        type(d, "gr_old_pwd_dialog", "oldpass1");
        view(d, "gr_account_forgetpwd_log_dialog").performClick();
        await("reset", () -> !d.isShowing());
        assertEquals("newpass1", YLSharePreferences.getAccount(a).getPassword());
        // The first "login 0" line comes from `login(null)`, so a count of two proves the new
        // password is accepted by the server.
        SDKConnectorImpl.getInstance().login(a, "ucuser", "newpass1", new LoginCallback<>());
        await("login again", () -> received.stream().filter(s -> s.startsWith("login 0")).count() == 2);
    }

    @Test
    public void vouchersListedAndBackReturnsToUserCenter() throws Exception {
        freshStart();
        login(null);
        click("代金券");
        YJVoucherListDialog d = awaitDialog(YJVoucherListDialog.class);
        ListView list = view(d, "voucher_listview");
        // The stub serves two vouchers, the same count `login` waits for. Row 1 is read through
        // its own view id.
        assertEquals(2, list.getAdapter().getCount());
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("10.0元代金券", ((TextView) item.findViewById(app().getResources()
                .getIdentifier("voucher_reduction_money2", "id", app().getPackageName()))).getText().toString());
        // The title bar's left button goes back to the user centre and closes the voucher list.
        view(d, "gr_dialog_title_bar_button_left").performClick();
        awaitDialog(YJUserCenterDialog.class);
        assertFalse(d.isShowing());
    }

    @Test
    public void cancelAccountConfirmsThenServerThenLogout() throws Exception {
        freshStart();
        Activity a = login(null);
        click("注销账号");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReceived("logout 0");
        assertNull(user());
        SDKConnectorImpl.getInstance().login(a, "ucuser", "oldpass1", new LoginCallback<>());
        awaitReceived("login 1011 账号已注销");
    }
}
