/*
 * Checks that every lifecycle call made on YLAPI reaches the ad plugin named in XJ_AD, in call
 * order, with onActivityResult's request and result codes. The test waits until the plugin is
 * present, clears its event list, then makes ten calls and compares the full list.
 */
package com.plugin.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.SdkTestSupport;
import com.fenmevel.core.YLAPI;
import com.stub.ad.ADPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XJSDKTest {

    @Test
    public void lifecycleCallsReachTheLoadedPlugin() throws Exception {
        SdkTestSupport.freshStart();
        SdkTestSupport.setMetaData("XJ_AD", "com.stub.ad.ADPlugin");
        Activity activity = SdkTestSupport.initGame();
        YLAPI api = YLAPI.getInstance();
        // the plugin is loaded on a worker thread after init
        SdkTestSupport.await("ad plugin", () -> {
            // onStart is called again on every poll, because calls made before the plugin is
            // loaded are not seen; the first one that shows up marks the plugin ready.
            api.onStart(activity);
            return ADPlugin.EVENTS.contains("onStart");
        });
        // Polling may have left several onStart entries; clearing them leaves only the calls below
        // to compare.
        ADPlugin.EVENTS.clear();

        api.onCreate(activity);
        api.onRestart(activity);
        api.onResume(activity);
        api.onPause(activity);
        api.onStop(activity);
        api.onDestroy(activity);
        api.onActivityResult(activity, 7, Activity.RESULT_OK, null);
        api.onConfigurationChanged(activity, new Configuration());
        api.onNewIntent(activity, null);
        api.onSaveInstanceState(activity, new Bundle());
        // Activity.RESULT_OK is -1, hence "onActivityResult:7:-1".
        assertEquals(List.of("onCreate", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onActivityResult:7:-1", "onConfigurationChanged", "onNewIntent", "onSaveInstanceState"), ADPlugin.EVENTS);
    }
}
