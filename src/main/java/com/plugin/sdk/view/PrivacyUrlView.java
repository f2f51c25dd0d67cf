/*
 * Single method, so the view can be given as a lambda.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.PackageDetailBean;

/**
 * 隐私/协议地址结果的界面出口。
 */
public interface PrivacyUrlView {

    void addPrivacyUrl(PackageDetailBean privacyUrl);
}
