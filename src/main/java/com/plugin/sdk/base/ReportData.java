/*
 * Single-method interface, usable as a lambda that takes an event id and its parameters.
 */
package com.plugin.sdk.base;

import java.util.HashMap;

/**
 * 插件事件上报的出口：事件 id 加键值对。
 */
public interface ReportData {

    void report(String id, HashMap<String, String> map);
}
