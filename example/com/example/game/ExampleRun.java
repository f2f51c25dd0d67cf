/*
 * Drives the example game end to end inside Robolectric. It starts StubServer, launches
 * GameActivity and waits until the game has logged onInitResult 0. It then clicks agree on the
 * first dialog, calls login and waits for a second dialog to show. waitFor pumps the main looper,
 * because work posted to the main looper, such as the connector's callbacks, only runs when the
 * test idles it. GameActivity.received is the shared record that both the waits and the printed
 * output read.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.fenmevel.core.YLGameApplication;
import com.sdkstub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the example game under Robolectric against the server stand-in and
 * prints what the game received. The game starts, the privacy agreement shows on first start, init
 * reports onInitResult(0), and login opens the first login screen the package config asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YLGameApplication.class)
public class ExampleRun {

    @Test
    public void playTheGame() throws Exception {
        StubServer server = new StubServer().start();
        try {
            // setup() takes the activity through create, start and resume, so initSDK and the
            // forwarded lifecycle calls have already run when it returns.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitFor(() -> GameActivity.received.contains("onInitResult 0"));
            // Read only after init has reported, when the latest dialog is expected to be the
            // first-start agreement.
            Dialog agreement = ShadowDialog.getLatestDialog();
            System.out.println("[host] first start shows " + name(agreement));
            Button agree = agreement.findViewById(game.getResources().getIdentifier("yj_agreement_agree", "id", game.getPackageName()));
            agree.performClick();
            System.out.println("[host] agreement given: " + !agreement.isShowing());

            game.login();
            // Comparing against agreement makes the wait pass only on a different dialog, not on
            // the agreement that was just closed.
            waitFor(() -> ShadowDialog.getLatestDialog() != agreement && ShadowDialog.getLatestDialog().isShowing());
            System.out.println("[host] login opens " + name(ShadowDialog.getLatestDialog())
                    + " (fst_reg_type " + server.packageConfig.get("fst_reg_type").getAsString() + ")");
            System.out.println("[host] the game received: " + GameActivity.received);
        } finally {
            // In finally so the server stops even when a waitFor throws its AssertionError.
            server.stop();
        }
    }

    private static String name(Dialog dialog) {
        Class<?> type = dialog.getClass();
        // An anonymous dialog subclass has no simple name of its own, so the name of its
        // superclass is printed instead.
        return type.isAnonymousClass() ? type.getSuperclass().getSimpleName() : type.getSimpleName();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of idling the main looper and sleeping 10 ms, so it waits at
        // least about ten seconds before giving up, and stops early once the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the game did not get there; it received " + GameActivity.received);
        }
    }
}
