package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * MetricParameter implementation holding a CTA display state name.
 */
class IvaCtaDisplayState(val metricName: String) : MetricParameter {
    /**
     * The name is reported exactly as given.
     */
    override fun toReportableString(): String = metricName
}
