/*
 * Default reporting channel. On construction it loads a CommonConnector by reflection. It then
 * turns lifecycle events (init, permission results, registration, payment) into JSON payloads and
 * passes them to connector.reportedData, together with getChannelType() and getChannleId().
 * Subclasses override those two getters, so the same report paths tag data with their own type and
 * id, and they fill in the empty callbacks with channel work. Every reporting method returns
 * quietly when the connector could not be created.
 */
package com.fenmevel.core.market;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenmevel.core.base.CommonConnector;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.utils.Utils;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChannle implements IChannle {

    /**
     * Media settings for the channel; this class never reads it, and ToutiaoChannle sets it in
     * init(Activity, BaseMedia).
     */
    public BaseMedia mBaseMedia;
    public String channelType;
    /**
     * appid goes into every JSON payload but stays null unless a subclass fills it; org.json's put
     * with a null value removes the key, so such payloads carry no appid.
     */
    public String appid, appkey;
    /**
     * Starts true; subclasses clear it when their own SDK reporting must stay off.
     */
    public boolean isSDKReport = true;

    public CommonConnector connector;

    /**
     * Finds the connector class by name and calls its no-argument constructor, which setAccessible
     * permits even if it is private. Any failure, including a class that is not a CommonConnector,
     * is printed and leaves connector null.
     */
    public BaseChannle() {
        try {
            Class<?> classType = Class.forName("com.fenmevel.core.SDKConnectorImpl");
            Constructor<?> defCon = classType.getDeclaredConstructor();
            defCon.setAccessible(true);
            connector = (CommonConnector) defCon.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String getChannelType() {

        return "official";
    }

    @Override
    public String getChannleId() {

        return "official";
    }

    @Override
    public void init(Activity activity) {
        if (connector == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            // PrivacyStatus is fixed to true on this path; only onRequestPermissionsResult can
            // report false.
            jsonObject.put("PrivacyStatus", true);
            jsonObject.put("init", true);
            connector.reportedData(getChannelType(), jsonObject.toString(), getChannleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void init(Activity activity, BaseMedia media) {
        // The media argument is dropped, and the call dispatches to whatever init(Activity) the
        // runtime class provides.
        init(activity);
    }

    @Override
    public void init(Activity activity, String reportType) {
        if (connector == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("PrivacyStatus", true);
            jsonObject.put("init", true);
            connector.reportedData(getChannelType(), jsonObject.toString(), getChannleId());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void initApplication(Context context) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onPause(Activity activity) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (connector == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Only request code 1024 sets PrivacyStatus, and each grant result overwrites the
            // previous one, so the last entry wins: results {GRANTED, DENIED} report false. Other
            // codes, or an empty results array, send the payload without that key.
            if (requestCode == 1024) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        jsonObject.put("PrivacyStatus", true);
                    } else {
                        jsonObject.put("PrivacyStatus", false);
                    }
                }
            }

            // appid and init are added whatever the request code was, so every permission callback
            // produces a report.
            jsonObject.put("appid", appid);
            jsonObject.put("init", true);
            connector.reportedData(getChannelType(), jsonObject.toString(), getChannleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void pay(PayResultBean payResultBean) {
        if (connector != null) {
            // The payload is whatever Utils.toJson makes of the bean, not a hand-built JSONObject
            // as in the other reports.
            connector.reportedData(this.getChannelType(), Utils.toJson(payResultBean), this.getChannleId());
        }

    }

    @Override
    public void pay(String orderInfo, float money) {

    }

    @Override
    public void pay(String orderInfo, float money, String productName, int type, long serverTime) {

    }

    @Override
    public void pay(String orderInfo, float money, String productName) {

    }

    @Override
    public void registSuccess() {
        if (connector == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            // The registration payload carries regist instead of init and has no PrivacyStatus.
            jsonObject.put("regist", true);
            connector.reportedData(getChannelType(), jsonObject.toString(), getChannleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserUniqueID(String uniqueidInfo) {

    }

    @Override
    public void submitExtraData(Activity activity, String... values) {

    }

}
