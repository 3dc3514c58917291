package com.amazon.avod.userdownload.reporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

/**
 * Why a download operation (queue, pause, resume, delete, ...) happened, as reported with the download event.
 */
public interface Cause extends MetricParameter {

    /**
     * @return The message describing the cause.
     */
    String getCauseMessage();

    /**
     * @return The download event subtype the cause is reported under.
     */
    String getEventSubType();
}
