/*
 * Checks the account-cancellation dialog for a logged-in user. Confirming closes it and opens an
 * AlertDialog, whose positive button cancels the account on the server. After that the game gets a
 * logout, a toast shows and the manager holds no user.
 */
package com.plugin.sdk.customize;

import static com.fenmevel.core.SdkTestSupport.*;
import static com.fenmevel.core.floatmenu.FloatLogoMenuTest.login;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCancellationDialogTest {

    @Test
    public void confirmCancelsOnServerThroughPresenterThenLogsOut() throws Exception {
        freshStart();
        // FloatLogoMenuTest.login(null) returns the signed-in game activity used as the dialog's
        // context.
        Activity a = login(null);
        AccountCancellationDialog d = new AccountCancellationDialog(a, ResLoader.get(a).style("yj_common_dialog"));
        d.show();
        view(d, "tv_account_confirm_cancellation").performClick();
        // The first confirmation only closes this dialog; nothing is cancelled until the
        // AlertDialog's positive button.
        assertFalse(d.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReceived("logout 0");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(YLManager.getInstance().getUserBean());
    }
}
