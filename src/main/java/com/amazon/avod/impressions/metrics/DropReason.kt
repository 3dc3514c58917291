/*
 * Enumerates reasons an impression is dropped, reporting each to metrics under its constant name.
 */
package com.amazon.avod.impressions.metrics

import com.amazon.avod.metrics.pmet.MetricParameter

enum class DropReason : MetricParameter {
    JSON_SERIALIZATION_FAILED,
    MISSING_CONTENT_ID,
    MISSING_TRIGGER,
    MISSING_REFMARKER,
    INVALID_TIME_IN_VIEW;

    override fun toReportableString(): String {
        return name
    }
}
