package com.amazon.video.sdk.uiplayerv2

import android.content.Context
import com.amazon.video.sdk.uiplayerv2.config.downloadmetadata.DownloadMetadataProvider
import com.amazon.video.sdk.uiplayerv2.config.externalfeature.ExternalFeatureConfig
import com.amazon.video.sdk.uiplayerv2.config.host.PlayerHostConfig

/**
 * Configuration for creating a UIPlayerV2 instance.
 *
 * @property context The Android context.
 * @property hostConfig The host application configuration.
 * @property chromeConfig The player chrome configuration. Defaults to [ChromeConfig].
 * @property volumeConfig The volume configuration, or null.
 * @property externalFeatureConfig Configuration for external features.
 * @property downloadMetadataProvider Provider for download metadata, or null.
 * @property showFirstFrameOnLoad Shows first frame when loading.
 */
data class UIPlayerV2Config(
    val context: Context,
    val hostConfig: PlayerHostConfig,
    val chromeConfig: ChromeConfig = ChromeConfig(),
    val volumeConfig: VolumeConfig? = null,
    val externalFeatureConfig: ExternalFeatureConfig = ExternalFeatureConfig(),
    val downloadMetadataProvider: DownloadMetadataProvider? = null,
    val showFirstFrameOnLoad: Boolean = false,
)
