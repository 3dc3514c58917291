package com.amazon.avod.playback.hfr

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue

import com.amazon.avod.media.framework.config.MediaConfigBase

/**
 * Configurations to enable and disable reporting and logging options
 * performance evaluation of High Frame Rate playback
 */
object HighFrameRatePerfEvaluatorConfig : MediaConfigBase() {

    /**
     * This flag is used to enable or disable PMET reporting of High Frame Rate
     * performance metrics
     */
    private val pmetReportingEnabled: ConfigurationValue<Boolean>
            = newBooleanConfigValue("hfrPerfEvaluator_pmetReportingEnabled", true, ConfigType.SERVER)

    /**
     * This flag is used to enable or disable REX telemetry reporting
     */
    private val rexReportingEnabled: ConfigurationValue<Boolean>
            = newBooleanConfigValue("hfrPerfEvaluator_rexReportingEnabled", true, ConfigType.SERVER)

    /**
     * Reads the server-controlled value, which defaults to true. The !! throws
     * NullPointerException if the value comes back null.
     */
    fun isPmetReportingEnabled() = pmetReportingEnabled.value!!

    /**
     * Same contract as isPmetReportingEnabled: it defaults to true and throws on a null value.
     */
    fun isRexReportingEnabled() = rexReportingEnabled.value!!

}
