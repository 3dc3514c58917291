package com.amazon.video.sdk.multiplayer

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.Player

/**
 * MultiPlayerManager interface defines methods for dispatching players based on their state.
 */
interface MultiPlayerManager {
    /**
     * Returns a playerDispatcher instance. When enqueueing new playerActions, use this dispatcher instead
     * of [dispatch].
     *
     * @return PlayerDispatcher
     */
    val playerDispatcher: PlayerDispatcher

    /**
     * Dispatches a player based on its state.
     *
     * @param player The player to dispatch
     * @param playerState The state of the player
     * @param playerId The unique identifier for the player
     * @param contentConfig Content configuration of the new player
     * @return True if the player was successfully dispatched, false otherwise
     */
    fun dispatch(player: Player, playerState: PlayerState, playerId: String, contentConfig: ContentConfig): Boolean

    /**
     * Returns the player with the given identifier, if it exists.
     *
     * @param playerId The unique identifier for the player
     * @return The player instance if it exists, null otherwise
     */
    fun getPlayer(playerId: String): Player?

    /**
     * Returns a list of player IDs that are using a HW secure path if the ContentConfig requires it.
     * Clear players will be skipped if the ContentConfig requires a secure path.
     * All HW secure player will be skipped if the ContentConfig requires only clear path.
     *
     * @param contentConfig Content configuration of the new player
     * @return list of blocking players if any are found, empty list otherwise
     */
    fun getBlockingPlayers(contentConfig: ContentConfig): List<String>
}
