/*
 * Runs the SDK in channel mode and checks each YLAPI call on two sides: the game side in received
 * and the channel side in ChannelSDK.EVENTS. EVENTS is static and shared, and it is cleared before
 * each init. Init starts the channel before the activation result is reported. Login, logout,
 * switch account, exit and role data then each leave their own channel event. login() clears
 * received and the click timer, so a test can call it several times and get back the single login
 * result.
 */
package com.plugin.sdk.plugins;

import static com.fenmevel.core.SdkTestSupport.await;
import static com.fenmevel.core.SdkTestSupport.awaitReceived;
import static com.fenmevel.core.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenmevel.core.SdkTestSupport;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.utils.PhoneParameterUtils;
import com.stub.channel.ChannelSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Channel mode: the game drives YLAPI with XJ_CHANNEL naming the channel SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XJChannelsTest {

    /**
     * An alias of the static list, so clearing it here clears ChannelSDK.EVENTS itself.
     */
    private final List<String> events = ChannelSDK.EVENTS;
    private Activity activity;

    @Before
    public void startChannelGame() throws Exception {
        SdkTestSupport.freshStart();
        events.clear();
        SdkTestSupport.setMetaData("XJ_CHANNEL", "com.stub.channel.ChannelSDK");
        activity = SdkTestSupport.initGame();
    }

    /** Logs in through YLAPI; the fast-click window of an earlier login is cleared first. */
    private String login() throws Exception {
        // Utils.lastClickTime is private and static; setting it to 0 by reflection puts the
        // previous click far in the past.
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        received.clear();
        YLAPI.getInstance().login(activity);
        await("login", () -> !received.isEmpty());
        // The message shows the actual entry if it is not a successful login.
        assertTrue(received.get(0), received.get(0).startsWith("login 0 "));
        return received.get(0);
    }

    private String lastEvent() {
        // Most recent channel event; throws if the list is empty.
        return events.get(events.size() - 1);
    }

    @Test
    public void initStartsTheChannelThenActivates() {
        // In channel mode isXingJiaSDK reports false.
        assertFalse(XJChannels.getInstance().isXingJiaSDK());
        assertEquals(List.of("init"), events);
        assertEquals(List.of("init 0"), received);
        assertEquals(1001, YLAPI.getInstance().getGameId());
        assertEquals(activity.getPackageName(), PhoneParameterUtils.getInstance().getPackageName());
    }

    @Test
    public void loginSignsInWithTheChannelThenTheServer() throws Exception {
        String first = login();
        assertTrue(YLAPI.getInstance().isLogged());
        assertEquals(ChannelSDK.CHANNEL_ID, YLManager.getInstance().getChannelId());
        // The channel is told the login result code 0, with an empty trailing field.
        assertEquals("reportLoginResult:0:", lastEvent());
        // the same channel user is the same server user next time
        assertEquals(first, login());
    }

    @Test
    public void logoutAndSwitchAccountGoThroughTheChannel() throws Exception {
        login();
        YLAPI.getInstance().logout(activity);
        awaitReceived("logout 0");
        assertEquals("logout", lastEvent());
        assertFalse(YLAPI.getInstance().isLogged());

        login();
        // Cleared so that the earlier "logout 0" cannot satisfy the wait below.
        received.clear();
        // Switching account also leaves the game logged out and is reported as a logout.
        YLAPI.getInstance().switchAccount(activity);
        awaitReceived("logout 0");
        assertEquals("switchAccount", lastEvent());
        assertFalse(YLAPI.getInstance().isLogged());
    }

    @Test
    public void exitGoesToTheChannelAndTheGame() {
        YLAPI.getInstance().exit(activity);
        awaitReceived("exit");
        assertEquals("exit", lastEvent());
    }

    @Test
    public void submitExtendDataReachesServerAndChannel() throws Exception {
        YLUserExtraData data = new YLUserExtraData();
        data.setDataType(YLUserExtraData.TYPE_ENTER_GAME);
        data.setRoleID("r1");
        YLAPI.getInstance().submitExtendData(activity, data);
        // Before login, the role data is dropped and the channel sees nothing beyond init.
        assertEquals(List.of("init"), events); // ignored before login

        login();
        YLAPI.getInstance().submitExtendData(activity, data);
        // Once logged in, the stub server records exactly one role, and the channel event carries
        // the data type and role ID.
        await("role data", () -> SdkTestSupport.server.roles.size() == 1);
        assertTrue(lastEvent(), lastEvent().startsWith("submitRoleData:3:r1:"));
    }
}
