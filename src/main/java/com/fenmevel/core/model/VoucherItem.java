/*
 * Read-only voucher fields: two integer amounts and an expiry date kept as an unparsed string.
 */
package com.fenmevel.core.model;

/**
 * 代金券，金额单位为分
 */
public class VoucherItem {

    private int reduction_money;
    private int satisfy_money;
    private String expires_day;

    public int getReduction_money() {
        return reduction_money;
    }

    public int getSatisfy_money() {
        return satisfy_money;
    }

    public String getExpires_day() {
        return expires_day;
    }
}
