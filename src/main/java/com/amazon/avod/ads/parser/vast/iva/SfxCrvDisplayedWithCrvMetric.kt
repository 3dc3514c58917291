package com.amazon.avod.ads.parser.vast.iva

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * Parameter for reporting SFX CRV metric with attached CRV metric parameter as a metric parameter.
 */
class SfxCrvDisplayedWithCrvMetric(
        val param: String
) : MetricParameter {
    /**
     * A param of "x" is reported as "SFX_CRV_DISPLAYED:x".
     */
    override fun toReportableString(): String = "SFX_CRV_DISPLAYED:$param"
}
