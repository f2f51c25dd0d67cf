/*
 * Stand-in for the sub-channel reader inside the ByteDance conversion SDK
 * (com.bytedance.ads.convert.hume.readapk.HumeSDK), which reads a channel written into the APK
 * signing block. No APK here carries one, so it answers "" (no sub-channel).
 */
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
