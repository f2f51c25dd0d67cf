/*
 * Builds, once per process, the channel object that later calls go through. It reads the
 * CHANNLE_TYPE metadata value, upper-cases its first letter and instantiates
 * com.fenmevel.core.market.channle.<Type>Channle by reflection, so "toutiao" yields ToutiaoChannle
 * and an empty value yields OfficialChannle. The channle field initializer runs before the
 * constructor body, so an OfficialChannle is already in place and stays there when the lookup or
 * construction fails.
 */
package com.fenmevel.core.market;

import android.text.TextUtils;

import com.fenmevel.core.market.channle.OfficialChannle;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

public class ChannleFactory {

    private String channelType = "";
    public static final String TOUTIAO = "toutiao";
    public static final String BAIDU = "baidu";
    public static final String GDT = "gdt";
    public static final String Official = "Official";

    private static ChannleFactory instance = null;

    private ChannleFactory() {
        try {
            channelType = Utils.getMeteData("CHANNLE_TYPE");
            if (!TextUtils.isEmpty(channelType)) {
                channelType = channelType.substring(0, 1).toUpperCase() + channelType.substring(1);
            } else {
                channelType = Official;
            }
            LogUtil.d("channleType:" + channelType);
           Class<?> classType =  Class.forName("com.fenmevel.core.market.channle." + channelType + "Channle");
         channle = (IChannle)classType.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IChannle channle = new OfficialChannle();

    static public ChannleFactory getInstance() {
        // Takes the lock on every call, so concurrent first calls still create a single factory.
        synchronized (ChannleFactory.class) {
            if (instance == null) {
                instance = new ChannleFactory();
            }
        }
        return instance;
    }

    /**
     * Returns the same object on each call; the null check can only put back an OfficialChannle.
     */
    public IChannle CreateChannle() {
        if (channle == null) {
            channle = new OfficialChannle();
        }
        return channle;
    }
}
