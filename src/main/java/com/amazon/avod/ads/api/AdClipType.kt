/*
 * Enumerates ad clip kinds and turns a kind's name into a ReportableString.
 */
package com.amazon.avod.ads.api

import com.amazon.avod.metrics.pmet.util.ReportableString

enum class AdClipType {
    AD,
    AUX,
    BLACK_FRAME;

    companion object {

        /**
         * Returns the [ReportableString] value of a [AdClipType].
         */
        fun toReportableString(clip: AdClipType): ReportableString {
            // The second argument is every constant's name, rebuilt on each call; the third is the
            // literal UNKNOWN.
            return ReportableString(clip.name, values().map { it.name }.toSet(), "UNKNOWN")
        }
    }
}
