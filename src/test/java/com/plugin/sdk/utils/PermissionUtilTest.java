/*
 * Checks PermissionUtil's READ_PHONE_STATE request, which goes through PermissionsActivity under a
 * key. ask builds that activity from the intent the game started, then answers its
 * single-permission request directly. A grant calls the passer's onPass and a denial its onFail,
 * and the activity finishes either way. After a denial, asking again under the same key opens no
 * activity and fails at once. The overload taking a request code asks nothing. Each test
 * initialises SharedPreferencesUtil before asking.
 */
package com.plugin.sdk.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.plugin.sdk.activity.PermissionsActivity;
import com.plugin.sdk.base.BaseMethodPasser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Records "pass" or "fail" in the order the passer is called.
     */
    private final List<String> got = new ArrayList<>();
    private final BaseMethodPasser passer = new BaseMethodPasser() {
        @Override public void onPass() { got.add("pass"); }
        @Override public void onFail() { got.add("fail"); }
    };

    /** Asks through PermissionsActivity and answers its request with the given result. */
    private PermissionsActivity ask(Activity game, String key, int result) {
        PermissionUtil.requestPermission(game, PHONE, key, passer);
        // The request starts PermissionsActivity from the game, and its intent says what the
        // screen asks for.
        Intent intent = shadowOf(game).getNextStartedActivity();
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE}, r.requestedPermissions);
        // Robolectric does not deliver a permission result by itself, so the result is handed to
        // the screen directly.
        screen.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
        return screen;
    }

    @Test
    public void permissionsActivityReportsGrantAsPass() {
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A grant finishes the screen and reaches the passer as pass.
        assertTrue(ask(game, "InitEquipment", PERMISSION_GRANTED).isFinishing());
        assertEquals(List.of("pass"), got);
    }

    @Test
    public void denialFailsAndStopsFurtherAsking() {
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ask(game, "InitEquipment", PERMISSION_DENIED).isFinishing());
        assertEquals(List.of("fail"), got);

        // Drops the intent left by the first ask, so a null below means no new screen was started.
        shadowOf(game).clearNextStartedActivities();
        PermissionUtil.requestPermission(game, PHONE, "InitEquipment", passer);
        // The same key after a denial fails at once, without a screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("fail", "fail"), got);
        // The request-code overload makes no system request on the game either; the first ask's
        // request was made by the screen, not the game.
        PermissionUtil.requestPermission(game, PHONE, 5);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }
}
