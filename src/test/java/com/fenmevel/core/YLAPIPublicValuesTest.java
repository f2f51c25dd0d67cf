/*
 * Checks values YLAPI gives the game after initialisation: the game ID and agreement URL taken
 * from the server's package config, and the log switch. setUp puts gameid 4321 on a fresh server
 * before initGame, so the value has to come through activation.
 */
package com.fenmevel.core;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmevel.core.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class YLAPIPublicValuesTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
        server.packageConfig.addProperty("gameid", 4321);
        initGame();
    }

    @Test
    public void gameIdComesFromPackageConfig() {
        assertEquals(4321, YLAPI.getInstance().getGameId());
    }

    @Test
    public void agreementUrlIsProtocolUrl() {
        // The agreement URL is the package config's "protocol" entry.
        assertEquals(server.packageConfig.get("protocol").getAsString(), YLAPI.getInstance().getAgreementUrl());
    }

    @Test
    public void setLogDebugSwitchesBothLogs() {
        YLAPI.getInstance().setLogDebug(true);
        assertTrue(com.plugin.sdk.utils.LogUtil.isOpenLog());
        // Logged while on; the "off" line must not appear under tag YLSDK, and other lines under
        // that tag are filtered out.
        LogUtil.d("on");
        YLAPI.getInstance().setLogDebug(false);
        assertFalse(com.plugin.sdk.utils.LogUtil.isOpenLog());
        LogUtil.d("off");

        assertEquals(List.of("on"), ShadowLog.getLogsForTag("YLSDK").stream()
                .map(l -> l.msg).filter(m -> m.equals("on") || m.equals("off")).collect(Collectors.toList()));
    }
}
