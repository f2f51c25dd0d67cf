/*
 * Reads string settings from the asset "sdk_domain_config.properties" through an eagerly created
 * singleton whose constructor loads the map with Utils.getAssetPropConfig. Each getter is a single
 * key lookup, returning "" when the map is null and null when the key is absent.
 */
package com.fenmevel.core.utils;

import java.util.HashMap;
import java.util.Map;

public class DomainUtils {
    private static final String SDK_DOMIAN_CONFIG = "sdk_domain_config.properties";
    private static  final String DOMAIN = "DOMAIN";
    private static  final String PAY_DOMAIN = "PAY_DOMAIN";
    private static  final String PUBLIC_KEY = "PUBLIC_KEY";
    private static  final String REPORT_DOMAIN = "REPORT_DOMAIN";
    private static  final String SDK_DOMAIN = "SDK_DOMAIN";

    /**
     * Static initializers run in source order, so this empty map is assigned before the
     * singleton's constructor replaces it. Declaring the singleton above this line would let the
     * empty map overwrite the loaded config.
     */
    private static Map<String, String> configs = new HashMap<>();

    private static DomainUtils domainUtils = new DomainUtils();

    private DomainUtils() {
        // Runs once, at class initialization, with whatever Utils.getContext() returns at that
        // moment.
        configs = Utils.getAssetPropConfig(Utils.getContext(), SDK_DOMIAN_CONFIG);
    }

    public static DomainUtils getInstance() {
        return domainUtils;
    }

    public String getDomain() {
        if (configs != null) {
            return configs.get(DOMAIN);
        }
        return "";
    }

    public String getPayDomain() {
        if (configs != null) {
            return configs.get(PAY_DOMAIN);
        }
        return "";
    }

    public String getPublicKey() {
        if (configs != null) {
            return configs.get(PUBLIC_KEY);
        }
        return "";
    }

    public String getReportDomain() {
        if (configs != null) {
            return configs.get(REPORT_DOMAIN);
        }
        return "";
    }

    public String getSDKDomain() {
        if (configs != null) {
            return configs.get(SDK_DOMAIN);
        }
        return "";
    }
}
