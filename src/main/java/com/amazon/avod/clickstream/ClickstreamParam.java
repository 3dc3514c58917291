package com.amazon.avod.clickstream;

/**
 * Simple interface for clickstream parameters which need to be sent as strings during reporting
 */
public interface ClickstreamParam {
    /**
     * Returns the exact string value sent in clickstream reports.
     */
    String getReportableString();
}
