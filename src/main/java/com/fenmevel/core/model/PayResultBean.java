/*
 * Payment state of one order. GravityEngineUtils.payEvent turns it into JSON for the pay event and
 * passes it to the channel's pay report.
 */
package com.fenmevel.core.model;

/**
 * 订单支付结果，status 大于 0 为已支付，金额单位为分
 */
public class PayResultBean {

    private int status;
    private String order;
    private int sendReport;
    private String dtorid;
    private int reportMoney;

    public int getStatus() {
        return status;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getSendReport() {
        return sendReport;
    }

    public String getDtorid() {
        return dtorid;
    }

    public int getReportMoney() {
        return reportMoney;
    }

    /**
     * Names all five fields, including order, which has no getter.
     */
    @Override
    public String toString() {
        return "PayResultBean{status=" + status + ", order=" + order + ", sendReport=" + sendReport
                + ", dtorid=" + dtorid + ", reportMoney=" + reportMoney + "}";
    }
}
