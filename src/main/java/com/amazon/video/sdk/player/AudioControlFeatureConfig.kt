package com.amazon.video.sdk.player

/**
 * This [AudioControlFeatureConfig] interface provides access to an [AudioControlFeature] object's properties.
 */
interface AudioControlFeatureConfig {
    /**
     * The initial volume of the player. The volume range is 0f to 1f.
     */
    val initialVolume: Float

    /**
     * Whether the current audio should begin muted. The default is false.
     */
    val initialMuted: Boolean

    /**
     * Whether audio post-processing should begin enabled.
     * Should remain enabled for normal accessibility usage. The default is true.
     */
    val initialProcessingEnabled: Boolean
}
