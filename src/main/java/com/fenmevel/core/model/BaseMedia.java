/*
 * Serializable bundle of one media channel's reporting settings; in the shown code only
 * report_out_day and reporttype are read, both by ToutiaoChannle, and the media classes in
 * PackageDetailBean extend it.
 */
package com.fenmevel.core.model;

import java.io.Serializable;
import java.util.List;

public class BaseMedia implements Serializable {

    private long reportfixed;
    private int reportmoneytype;
    private List<CustomreportItem> customreport;
    private String reporttype;//ad sdk api custom
    private int report_out_day;//上报达到多少日失效
    public List<CustomreportItem> getCustomreport() {
        return customreport;
    }

    /**
     * ToutiaoChannle reads a value of 0 as 30 days.
     */
    public int getReport_out_day() {
        return report_out_day;
    }

    public void setReport_out_day(int report_out_day) {
        this.report_out_day = report_out_day;
    }

    public long getReportfixed() {
        return reportfixed;
    }

    public int getReportmoneytype() {
        return reportmoneytype;
    }


    public String getReporttype() {
        return reporttype;
    }

}
