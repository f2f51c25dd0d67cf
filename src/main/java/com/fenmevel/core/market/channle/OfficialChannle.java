/*
 * Default channel that keeps the "official" type from BaseChannle and derives its id from
 * XJChannels. Its init(Activity) and registSuccess overrides are empty, and init(Activity,
 * BaseMedia) calls the base version, which dispatches back to the empty init(Activity), so no init
 * or registration report is sent. Payment and permission reports still run BaseChannle's code,
 * tagged with this class's id.
 */
package com.fenmevel.core.market.channle;

import android.app.Activity;

import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.plugins.XJChannels;

public class OfficialChannle extends BaseChannle {

    private final static String PROMOTION_ID = "promotion_id";


    @Override
    public String getChannleId() {
        String promotion_id;
        // The id is recomputed and logged on every report: the promotion_id property when
        // isXingJiaSDK() is true, otherwise the channel id held by XJChannels.
        if (XJChannels.getInstance().isXingJiaSDK()) {
            promotion_id = Utils.getProperty(PROMOTION_ID);
        } else {
            promotion_id = XJChannels.getInstance().getCHANNEL_ID();
        }
        LogUtil.d("promotion_id:" + promotion_id);
        return promotion_id;
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void init(Activity activity, BaseMedia media) {
        super.init(activity, media);
    }

    @Override
    public void init(Activity activity, String reportType) {

    }

    @Override
    public void onLogout() {

    }


    @Override
    public void pay(String orderInfo, float money) {

    }

    @Override
    public void pay(String orderInfo, float money, String productName) {

    }

    @Override
    public void pay(String orderInfo, float money, String productName, int type, long serverTime) {

    }

    @Override
    public void registSuccess() {

    }

    @Override
    public void setUserUniqueID(String uniqueidInfo) {

    }

    @Override
    public void submitExtraData(Activity activity, String... values) {

    }


}
