package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * AdFeedbackIngressState tracks state of ad feedback ingress.
 */
enum class AdFeedbackIngressState() : MetricParameter {
    SHOWN,
    FAILURE;

    /**
     * Reported by constant name as the INGRESS_ name parameter, so renaming changes the emitted
     * metric.
     */
    override fun toReportableString(): String {
        return name
    }
}
