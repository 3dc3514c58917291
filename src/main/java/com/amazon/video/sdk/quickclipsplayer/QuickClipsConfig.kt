package com.amazon.video.sdk.quickclipsplayer

import android.content.Context
import com.amazon.video.sdk.quickclipsplayer.config.host.PlayerHostConfig
import com.amazon.video.sdk.uiplayerv2.VolumeConfig
import com.amazon.video.sdk.uiplayerv2.config.externalfeature.ExternalFeatureConfig

/**
 * Configuration for the Quick Clips player.
 *
 * @property context Android context
 * @property hostConfig Configuration for host services
 * @property initialMode Initial player mode (HEADLESS or SHORTS)
 * @property loopDurationSeconds Duration in seconds to loop each clip
 * @property volumeConfig Optional volume configuration
 * @property paginationProvider Provider for loading more clips as user scrolls
 * @property externalFeatureConfig Configuration for external features
 */
data class QuickClipsConfig(
    val context: Context,
    val hostConfig: PlayerHostConfig,
    val initialMode: QuickClipsMode = QuickClipsMode.HEADLESS,
    val loopDurationSeconds: Int = 3,
    val volumeConfig: VolumeConfig? = null,
    val paginationProvider: QuickClipsPaginationProvider,
    val externalFeatureConfig: ExternalFeatureConfig = ExternalFeatureConfig()
)
