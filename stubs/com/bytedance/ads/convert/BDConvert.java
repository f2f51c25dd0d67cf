/*
 * Stand-in for the ByteDance conversion SDK entry point (com.bytedance.ads.convert.BDConvert, a
 * Kotlin object, seen from Java as INSTANCE). Only the member ToutiaoChannle calls. init records
 * and logs the event; EVENTS holds every event of the conversion SDK stand-ins, in order.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    /**
     * 转化 SDK 替身收到的事件，如 "init:..."、"purchase:..."、"register:..."
     */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        record("init:" + config);
    }

    public static void record(String event) {
        Log.d("BDConvert", event);
        EVENTS.add(event);
    }
}
