/*
 * Implements the feature configurations as plain data with every field defaulting to null, and
 * @JvmOverloads gives Java callers overloads that take the parameters in this constructor order,
 * starting with stream.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.player.playlist.PlaylistFeatureConfig
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureConfig
import com.amazon.video.sdk.stream.StreamFeatureConfig

data class FeatureConfigsData @JvmOverloads constructor(
    override val stream: StreamFeatureConfig? = null,
    override val audioControl: AudioControlFeatureConfig? = null,
    override val videoPreviewAsset: VideoPreviewAssetFeatureConfig? = null,
    override val playlist: PlaylistFeatureConfig? = null,
) : FeatureConfigs
