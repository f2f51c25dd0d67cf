/*
 * All three constants are read once, when this class is first loaded, through the DomainUtils
 * singleton, so later changes in DomainUtils do not reach them.
 */
package com.fenmevel.core.service;

import com.fenmevel.core.utils.DomainUtils;

/**
 * 默认域名，取自 assets/sdk_domain_config.properties（以 "/" 结尾）
 */
public class BaseService {

    public static final String PAY_DOMAIN = DomainUtils.getInstance().getPayDomain();
    public static final String REPORT_DOMAIN = DomainUtils.getInstance().getReportDomain();
    public static final String SDK_DOMAIN = DomainUtils.getInstance().getSDKDomain();
}
