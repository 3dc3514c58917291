/*
 * Lists creative lifecycle outcomes (preloading, start and end, each with an error variant) as
 * metric parameters that report their own constant names.
 */
package com.amazon.avod.media.ads.internal.iva

import com.amazon.avod.metrics.pmet.MetricParameter

enum class IvaNativeCreativeStatus : MetricParameter {
    CREATIVE_PRELOADING,
    CREATIVE_START_SUCCESS,
    CREATIVE_ENDED,
    CREATIVE_PRELOADING_ERROR,
    CREATIVE_START_ERROR,
    CREATIVE_ENDED_ERROR;

    /**
     * Returning name ties the reported string to the identifier, so renaming a constant changes
     * the metric value.
     */
    override fun toReportableString(): String {
        return name
    }
}
