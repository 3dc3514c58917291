package com.amazon.video.sdk.player

import android.content.Context

/**
 * Configures the player
 */
interface PlayerConfig {

    /**
     * The context used by the player.
     */
    val context: Context

    /**
     * The feature configs which are to be used by the player.
     * Optional field.
     */
    val features: FeatureConfigs?

    /**
     * Different additional configs required by the player to function.
     */
    val additionalConfigs: AdditionalPlayerConfig
}
