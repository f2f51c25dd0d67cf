/*
 * Checks YLAPI's permission flow on a plain Robolectric activity. request asks the system for
 * exactly one permission and returns the recorded request. Each test then answers it by calling
 * onRequestPermissionsResult as the game would forward it. The game's callback, granted::add, gets
 * request code 7 right away on a grant, and on a denial only after the settings tip's negative
 * button is pressed. hasPermission follows the application's grant state, which the shadow
 * application controls.
 */
package com.fenmevel.core.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenmevel.core.YLAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Holds the codes handed to the game's callback; each test expects 7 at most once.
     */
    private final List<Integer> granted = new ArrayList<>();

    /**
     * Starts with freshStart so SDK state is reset before asking; the array check makes sure no
     * other permission was bundled into the request.
     */
    private ShadowActivity.PermissionsRequest request(Activity game, String permission) throws Exception {
        freshStart();
        YLAPI.getInstance().requestPermission(game, 7, granted::add, permission);
        ShadowActivity.PermissionsRequest r = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, r.requestedPermissions);
        return r;
    }

    @Test
    public void grantedRequestAnswersTheGameWithItsCode() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.PermissionsRequest r = request(game, CAMERA);
        // The system request alone does not grant anything.
        assertFalse(YLAPI.getInstance().hasPermission(CAMERA));

        // Granted on the shadow application before the result is reported, so hasPermission is
        // true afterwards.
        shadowOf(app()).grantPermissions(CAMERA);
        YLAPI.getInstance().onRequestPermissionsResult(game, r.requestCode, r.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(List.of(7), granted);
        assertTrue(YLAPI.getInstance().hasPermission(CAMERA));
    }

    @Test
    public void deniedRequestShowsSettingsTipWhoseCancelLetsTheGameGoOn() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.PermissionsRequest r = request(game, CAMERA);
        YLAPI.getInstance().onRequestPermissionsResult(game, r.requestCode, r.requestedPermissions, new int[]{PERMISSION_DENIED});
        // Runs the main-looper work posted by the denial, such as showing the tip dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // A denial by itself does not call the game back.
        assertTrue(granted.isEmpty());

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        // The negative button still passes code 7 to the game so it can go on, while the
        // permission stays denied.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), granted);
        assertFalse(YLAPI.getInstance().hasPermission(CAMERA));
    }

    @Test
    public void permissionWithoutGroupLabelIsAskedForAndNamedInTheTip() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // For this permission the tip's message is expected to contain the full permission string.
        String notify = Manifest.permission.POST_NOTIFICATIONS;
        ShadowActivity.PermissionsRequest r = request(game, notify);
        YLAPI.getInstance().onRequestPermissionsResult(game, r.requestCode, r.requestedPermissions, new int[]{PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().contains(notify));
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // only one tip is shown at a time
        shadowOf(Looper.getMainLooper()).idle();
    }
}
