/*
 * Drives the SDK's pay flow end to end against a StubServer. Each test initialises the game, logs
 * in a "payer" account, calls YLAPI.pay and reads what the game callback recorded in received. On
 * the official path a pay page fragment polls the order on its own Timer, and the helpers
 * synchronise with that timer and with OkHttp's dispatcher before asserting. An order the server
 * marks paid is reported to the game as "pay -153" exactly once, either by a page poll or by the
 * check at the next login. With a channel set in the manifest meta-data, the channel receives the
 * order and the game gets "pay -150" at once.
 */
package com.fenmevel.core;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenmevel.core.fragment.YLPayDialogFragment;
import com.fenmevel.core.network.callback.LoginCallback;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.plugins.XJChannels;
import com.stub.channel.ChannelSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The activity from initGame; each test sets it before pay, login or page use it.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Stops the previous server and clears the SDK singletons and records, so every order
        // number and saved order below belongs to this test.
        freshStart();
    }

    /**
     * Reads a private field by reflection; owner is null for a static field.
     */
    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The player's next tap is a new one, not a double tap. */
    private static void newTap() throws Exception {
        Field f = Utils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // lastClickTime is static, hence the null owner; pay() and the channel test call this
        // before each YLAPI call so back-to-back calls in one test are all handled.
        f.set(null, 0L);
    }

    /** YLAPI.pay for 6 yuan. */
    private void pay() throws Exception {
        newTap();
        YLPayParams p = new YLPayParams();
        // The price is in fen, so 600 is 6 yuan; the same 600 reaches the channel's pay event in
        // the channel test.
        p.setPrice(600);
        p.setProductId("gem60");
        p.setProductName("60 gems");
        // The game's own order ID, separate from the server's order number read later from
        // server.orderNumbers().
        p.setOrderID("cp-1");
        YLAPI.getInstance().pay(game, p);
    }

    private void login(boolean register) {
        // Cleared so the wait ends on this call's token, which GAME's onLoginResult sets, and not
        // on an earlier one; code 0 is a successful login.
        lastToken = null;
        if (register) {
            // Creates "payer" on this test's fresh server; login(false) works only after a
            // login(true) in the same test.
            SDKConnectorImpl.getInstance().registerByAccount(game, "payer", "pw123456", new LoginCallback<>());
        } else {
            SDKConnectorImpl.getInstance().login(game, "payer", "pw123456", new LoginCallback<>());
        }
        await("login", () -> lastToken != null && lastToken.getCode() == 0);
    }

    private DialogFragment page() {
        // Null until pay() has added the page fragment under this tag.
        return (DialogFragment) game.getFragmentManager().findFragmentByTag("YLPayDialogFragment");
    }

    /** The shown pay page, once its first (immediate) poll has been answered. */
    private ViewGroup payPage() throws Exception {
        // page() is queried again on each pass, and the fragment, its dialog and its showing state
        // are checked in that order so no step dereferences null.
        await("pay page", () -> page() != null && page().getDialog() != null && page().getDialog().isShowing());
        CountDownLatch polled = new CountDownLatch(1); // runs on the page's timer after its first poll
        ((Timer) field(YLPayDialogFragment.class, "timer", page())).schedule(new TimerTask() {
            public void run() { polled.countDown(); }
        }, 0);
        // java.util.Timer runs its tasks one at a time on one thread, so this zero-delay task
        // completes only after the poll queued before it has run.
        await("first poll", () -> polled.getCount() == 0);
        // The poll's HTTP reply may still be in flight when the timer task ends; settle waits for
        // it and runs its handler.
        settle();
        // The content frame's first child is the page layout; its child 1 is the WebView the first
        // test checks.
        return (ViewGroup) ((ViewGroup) page().getDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps child 1 of the layout's first child and waits until the game's latest callback is "pay
     * -152".
     */
    private void closePage(ViewGroup page) {
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        await("page closed", () -> received.get(received.size() - 1).equals("pay -152"));
    }

    /** Runs the main looper until every SDK request has been answered and handled. */
    private void settle() throws Exception {
        // Reaches the connector's private OkHttpClient so its dispatcher can show when requests
        // are still running.
        Dispatcher d = ((OkHttpClient) field(SDKConnectorImpl.class, "client", SDKConnectorImpl.getInstance())).dispatcher();
        await("answers", () -> d.runningCallsCount() == 0);
        // await idles the main looper before testing its condition, so an always-true condition
        // gives exactly one idle pass, which runs the reply handlers posted to it.
        await("handled", () -> true);
    }

    @Test
    public void officialPayShowsOrderPageAndReportsPaidOrderOnce() throws Exception {
        game = initGame();
        pay(); // before login: nothing at all (no progress, no toast)
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        login(true);
        pay();
        ViewGroup page = payPage();
        // The server is new for this test, so its first order number is the one this pay()
        // created.
        String no = server.orderNumbers().get(0);
        assertTrue(shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl().endsWith("order=" + no));
        // The order is saved on the device, which is what the second test relies on after the page
        // is closed.
        assertEquals(List.of(no), YLSharePreferences.getPayOrder(game));
        assertFalse(received.toString(), received.contains("pay -153")); // first poll: unpaid

        server.markPaid(no);
        Timer timer = new Timer();
        new PayTimerTask(timer, no).run(); // the poll the page's timer runs 10 s later
        settle();
        new PayTimerTask(null, no).run(); // a later poll reports nothing more
        settle();
        // Counting rather than contains is what shows the second poll added nothing.
        assertEquals(1, Collections.frequency(received, "pay -153"));
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this shows
        // the paid poll cancelled the timer it was handed.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() { }
        }, 0)); // its timer was stopped
        // The paid order is removed from the saved list.
        assertTrue(YLSharePreferences.getPayOrder(game).isEmpty());
        for (String type : new String[] {"official", "yinli"}) { // the channel's and the gravity event's purchase reports
            // Each report is matched as JSON text: its type value starts with the given name and
            // the order number appears anywhere in it.
            await(type, () -> server.reports.stream().anyMatch(r -> r.toString().contains("\"type\":\"" + type) && r.toString().contains(no)));
        }
        closePage(page);
    }

    @Test
    public void savedOrderPaidAfterPageClosedIsReportedAtNextLogin() throws Exception {
        game = initGame();
        login(true);
        pay();
        closePage(payPage());
        String no = server.orderNumbers().get(0);
        server.markPaid(no);
        // Logging the same account in again checks the saved order, reports it as paid and drops
        // it from the list.
        login(false);
        awaitReceived("pay -153");
        assertTrue(YLSharePreferences.getPayOrder(game).isEmpty());
    }

    @Test
    public void channelPayAnswersUnpaidAndNextLoginVerifiesPaidOrder() throws Exception {
        // Set before initGame so the channel setting is in place when the SDK initialises;
        // ChannelSDK records the calls it gets in EVENTS.
        setMetaData(XJChannels.XJ_CHANNEL, ChannelSDK.class.getName());
        game = initGame();
        newTap();
        YLAPI.getInstance().login(game);
        await("channel login", () -> lastToken != null && lastToken.getCode() == 0);
        pay();
        // The channel path reports -150 while the order is still unpaid.
        awaitReceived("pay -150");
        String no = server.orderNumbers().get(0);
        // The channel got the server's order number, the price in fen and the product name,
        // colon-separated.
        assertTrue(ChannelSDK.EVENTS.contains("pay:" + no + ":600:60 gems"));

        server.markPaid(no); // the channel hands the unpaid order back for verification at the next login
        newTap();
        YLAPI.getInstance().login(game);
        awaitReceived("pay -153");
        // Only one -153, from the check at this login.
        assertEquals(1, Collections.frequency(received, "pay -153"));
    }
}
