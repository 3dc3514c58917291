/*
 * Decides whether a player may load by classifying its content as hardware-DRM or clear and
 * checking a per-class limit against the player pool. Dispatch records admitted players in the
 * pool with their state and classification, and getBlockingPlayers reads the same pool to list
 * players in the class a new content config needs. The exposed dispatcher is built over this
 * object's own dispatch and getBlockingPlayers, so both paths share one pool and one action queue.
 * Feature flags and per-class limits are read once, at construction.
 */
package com.amazon.video.sdk.multiplayer

import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerResourcesManager
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerUtils
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.PlaybackExperience
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.toPlayersContentType

/**
 * This is the main entry point which decides whether a player can be dispatched or not. It keeps track of the number of players
 * associated with clear content and the ones serving protected content.
 */
class MultiPlayerManagerImpl : MultiPlayerManager {
    private val playerPool = PlayerPool()
    private val mPlayerActionQueue = PlayerActionQueue()

    override fun getPlayer(playerId: String): Player? {
        return playerPool.getPlayer(playerId)
    }
    private val isMultiPlayerSupported = MultiPlayerConfig.isMultiPlayerEnabled()
    private val shouldBatchUnloadPlayers = MultiPlayerConfig.shouldBatchUnloadPlayers()
    private val maxNumOfClearPlayers = MultiPlayerResourcesManager.adjustedMaxPlayers(false)
    private val maxNumOfSecurePlayers = MultiPlayerResourcesManager.adjustedMaxPlayers(true)

    /**
     * This must be declared after the config values because Kotlin runs initializers in order;
     * placed above them, isMultiPlayerSupported would still be false when the factory reads it.
     */
    override val playerDispatcher: PlayerDispatcher =
        PlayerDispatcherFactory(
            isMultiPlayerSupported,
            mPlayerActionQueue,
            ::dispatch,
            ::getBlockingPlayers
        ).createPlayerDispatcher()

    override fun dispatch(player: Player, playerState: PlayerState, playerId: String, contentConfig: ContentConfig): Boolean {
        if (!isMultiPlayerSupported) {
            return true
        }

        val requiresDrm = MultiPlayerUtils.requiresHardwareDrm(
            contentConfig.videoType.toPlayersContentType(),
            contentConfig.playbackExperiences
        )
        val playerClassification = if (requiresDrm) PlayerClassification.REQUIRES_DRM else PlayerClassification.CLEAR_CONTENT

        PlayerDLog.devf(
            "MultiPlayerManager dispatch: playerId=$playerId, playerState=$playerState, classification=$playerClassification"
        )

        // Any state other than Loading only refreshes the pool entry and is never refused.
        if (playerState != PlayerState.Loading) {
            playerPool.updatePlayer(player, playerState, playerClassification)
            return true
        }

        // make sure the size of changed player requires secure codec or clear codec content is lower than clear pool size and secure pool size
        return when {
            // Reloading a pooled player whose content class is unchanged takes no new slot, so it
            // is accepted without touching the pool.
            playerPool.containsPlayer(playerId) &&
                playerPool.getPlayerClassification(player) == playerClassification -> {
                true
            }
            // Outside autoplay and quick clips, batch mode unloads every other pooled player and
            // admits this one with no limit check.
            shouldBatchUnloadPlayers &&
                !contentConfig.playbackExperiences.contains(PlaybackExperience.Autoplay) &&
                !contentConfig.playbackExperiences.contains(PlaybackExperience.QuickClip) -> {
                    unloadPlayersForNewRequest(playerId)
                    playerPool.updatePlayer(player, playerState, playerClassification)
                    true
                }
            else -> {
                // A slot is free while the class count is below its limit; e.g. with
                // maxNumOfClearPlayers 2 and two clear players pooled, 2 < 2 fails and false is
                // returned without pooling the player.
                val canAcquire = if (playerClassification == PlayerClassification.CLEAR_CONTENT) {
                    playerPool.getPlayerCountByClassification(PlayerClassification.CLEAR_CONTENT) < maxNumOfClearPlayers
                } else {
                    playerPool.getPlayerCountByClassification(PlayerClassification.REQUIRES_DRM) < maxNumOfSecurePlayers
                }
                if (canAcquire) {
                    playerPool.updatePlayer(player, playerState, playerClassification)
                }
                canAcquire
            }
        }
    }

    /**
     * Returns ids of pooled players in the same class the given content would get, hardware-DRM or
     * clear; an empty pool yields an empty list.
     */
    override fun getBlockingPlayers(contentConfig: ContentConfig): List<String> {
        val players = playerPool.getAllPlayers()
            .filter { player ->
                val playerClassification = playerPool.getPlayerClassification(player)
                val isHdr = MultiPlayerUtils.requiresHardwareDrm(
                    contentConfig.videoType.toPlayersContentType(),
                    contentConfig.playbackExperiences
                )
                if (isHdr) {
                    playerClassification == PlayerClassification.REQUIRES_DRM
                } else {
                    playerClassification == PlayerClassification.CLEAR_CONTENT
                }
            }
        return players.map { it.playerId }
    }

    /**
     * Calls unload on each pooled player except the one being loaded, so a re-dispatched player is
     * not unloaded by its own request.
     */
    private fun unloadPlayersForNewRequest(currentPlayerId: String) {
        val playersToUnload = playerPool.getAllPlayers()
            .filter { it.playerId != currentPlayerId }
        playersToUnload.forEach { player ->
            PlayerDLog.devf("MultiPlayerManager batch unloading player: ${player.playerId}")
            player.unload()
        }
    }
}
