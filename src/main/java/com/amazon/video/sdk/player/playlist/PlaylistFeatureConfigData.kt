/*
 * Plain config value whose autoPlay is true unless another value is passed.
 */
package com.amazon.video.sdk.player.playlist

data class PlaylistFeatureConfigData(
    override val autoPlay: Boolean = true,
) : PlaylistFeatureConfig
