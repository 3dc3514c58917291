/*
 * Holds the initial audio settings, with each value defaulting to the unity-gain, unmuted and
 * processing-enabled constants.
 */
package com.amazon.video.sdk.player

internal data class AudioControlFeatureConfigData(
    override val initialVolume: Float = AudioControlFeatureImpl.UNITY_GAIN,
    override val initialMuted: Boolean = AudioControlFeatureImpl.AUDIO_UNMUTED,
    override val initialProcessingEnabled: Boolean = AudioControlFeatureImpl.AUDIO_PROCESSING_ENABLED
) : AudioControlFeatureConfig
