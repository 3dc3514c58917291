/*
 * Enumerates reasons an impression is skipped; each reports itself to metrics by constant name.
 */
package com.amazon.avod.impressions.metrics

import com.amazon.avod.metrics.pmet.MetricParameter

enum class SkipReason : MetricParameter {
    MISSING_CAROUSEL_ANALYTICS,
    INSUFFICIENT_TIME_IN_VIEW,
    INSUFFICIENT_VISIBILITY_PERCENTAGE;

    override fun toReportableString() = name
}
