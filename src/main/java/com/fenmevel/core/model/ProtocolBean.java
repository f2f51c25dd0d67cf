/*
 * Read-only pair of page addresses: the user agreement and the privacy policy.
 */
package com.fenmevel.core.model;

/**
 * 用户协议与隐私政策地址
 */
public class ProtocolBean {

    private String protocol;
    private String privacy;

    public String getProtocol() {
        return protocol;
    }

    public String getPrivacy() {
        return privacy;
    }
}
