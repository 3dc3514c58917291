package com.amazon.video.sdk.multiplayer

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.RenderingConfig

/**
 * Dispatcher that admits everything: dispatch always returns true, getBlockingPlayers always
 * returns an empty list, and enqueue and dequeue ignore their arguments.
 */
class NoopPlayerDispatcher : PlayerDispatcher {
    override fun dispatch(
        player: Player,
        playerState: PlayerState,
        playerId: String,
        contentConfig: ContentConfig
    ): Boolean {
        return true
    }

    override fun getBlockingPlayers(contentConfig: ContentConfig): List<String> {
        return emptyList()
    }

    /**
     * The action callback is never invoked, so a caller relying on it to load or start the player
     * gets no effect.
     */
    override fun enqueuePlayerAction(
        player: Player,
        operationType: OperationType,
        content: ContentConfig,
        renderingConfig: RenderingConfig?,
        action: (ContentConfig, RenderingConfig?) -> Unit
    ) {
        // Do Nothing
    }

    override fun dequeuePlayerAction(player: Player) {
        // Do Nothing
    }
}
