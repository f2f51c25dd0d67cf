package com.plugin.sdk.model;

import com.plugin.sdk.base.BaseOnDetailListener;

/**
 * 数据日志上报的监听，只有失败出口（上报成功不解析回复）。
 */
public interface OnDataLogDetailListener extends BaseOnDetailListener {
}
