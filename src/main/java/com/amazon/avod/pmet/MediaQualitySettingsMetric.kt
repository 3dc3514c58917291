package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

/** High level metrics used as parameter values in [EnumeratedMediaQualitySettingsMetric]. */
class MediaQualitySettingsMetric {
    /** Metrics used as parameters for when the Media Quality Dialog is presented. */
    internal enum class MediaQualityDialogMetric : MetricParameter {
        /**
         * These names are the reported values for SETTINGS_SELECTION_CHANGED, so renaming one
         * changes what is reported.
         */
        DATA_SAVER,
        GOOD,
        BETTER,
        BEST;

        override fun toReportableString(): String {
            return name
        }
    }

    /** Metrics used as parameters for when the Wifi Only toggle is toggled. */
    internal enum class WifiToggleMetric : MetricParameter {
        /**
         * Reported as the WIFI_TOGGLE value.
         */
        ENABLE,
        DISABLE;

        override fun toReportableString(): String {
            return name
        }
    }
}
