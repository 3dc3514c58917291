package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * AdFeedbackCustomerExperience tracks which experience is being used where a device supports both the new and old AF experience
 */
enum class AdFeedbackCustomerExperience() : MetricParameter {
    Legacy,
    MCX;

    /**
     * Reported by constant name, so renaming Legacy or MCX changes the emitted value.
     */
    override fun toReportableString(): String {
        return name
    }
}
