/*
 * Metric parameters for live CTA handler invocations, invoke errors and latency, each reported
 * under its own constant name.
 */
package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.avod.metrics.pmet.MetricParameter

internal enum class IvaCtaHandlerLiveMetrics : MetricParameter {
    IVA_LIVE_CTA_HANDLER_INVOKED,
    IVA_LIVE_CTA_HANDLER_INVOKE_ERROR,
    IVA_LIVE_CTA_HANDLER_INVOKED_LATENCY;

    override fun toReportableString() = name
}
