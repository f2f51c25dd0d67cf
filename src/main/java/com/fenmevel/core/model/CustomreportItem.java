/*
 * Serializable record of one custom reporting rule with a label, an amount, a minimum, a maximum
 * and a subtype; it has no setters, so values arrive through deserialization or reflection.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

public class CustomreportItem implements Serializable {
    private String custom;
    private float custom_money;
    private float maxmoney;
    private float minmoney;
    private int subreporttype;

    public String getCustom() {
        return custom;
    }

    public float getCustom_money() {
        return custom_money;
    }

    public float getMaxmoney() {
        return maxmoney;
    }

    public float getMinmoney() {
        return minmoney;
    }

    public int getSubreporttype() {
        return subreporttype;
    }

}
