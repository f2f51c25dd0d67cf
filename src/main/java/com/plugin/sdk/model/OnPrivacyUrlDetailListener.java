/*
 * One success method plus the inherited onFailure, which carries the request code, the server code
 * and the message.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.PackageDetailBean;
import com.plugin.sdk.base.BaseOnDetailListener;

/**
 * 隐私/协议地址请求的结果（以 PackageDetailBean 交回）。
 */
public interface OnPrivacyUrlDetailListener extends BaseOnDetailListener {

    void onSuccessPrivacyUrl(PackageDetailBean privacyUrl);
}
