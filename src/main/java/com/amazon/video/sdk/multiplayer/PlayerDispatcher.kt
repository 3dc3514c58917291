/*
 * Declares the queuing, removal and dispatch of player actions, plus a lookup of which player IDs
 * block a given content config.
 */
package com.amazon.video.sdk.multiplayer

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.RenderingConfig

interface PlayerDispatcher {
    /**
     * The action is passed in as a callback that takes a content config and a nullable rendering
     * config.
     */
    fun enqueuePlayerAction(
        player: Player,
        operationType: OperationType,
        content: ContentConfig,
        renderingConfig: RenderingConfig?,
        action: (ContentConfig, RenderingConfig?) -> Unit
    )
    fun dequeuePlayerAction(player: Player)
    fun dispatch(player: Player, playerState: PlayerState, playerId: String, contentConfig: ContentConfig): Boolean
    fun getBlockingPlayers(contentConfig: ContentConfig): List<String>
}
