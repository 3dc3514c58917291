package com.amazon.avod.qos.reporter

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * Content type in a shape that can be reported as a metric parameter value.
 */
enum class ContentTypeForReporting : MetricParameter {

    LIVE,
    LIVE_LINEAR,
    RECAP,
    VOD_MAIN,
    VOD_AD,
    VOD_AUX,
    VOD_BLACK_FRAME,
    TRAILER;

    /**
     * The constant name is the reported value, so renaming a constant changes the metric
     * parameter.
     */
    override fun toReportableString(): String {
        return name
    }
}
