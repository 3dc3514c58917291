/*
 * Registers five server-typed configuration values with MediaConfigBase and exposes each through a
 * getter that reads the current value on every call. Only one instance exists, built when the
 * companion is initialized and reached through getInstance.
 */
package com.amazon.video.sdk.player.audiofocus

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.framework.config.MediaConfigBase

/**
 * Server-typed settings of the player's audio focus handling: how often and how fast a denied
 * focus request is retried, and whether playback fails without focus. The defaults apply until a
 * server value replaces them.
 */
class AudioFocusConfig private constructor() : MediaConfigBase() {
    /**
     * Defaults: 3 retries, 100 ms minimum and 1000 ms maximum backoff, growth factor 2.0, and no
     * fatal error without focus.
     */
    private val maxRetryAttempts: ConfigurationValue<Int> =
        newIntConfigValue("playback_audioFocusMaxRetryAttempts", 3, ConfigType.SERVER)

    private val audioFocusRetryMinBackoffMs: ConfigurationValue<Long> =
        newLongConfigValue("playback_audioFocusRetryMinBackoffMs", 100L, ConfigType.SERVER)

    private val audioFocusRetryMaxBackoffMs: ConfigurationValue<Long> =
        newLongConfigValue("playback_audioFocusRetryMaxBackoffMs", 1000L, ConfigType.SERVER)

    private val audioFocusRetryGrowthFactor: ConfigurationValue<Float> =
        newFloatConfigValue("playback_audioFocusRetryGrowthFactor", 2.0f, ConfigType.SERVER)

    private val shouldFatalWithoutAudioFocus: ConfigurationValue<Boolean> =
        newBooleanConfigValue("playback_shouldFatalWithoutAudioFocus", false, ConfigType.SERVER)

    /** Retries after a denied request; the first request is not counted. */
    fun maxRetryAttempts(): Int = maxRetryAttempts.value

    fun audioFocusRetryMinBackoffMs(): Long = audioFocusRetryMinBackoffMs.value

    fun audioFocusRetryMaxBackoffMs(): Long = audioFocusRetryMaxBackoffMs.value

    /**
     * The Float value is widened to Double, so the default 2.0f is returned as 2.0.
     */
    fun audioFocusRetryGrowthFactor(): Double = audioFocusRetryGrowthFactor.value.toDouble()

    /** Whether playback stops with an error when audio focus cannot be had. */
    fun shouldFatalWithoutAudioFocus(): Boolean = shouldFatalWithoutAudioFocus.value

    companion object {
        /**
         * The constructor is private, so this is the only instance and every caller shares its
         * values.
         */
        private val INSTANCE = AudioFocusConfig()

        /**
         * JvmStatic lets Java callers write AudioFocusConfig.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): AudioFocusConfig = INSTANCE
    }
}
