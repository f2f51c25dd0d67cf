/*
 * Checks the privacy agreement prompt YLGameApplication gives at game start: with the agreement
 * given, or with meta-data show_privacy "1", no dialog appears, and without agreement and with
 * show_privacy "0" YJFirstAgreementDialog is shown. Each start builds a plain Activity and idles
 * the main looper, and the tests compare ShadowDialog's shown-dialog count before and after. The
 * second test walks the dialog: a link opens the privacy page, declining then cancelling keeps the
 * agreement off, agreeing records it, and a later start shows nothing.
 */
package com.fenmevel.core;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevel.core.dialog.YJAgreementConfirmDialog;
import com.fenmevel.core.dialog.YJFirstAgreementDialog;
import com.fenmevel.core.utils.DeviceInfoCache;
import com.fenmevel.core.utils.YLSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YLGameApplicationTest {

    /**
     * Idles the main looper after setup so work posted at start has run before the test asserts.
     */
    private static Activity startGame() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Depth-first: returns the first WebView under v, or null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void startHooksPrivacyOnlyWithoutAgreementAndShowPrivacy0() throws Exception {
        freshStart();
        // The cast holds only when the test application is YLGameApplication; onCreate is called
        // directly to run its start handling again.
        YLGameApplication app = (YLGameApplication) app();
        startGame(); // agreement given: the hook of this start stays quiet
        // Every later start in this test must leave this count unchanged until show_privacy is
        // "0".
        int shown = ShadowDialog.getShownDialogs().size();

        app.onCreate();
        startGame();
        YLSharePreferences.setPrivacyAgreement(app, false);
        // show_privacy "1" keeps the dialog away even without agreement.
        setMetaData("show_privacy", "1");
        app.onCreate();
        startGame();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        setMetaData("show_privacy", "0");
        app.onCreate();
        startGame();
        awaitDialog(YJFirstAgreementDialog.class);
    }

    @Test
    public void firstStartAsksForAgreementWithLinksAndDecline() throws Exception {
        freshStart();
        YLSharePreferences.setPrivacyAgreement(app(), false);
        Activity game = startGame();
        YJFirstAgreementDialog dialog = awaitDialog(YJFirstAgreementDialog.class);
        // privacyUrl is filled in after the dialog shows, and the link below needs it.
        await("agreement urls", () -> dialog.privacyUrl != null);

        TextView content = view(dialog, "yj_agreement_content");
        Spanned text = (Spanned) content.getText();
        // Span 1 of the content text is the privacy link; it opens a fragment whose WebView should
        // load the package config's "privacy" URL.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(content);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment page = (android.app.DialogFragment) game.getFragmentManager()
                .findFragmentByTag("YLRegisterAgreementDialogFragment");
        assertEquals(server.packageConfig.get("privacy").getAsString(),
                shadowOf(webView(page.getDialog().getWindow().getDecorView())).getLastLoadedUrl());
        page.dismiss();

        view(dialog, "yj_agreement_not_agree").performClick();
        YJAgreementConfirmDialog confirm = awaitDialog(YJAgreementConfirmDialog.class);
        // Cancelling the confirm dialog returns to the first dialog without agreeing.
        view(confirm, "yj_agreement_not_cancel").performClick();
        assertFalse(YLSharePreferences.isPrivacyAgreement(app()));
        assertTrue(dialog.isShowing());

        String before = DeviceInfoCache.buildStatsSummary();
        view(dialog, "yj_agreement_agree").performClick();
        assertTrue(YLSharePreferences.isPrivacyAgreement(app()));
        assertFalse(dialog.isShowing());
        // Agreeing changes the first comma-separated field of DeviceInfoCache's stats summary.
        assertNotEquals(before.split(",")[0], DeviceInfoCache.buildStatsSummary().split(",")[0]);

        int shown = ShadowDialog.getShownDialogs().size();
        startGame();
        // With the agreement stored, a later start shows no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
