package com.amazon.avod.media.ads.internal

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * AdPositionState tracks what kind of ad the customer is watching (preroll, midroll, or postroll).
 */
enum class AdPositionState() : MetricParameter {
    AD_PRE_ROLL,
    AD_MID_ROLL,
    AD_POST_ROLL,
    UNKNOWN;

    override fun toReportableString(): String {
        // The constant name is the reported string, so renaming a constant changes the emitted
        // metric.
        return name
    }
}
