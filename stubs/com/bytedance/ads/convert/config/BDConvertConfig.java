/*
 * Stand-in for the ByteDance conversion SDK configuration
 * (com.bytedance.ads.convert.config.BDConvertConfig). Only the setters ToutiaoChannle calls; the
 * values show up in the recorded init event.
 */
package com.bytedance.ads.convert.config;

public class BDConvertConfig {

    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    private boolean playSessionEnable;
    private boolean enableOAID;

    public void setAutoSendLaunchEvent(boolean autoSendLaunchEvent) {
        this.autoSendLaunchEvent = autoSendLaunchEvent;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setPlaySessionEnable(boolean playSessionEnable) {
        this.playSessionEnable = playSessionEnable;
    }

    public void setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
    }

    @Override
    public String toString() {
        return "autoSendLaunchEvent=" + autoSendLaunchEvent + ",enableLog=" + enableLog
                + ",playSessionEnable=" + playSessionEnable + ",enableOAID=" + enableOAID;
    }
}
