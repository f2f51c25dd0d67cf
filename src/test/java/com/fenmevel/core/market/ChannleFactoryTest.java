/*
 * Tests how `ChannleFactory` picks a channel from `CHANNLE_TYPE` metadata, `OfficialChannle`'s id,
 * and `ToutiaoChannle`'s reports. The reports go both to `BDConvert.EVENTS` and to the stub
 * server's `reports` list under type "jrtt". Each test starts fresh and clears `EVENTS`, so event
 * indexes count only this test's events.
 */
package com.fenmevel.core.market;

import static com.fenmevel.core.SdkTestSupport.await;
import static com.fenmevel.core.SdkTestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ads.convert.BDConvert;
import com.fenmevel.core.SdkTestSupport;
import com.fenmevel.core.market.channle.OfficialChannle;
import com.fenmevel.core.market.channle.ToutiaoChannle;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.plugins.XJChannels;
import com.sdkstub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The market channels: the factory's pick, the official id, and the Toutiao reports. */
@RunWith(RobolectricTestRunner.class)
public class ChannleFactoryTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = SdkTestSupport.freshStart();
        BDConvert.EVENTS.clear();
    }

    private static IChannle channleFor(String type) throws Exception {
        // Each call starts fresh before setting the metadata, so every type is read by the factory
        // on its own setup.
        SdkTestSupport.freshStart();
        setMetaData("CHANNLE_TYPE", type);
        return ChannleFactory.getInstance().CreateChannle();
    }

    @Test
    public void factoryPicksTheTypeAndFallsBackToOfficial() throws Exception {
        assertTrue(channleFor("toutiao") instanceof ToutiaoChannle);
        // An unknown or empty type falls back to the official channel, and the exact class is
        // compared.
        assertEquals(OfficialChannle.class, channleFor("nosuch").getClass());
        assertEquals(OfficialChannle.class, channleFor("").getClass());
    }

    @Test
    public void officialIdIsThePromotionIdOrTheChannelId() {
        assertTrue(XJChannels.getInstance().isXingJiaSDK());
        // Without `XJ_CHANNEL` metadata the id is "1"; with it the id becomes "1001".
        assertEquals("1", new OfficialChannle().getChannleId());
        setMetaData("XJ_CHANNEL", "com.stub.channel.ChannelSDK");
        assertEquals("1001", new OfficialChannle().getChannleId());
    }

    private boolean reported(String data) {
        // The match is a substring of the report's data JSON text, so callers include the quoting.
        return server.reports.stream().anyMatch(r -> r.get("type").getAsString().equals("jrtt")
                && r.get("data").getAsString().contains(data));
    }

    @Test
    public void toutiaoReportsToTheConversionSdkAndTheServer() {
        setMetaData("CHANNLE_TYPE", "toutiao");
        SdkTestSupport.initGame();
        // Init is the first event the conversion SDK records.
        assertTrue(BDConvert.EVENTS.get(0), BDConvert.EVENTS.get(0).startsWith("init:"));
        await("init report", () -> reported("\"appid\":\"100001\",\"PrivacyStatus\":true,\"init\":true"));

        IChannle channle = ChannleFactory.getInstance().CreateChannle();
        channle.registSuccess();
        channle.pay(Utils.fromJson("{'sendReport':1,'reportMoney':648,'dtorid':'cp1'}", PayResultBean.class));
        // Events 1 and 2 are the register and purchase calls in call order; the server gets a
        // report for each as well.
        assertEquals(List.of("register:register:true", "purchase:productType:productName:productId:1:cp1:¥:true:6"),
                BDConvert.EVENTS.subList(1, 3));
        await("regist and pay reports", () -> reported("\"regist\":true") && reported("\"reportMoney\":648"));
    }

    /** Inits a new ToutiaoChannle activated daysAgo, with the media's report type and window. */
    private static ToutiaoChannle toutiao(long daysAgo, String media) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Activation is backdated by `daysAgo` days, for example 29 × 86,400,000 = 2,505,600,000
        // ms before now.
        YLSharePreferences.save(activity, "activation_time", System.currentTimeMillis() - daysAgo * DAY);
        ToutiaoChannle channle = new ToutiaoChannle();
        channle.init(activity, Utils.fromJson(media, BaseMedia.class));
        return channle;
    }

    @Test
    public void toutiaoReportsOnlyInsideItsWindow() {
        // Without `report_out_day` the window is 30 days, so 29 days is inside and 31 is outside.
        // With `report_out_day` 3, 2 days is inside and 4 is outside.
        assertTrue(toutiao(29, "{'reporttype':'sdk'}").isSDKReport); // no report_out_day: 30 days
        assertTrue(toutiao(2, "{'reporttype':'sdk','report_out_day':3}").isSDKReport);
        // The two in-window inits leave two events.
        assertEquals(2, BDConvert.EVENTS.size());

        BDConvert.EVENTS.clear();
        ToutiaoChannle expired = toutiao(31, "{'reporttype':'sdk'}");
        assertFalse(expired.isSDKReport);
        assertFalse(toutiao(4, "{'reporttype':'sdk','report_out_day':3}").isSDKReport);
        // The "api" report type never turns on SDK reporting, even at day 0.
        assertFalse(toutiao(0, "{'reporttype':'api'}").isSDKReport);
        // An expired channel records nothing, even when a report is triggered.
        expired.registSuccess();
        assertEquals(List.of(), BDConvert.EVENTS);
    }
}
