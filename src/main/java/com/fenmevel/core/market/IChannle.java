/*
 * Contract for reporting to a channel. The init overloads set up the channel with an Activity plus
 * optional media or a report type, the pause and resume hooks follow the Activity, and the pay
 * overloads report purchases with different amounts of detail. getChannleId supplies the id that
 * GravityEngineUtils attaches to each report it sends.
 */
package com.fenmevel.core.market;

import android.app.Activity;

import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;

/**
 * 渠道（媒体）上报接口，由 ChannleFactory 按 CHANNLE_TYPE 创建实现。
 */
public interface IChannle {

    String getChannleId();

    void init(Activity activity);

    void init(Activity activity, BaseMedia media);

    void init(Activity activity, String reportType);

    void onLogout();

    void onPause(Activity activity);

    void onResume(Activity activity);

    /**
     * 订单支付成功后的上报，由 GravityEngineUtils.payEvent 调用。
     */
    void pay(PayResultBean payResultBean);

    void pay(String orderInfo, float money);

    void pay(String orderInfo, float money, String productName);

    void pay(String orderInfo, float money, String productName, int type, long serverTime);

    void registSuccess();

    void setUserUniqueID(String uniqueidInfo);

    void submitExtraData(Activity activity, String... values);
}
