/*
 * Stand-in for the ByteDance conversion SDK event reporter
 * (com.bytedance.ads.convert.event.ConvertReportHelper). Only the two events ToutiaoChannle
 * sends; each is logged and recorded in BDConvert.EVENTS instead of being sent.
 */
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

public class ConvertReportHelper {

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        BDConvert.record("purchase:" + contentType + ":" + contentName + ":" + contentId + ":" + contentNumber + ":"
                + paymentChannel + ":" + currency + ":" + isSuccess + ":" + currencyAmount);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        BDConvert.record("register:" + method + ":" + isSuccess);
    }
}
