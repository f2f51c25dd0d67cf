/*
 * Tests the update dialog that activation can order, using YJDownloadApk and the stub server.
 * forcedUpdate clears the process-wide state a previous test leaves behind: the downloader
 * singleton's status and flag, and FileProvider's static root cache. It then sets force_update
 * status 1 and initialises the SDK. The download tests press the dialog's negative button and wait
 * for the install intent. The optional-update test uses status 2 and checks that init is reported
 * only after the close button is pressed.
 */
package com.fenmevel.core.utils;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.dialog.YJZhuanduanDialog;
import com.sdkstub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YJVersionUpdateServiceTest {

    /** A fresh start whose activation orders a forced update; returns the update dialog. */
    private static YJZhuanduanDialog forcedUpdate() throws Exception {
        freshStart();
        // DOWN_START with download false puts the singleton back into the state a new process
        // starts in; otherwise a finished earlier test would leave it marked done.
        YJDownloadApk.getInstance().setCurrentStatus(YJDownloadApk.DOWN_START); // as in a fresh process
        YJDownloadApk.getInstance().setDownload(false);
        // androidx FileProvider keeps a static map of path roots per authority; clearing it makes
        // the roots be rebuilt for this test's application files.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // the previous test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server.packageConfig.getAsJsonObject("force_update").addProperty("status", 1);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YLAPI.getInstance().initSDK(game, GAME);
        return awaitDialog(YJZhuanduanDialog.class);
    }

    @Test
    public void forcedUpdateDownloadsAndInstallsAndInitGoesOn() throws Exception {
        YJZhuanduanDialog dialog = forcedUpdate();
        // With a forced update the init result still reaches the game while the dialog stays open.
        awaitReceived("init 0");
        // Forced means no close button and no cancelling.
        assertEquals(View.GONE, view(dialog, "yj_zhuanduan_dialog_close").getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        Button button = view(dialog, "yj_zhuanduan_dialog_negative_btn");
        button.performClick();
        ProgressBar bar = view(dialog, "yj_zhuanduan_dialog_progress");
        // Waits until the bar reaches 100 and an activity has been started; peek leaves the intent
        // for the next line to take.
        await("download", () -> bar.getProgress() == 100 && shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI comes from the SDK's own file provider authority.
        assertEquals("com.fenmevel.core.myfileprovider", install.getData().getAuthority());
        // The button now reads install, and the dialog stays up so a forced update cannot be
        // dismissed.
        assertEquals("安装", button.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void partialFileIsRewrittenWhenServerSendsWholeFileWithoutLength() throws Exception {
        YJZhuanduanDialog dialog = forcedUpdate();
        // Makes the stub send the whole file with no length, even to a resumed request.
        server.plainDownloads = true;
        // downFile is private; it is read by reflection to get the file the download writes into.
        Field downFile = YJDownloadApk.class.getDeclaredField("downFile");
        downFile.setAccessible(true);
        File apk = (File) downFile.get(YJDownloadApk.getInstance());
        // If the 1000 bytes were kept and the answer appended, the file would end at UPDATE_SIZE +
        // 1000; the exact-size check below proves the file was rewritten.
        Files.write(apk.toPath(), new byte[1000]); // left by an earlier, paused download
        view(dialog, "yj_zhuanduan_dialog_negative_btn").performClick();
        await("install", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(StubServer.UPDATE_SIZE, apk.length());
    }

    @Test
    public void optionalUpdateHoldsInitUntilClosed() throws Exception {
        freshStart();
        server.packageConfig.getAsJsonObject("force_update").addProperty("status", 2);
        YLAPI.getInstance().initSDK(Robolectric.buildActivity(Activity.class).setup().get(), GAME);
        YJZhuanduanDialog dialog = awaitDialog(YJZhuanduanDialog.class);
        // Under an optional update the game hears nothing while the dialog is open.
        assertTrue(received.isEmpty());
        view(dialog, "yj_zhuanduan_dialog_close").performClick();
        awaitReceived("init 0");
        assertFalse(dialog.isShowing());
    }
}
