/*
 * Provides server-tunable settings for upscaler performance evaluation and for detecting
 * frame-drop bursts and continual frame drops. All of them are shared through the single instance
 * built in the companion object. Most properties read their configured value once, while that
 * instance is being constructed, and keep it as a plain value. The evaluator-enabled flag and the
 * device-allowed flag stay ConfigurationValue objects and are fetched on each access.
 */
package com.amazon.avod.upscaler

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import java.util.concurrent.TimeUnit

class UpscalerPerfConfig private constructor() : MediaConfigBase() {

    val isUpscalerPerfEvaluatorEnabled: ConfigurationValue<Boolean> = newBooleanConfigValue(
        "upscaler_perf_evaluator_enabled",
        false,
        ConfigType.SERVER,
    )

    val burstFrameDropWindowLength: TimeSpan = newTimeConfigurationValue(
            "upscaler_perf_burstFrameDropWindowLengthSeconds",
            TimeSpan.fromSeconds(30.0),
            TimeUnit.SECONDS,
            ConfigType.SERVER)
            .value

    val burstFrameDropDetectionPercentage: Float = newFloatConfigValue(
            "upscaler_perf_burstFrameDropDetectionPercentage",
            30F,
            ConfigType.SERVER)
            .value

    val burstFrameDropWindowThreshold: Int = newIntConfigValue(
            "upscaler_perf_burstFrameDropWindowThreshold",
            3,
            ConfigType.SERVER)
            .value

    /**
     * By default the continual check uses the same 30-second window as the burst check, but with a
     * lower percentage (5 against 30) and a higher threshold (10 against 3).
     */
    val continualFrameDropWindowLength: TimeSpan = newTimeConfigurationValue(
            "upscaler_perf_continualFrameDropWindowLengthSeconds",
            TimeSpan.fromSeconds(30.0),
            TimeUnit.SECONDS,
            ConfigType.SERVER)
            .value

    val continualFrameDropDetectionPercentage: Float = newFloatConfigValue(
            "upscaler_perf_continualFrameDropDetectionPercentage",
            5F,
            ConfigType.SERVER)
            .value

    val continualFrameDropWindowThreshold: Int = newIntConfigValue(
            "upscaler_perf_continualFrameDropWindowThreshold",
            10,
            ConfigType.SERVER)
            .value

    val shouldTrackFrameDropBurst: Boolean = newBooleanConfigValue(
            "upscaler_perf_shouldTrackFrameDropBurst",
            true,
            ConfigType.SERVER)
            .value

    val shouldTrackFrameDropContinual: Boolean = newBooleanConfigValue(
            "upscaler_perf_shouldTrackFrameDropContinual",
            true,
            ConfigType.SERVER)
            .value

    /**
     * The 1000 default is given in milliseconds, which matches the Millis suffix of the key.
     */
    val minimumIntervalToRecordFrameDropAnomaly: TimeSpan = newTimeConfigurationValue(
            "upscaler_perf_minimumIntervalToRecordFrameDropAnomalyMillis",
            TimeSpan.fromMilliseconds(1000L),
            TimeUnit.MILLISECONDS,
            ConfigType.SERVER)
            .value

    /**
     * Delegates to the flag below on every read, so its result is not fixed at construction.
     */
    val isDeviceAllowedForUpscaling: Boolean
        get() = isUpscalerAllowedByDevice.value

    /**
     * This is the only key here typed INTERNAL instead of SERVER.
     */
    val isUpscalerAllowedByDevice: ConfigurationValue<Boolean> = newBooleanConfigValue(
        "upscaler_perf_device_allowed",
        true,
        ConfigType.INTERNAL
    )

    companion object {
        // Created when the companion is initialized, which is when all the plain-valued fields
        // above take their values.
        private val INSTANCE = UpscalerPerfConfig()

        @JvmStatic
        fun getInstance(): UpscalerPerfConfig = INSTANCE
    }
}
