package com.amazon.video.sdk

import com.amazon.video.sdk.capabilities.PlayerCapabilitiesFeature
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.download.DownloadFeature
import com.amazon.video.sdk.heuristics.HeuristicsOrchestratorFeature
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.PlayerConfig
import com.amazon.video.sdk.sonar.SonarFeature

/**
 * PlayerSdk is the entry point to use PlayerSDK
 * Requires all the PlayerSdkConfig to be set
 */
interface PlayerSdk {

    /**
     * Creates a new player instance
     *
     * @param config Configuration for the player.
     * @return Player
     */
    fun getPlayerFeature(config: PlayerConfig): Player

    /**
     * Returns the player instance registered under the given id
     *
     * @param id Player id.
     * @return Player
     *
     */
    fun getPlayerById(id: String): Player?

    /**
     * Destroys the SDK.
     */
    fun destroy()

    /**
     * Reset Drm & MediaRenderer.
     */
    fun reset()

    /**
     * Configuration this SDK was built with; each feature getter reads its settings from here.
     */
    val sdkConfig: PlayerSdkConfig

    /**
     * Release number from the bundled assets, or "unknown" when they cannot be read.
     */
    val version: String

    /**
     * Features this SDK can build; requesting any other one fails.
     */
    val features: List<PlayerSdkFeature>

    fun getLocalContentManagerFeature(): LocalContentManager

    fun getDownloadFeature(): DownloadFeature

    fun getSonarFeature(): SonarFeature

    fun getPlayerCapabilitiesFeature(): PlayerCapabilitiesFeature

    fun getHeuristicsOrchestratorFeature(): HeuristicsOrchestratorFeature
}
