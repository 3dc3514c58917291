package com.amazon.video.sdk.player

import com.amazon.video.sdk.stream.AudioStream

/**
 * The [AudioControlFeature] interface provides access to "properties" and methods for modifying the current video's
 * audio characteristics (e.g. volume, mute). It is configured to its initial values by passing in an
 * [AudioControlFeatureConfig].
 * The [AudioControlFeatureConfig] must be added to [FeatureConfigs.audioControl][FeatureConfigs.audioControl].
 */
interface AudioControlFeature : PlayerFeature {

    /**
     * The volume of the player. Between 0f and 1f.
     */
    var volume: Float

    /**
     * Whether the current audio is muted.
     */
    var muted: Boolean

    /**
     * Whether audio post-processing is enabled.
     */
    var processingEnabled: Boolean

    /**
     * Request to change the current audio.
     */
    fun switchAudio(audio: AudioStream)
}
