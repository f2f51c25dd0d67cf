package com.fenmevel.core.utils;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.dialog.YJZhuanduanDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YJVersionUpdateServiceTest {

    @Test
    public void forcedUpdateDownloadsAndInstallsAndInitGoesOn() throws Exception {
        freshStart();
        YJDownloadApk.getInstance().setCurrentStatus(YJDownloadApk.DOWN_START); // as in a fresh process
        YJDownloadApk.getInstance().setDownload(false);
        server.packageConfig.getAsJsonObject("force_update").addProperty("status", 1);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YLAPI.getInstance().initSDK(game, GAME);
        YJZhuanduanDialog dialog = awaitDialog(YJZhuanduanDialog.class);
        awaitReceived("init 0");
        assertEquals(View.GONE, view(dialog, "yj_zhuanduan_dialog_close").getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        Button button = view(dialog, "yj_zhuanduan_dialog_negative_btn");
        button.performClick();
        ProgressBar bar = view(dialog, "yj_zhuanduan_dialog_progress");
        await("download", () -> bar.getProgress() == 100 && shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenmevel.core.myfileprovider", install.getData().getAuthority());
        assertEquals("安装", button.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void optionalUpdateHoldsInitUntilClosed() throws Exception {
        freshStart();
        server.packageConfig.getAsJsonObject("force_update").addProperty("status", 2);
        YLAPI.getInstance().initSDK(Robolectric.buildActivity(Activity.class).setup().get(), GAME);
        YJZhuanduanDialog dialog = awaitDialog(YJZhuanduanDialog.class);
        assertTrue(received.isEmpty());
        view(dialog, "yj_zhuanduan_dialog_close").performClick();
        awaitReceived("init 0");
        assertFalse(dialog.isShowing());
    }
}
