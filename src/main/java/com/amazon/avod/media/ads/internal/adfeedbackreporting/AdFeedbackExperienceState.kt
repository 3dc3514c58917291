/*
 * Enumerates the steps a customer takes through the ad feedback flow as metric parameters, each
 * reported by its constant name.
 */
package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * AdFeedbackExperienceState tracks customers actions during the AF submission.
 */
enum class AdFeedbackExperienceState() : MetricParameter {
    INGRESS_SHOWN,
    INGRESS_CLICKED,
    FEEDBACK_SUBMISSION,
    SOMETHING_ELSE_SHOWN,
    FORM_DISMISSED;

    override fun toReportableString(): String {
        return name
    }
}
