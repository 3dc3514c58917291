/*
 * Metric parameters for receiving live SYE metadata and ad start, each reported under its own
 * constant name.
 */
package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.avod.metrics.pmet.MetricParameter

internal enum class IvaSyeLiveEventMetrics : MetricParameter {
    IVA_LIVE_SYE_METADATA_RECEIVED,
    IVA_LIVE_SYE_ADSTART_RECEIVED;

    override fun toReportableString() = name
}
