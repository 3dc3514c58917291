/*
 * Lists the ways content can reach the device, each paired with a fixed lowercase string that
 * getReportingName returns.
 */
package com.amazon.avod.qos.metadata;

/**
 * Describes how content arrived at the device.
 */
public enum DeliveryType {
    DOWNLOAD("download"),
    STREAMING("streaming"),
    PRECACHE("precache"),
    FREETIME("freetime");

    private final String mReportingName;

    DeliveryType(final String reportingName) {
        mReportingName = reportingName;
    }

    public String getReportingName() {
        return mReportingName;
    }
}
