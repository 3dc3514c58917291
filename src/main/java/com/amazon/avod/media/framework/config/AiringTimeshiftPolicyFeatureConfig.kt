package com.amazon.avod.media.framework.config

import amazon.android.config.ConfigurationValue

import java.util.concurrent.TimeUnit

/**
 * Config class for AiringTimeshiftPolicy feature
 */
object AiringTimeshiftPolicyFeatureConfig : MediaConfigBase() {

    /**
     * Enables the Lumina timeshift policy behavior needed for Fox channels
     */
    private val areFoxChannelsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(
        "playback_isFoxChannelsEnabled",
        true
    )

    /**
     * This is backed by the Fox channels flag, so the Lumina behavior and that flag switch
     * together; it is on unless server config turns it off.
     */
    val isLuminaTimeshiftPolicyBehaviorEnabled: Boolean
        get() = areFoxChannelsEnabledConfig.value

    /**
     * Duration in milliseconds of the Fox buffer hack
     */
    private val foxBufferHackDurationMillisConfig: ConfigurationValue<Long> = newLongConfigValue(
        "playback_foxBufferHackDurationMillis",
        TimeUnit.SECONDS.toMillis(2L)
    )

    /**
     * Defaults to 2000 ms (2 seconds).
     */
    val foxBufferHackDurationMillis: Long
        get() = foxBufferHackDurationMillisConfig.value
}
