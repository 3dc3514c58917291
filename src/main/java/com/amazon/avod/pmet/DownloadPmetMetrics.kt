/*
 * Declares a single download metric parameter, reported under its constant name.
 */
package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

enum class DownloadPmetMetrics : MetricParameter {
    ERROR_DURING_DOWNLOAD_IOB;

    override fun toReportableString(): String = name
}
