package com.amazon.video.sdk.player

import android.content.Context

/**
 * Data class for configuration of the player.
 * @constructor
 * @param context Context to be used by the player.
 * @param features Feature configs to be used by the player.
 * @param additionalConfigs Additional configs of the player.
 */
data class PlayerConfigData @JvmOverloads constructor(
    override val context: Context,
    override val features: FeatureConfigs?,
    override val additionalConfigs: AdditionalPlayerConfig = AdditionalPlayerConfigs(),
) : PlayerConfig
