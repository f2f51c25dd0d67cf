/*
 * Tests the floating logo that a logged-in game gets in its content view: its voucher badge, what
 * a tap on it opens, and, when the package config has `h5entry`, the sidebar WebView page with its
 * JavaScript interface, file chooser and logout. `login` here is shared with
 * `YJUserCenterDialogTest`. `sidebar` returns null when no window holds the sidebar WebView, so a
 * null check means the sidebar is closed.
 */
package com.fenmevel.core.floatmenu;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevel.core.R;
import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.FloatJsInterface;
import com.fenmevel.core.dialog.FloatingSidebarManager;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.network.callback.LoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatLogoMenuTest {

    /** A started game with a user logged in; with a phone, through phone login (the user has that mobile). */
    public static Activity login(String phone) throws Exception {
        Activity a = initGame();
        // With no phone, account "ucuser" / "oldpass1" is registered. Otherwise a login code is
        // requested and the code the stub issued is used for phone login.
        if (phone == null) {
            SDKConnectorImpl.getInstance().registerByAccount(a, "ucuser", "oldpass1", new LoginCallback<>());
        } else {
            SDKConnectorImpl.getInstance().getVerificationCode(DriveEnum.MOBILE, VerifyEnum.LOGIN, phone, null);
            await("code", () -> server.lastCode(phone) != null);
            SDKConnectorImpl.getInstance().loginAndRegWithPhone(phone, server.lastCode(phone), new LoginCallback<>());
        }
        // The wait also needs both vouchers loaded, so tests that read the badge or voucher list
        // see them.
        await("login", () -> lastToken != null && YLManager.getInstance().getVoucherItemList().size() == 2);
        return a;
    }

    private static View logo(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The logo is taken to be the last child added to the content view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static WebView sidebar(Activity a) {
        // The sidebar lives in its own window, so it is looked for among the window manager's
        // views by the `sidebar_webview` id.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.sidebar_webview) != null) return v.findViewById(R.id.sidebar_webview);
        }
        return null;
    }

    @Test
    public void logoShowsVoucherCountAndOpensUserCenterWithoutPage() throws Exception {
        freshStart();
        Activity a = login(null);
        View logo = logo(a);
        assertTrue(logo.isShown());
        // Child 1 of the logo holds the voucher count, and the stub serves two vouchers.
        assertEquals("2", ((TextView) ((ViewGroup) logo).getChildAt(1)).getText().toString());
        logo.performClick();
        YJUserCenterDialog d = awaitDialog(YJUserCenterDialog.class);
        assertEquals("账号：ucuser", ((TextView) view(d, "gr_tv_account")).getText().toString());
        // Without `h5entry`, a tap opens the user centre directly and no sidebar window exists.
        assertNull(sidebar(a));
    }

    /** Logs in with an h5entry page in the package config and taps the logo. */
    private static Activity sidebarOpened() throws Exception {
        freshStart();
        // `h5entry` points at a page on the stub server, which makes a logo tap open the sidebar.
        server.packageConfig.addProperty("h5entry", "http://127.0.0.1:" + server.port() + "/page/h5");
        Activity a = login(null);
        logo(a).performClick();
        return a;
    }

    private static FloatJsInterface page(Activity a) {
        // The interface is cast to `FloatJsInterface` so tests can call the page's methods
        // directly.
        return (FloatJsInterface) shadowOf(sidebar(a)).getJavascriptInterface("AndroidInterface");
    }

    @Test
    public void logoOpensSidebarPageWhichClosesItOrOpensUserCenter() throws Exception {
        Activity a = sidebarOpened();
        View logo = logo(a);
        assertEquals(server.packageConfig.get("h5entry").getAsString(), shadowOf(sidebar(a)).getLastLoadedUrl());
        // The logo is hidden while the sidebar is open.
        assertFalse(logo.isShown());

        // Turned while open, the sidebar is laid out again at its new width and stays open.
        Field manager = FloatLogoMenu.class.getDeclaredField("mSidebarManager");
        manager.setAccessible(true);
        RuntimeEnvironment.setQualifiers("+land");
        ((FloatingSidebarManager) manager.get(YLManager.getInstance().floatLogoMenu)).onConfigurationChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(sidebar(a));

        // Closing from the page removes the sidebar window and shows the logo again.
        page(a).closeSidebar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(sidebar(a));
        assertTrue(logo.isShown());

        logo.performClick();
        // Opening the user centre from the page also closes the sidebar.
        page(a).openUserCenter();
        awaitDialog(YJUserCenterDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(sidebar(a));
    }

    @Test
    public void sidebarFileChooserGetsPermissionAndResultThroughGameAndLogoutRemovesAll() throws Exception {
        Activity a = sidebarOpened();
        View logo = logo(a);
        WebView web = sidebar(a);
        Uri[][] chosen = new Uri[1][];
        // The chooser first needs the media permission. The grant with request code 1002 is passed
        // in through `YLAPI`, as a game would forward it, and this starts a picker with request
        // code 1001. Its result, forwarded through `YLAPI` with the same code, reaches the page's
        // callback as the picked Uri.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        YLAPI.getInstance().onRequestPermissionsResult(a, 1002, new String[]{"android.permission.READ_MEDIA_IMAGES"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/1");
        YLAPI.getInstance().onActivityResult(a, 1001, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        // Logout removes the sidebar window, detaches the logo and clears the user.
        YLAPI.getInstance().logout(a);
        awaitReceived("logout 0");
        assertNull(sidebar(a));
        assertNull(logo.getParent());
        assertNull(YLManager.getInstance().getUserBean());
    }
}
