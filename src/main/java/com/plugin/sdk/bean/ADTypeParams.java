/*
 * Mutable holder for ad identifiers handed to MWADs.init: an app id, app key and reward-video id,
 * plus a second app id and reward-video id under the csj prefix. Each field stays null until its
 * setter is called, and no value is checked.
 */
package com.plugin.sdk.bean;

public class ADTypeParams {


    private String appId;
    private String appKey;
    private String rewardVideoId;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCsjAppId() {
        return csjAppId;
    }

    public String getCsjRewardVideoId() {
        return csjRewardVideoId;
    }

    /**
     * These fields are declared after the getters that read them, which makes no difference in
     * Java.
     */
    private String csjAppId;
    private String csjRewardVideoId;

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    public void setCsjAppId(String csjAppId) {
        this.csjAppId = csjAppId;
    }

    public void setCsjRewardVideoId(String csjRewardVideoId) {
        this.csjRewardVideoId = csjRewardVideoId;
    }
}
