/*
 * Groups the optional feature configurations for audio control, playlist, stream and video preview
 * asset, where null means no configuration is given for that feature.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.player.playlist.PlaylistFeatureConfig
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureConfig
import com.amazon.video.sdk.stream.StreamFeatureConfig

interface FeatureConfigs {
    val audioControl: AudioControlFeatureConfig?
    val playlist: PlaylistFeatureConfig?
    val stream: StreamFeatureConfig?
    val videoPreviewAsset: VideoPreviewAssetFeatureConfig?
}
