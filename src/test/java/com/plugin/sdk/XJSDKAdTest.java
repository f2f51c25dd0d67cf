/*
 * Checks reward-video calls made through YLAPI, with and without an ad plugin named by the XJ_AD
 * meta-data. The callback appends one word per event to got, so each test compares the whole
 * ordered sequence. ADPlugin.EVENTS is static and is cleared in setUp so that entries from an
 * earlier test cannot satisfy the wait.
 */
package com.plugin.sdk;

import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.fenmevel.core.YLAPI;
import com.plugin.sdk.callback.ADCallback;
import com.stub.ad.ADPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XJSDKAdTest {
    private final List<String> got = new ArrayList<>();
    private final ADCallback ad = new ADCallback() {
        @Override public void onVideoLoaded() { got.add("loaded"); }
        @Override public void onAdShow() { got.add("show"); }
        @Override public void onAdVideoBarClick() { got.add("click"); }
        @Override public void onVideoComplete() { got.add("complete"); }
        @Override public void onSkippedVideo() { got.add("skipped"); }
        @Override public void onRewardArrived() { got.add("reward"); }
        @Override public void onAdClose() { got.add("close"); }
        @Override public void onError(String msg) { got.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        freshStart();
        ADPlugin.EVENTS.clear();
    }

    @Test
    public void pluginGetsPackageAdIdsThenLoadsAndShowsRewardVideo() {
        setMetaData("XJ_AD", "com.stub.ad.ADPlugin");
        initGame();
        // The plugin's init entry must carry both ad IDs from the package config; the test waits
        // for it before loading.
        await("ad plugin init", () -> ADPlugin.EVENTS.contains("init:ylh_stub:csj_stub"));

        YLAPI.getInstance().loadAdWithType(new ADParams(), ad, null);
        YLAPI.getInstance().showRewardVideoAd(null, new ADParams(), ad, null);

        // No wait is needed here: the stub plugin has answered load and show by the time
        // showRewardVideoAd returns.
        assertEquals(List.of("loaded", "show", "complete", "reward", "close"), got);
    }

    @Test
    public void withoutPluginLoadAndShowAnswerError() {
        initGame();
        YLAPI.getInstance().loadAdWithType(new ADParams(), ad, null);
        YLAPI.getInstance().showRewardVideoAd(null, new ADParams(), ad, null);

        // Without XJ_AD each call answers with a single error and nothing else.
        assertEquals(List.of("error", "error"), got);
    }
}
