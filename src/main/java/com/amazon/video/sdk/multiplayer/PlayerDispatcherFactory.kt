package com.amazon.video.sdk.multiplayer

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.Player

/**
 * Factory class for creating PlayerDispatcher instances.
 *
 * This factory creates a PlayerDispatcherImpl instance
 * if MultiPlayer is supported, or a NoopPlayerDispatcher
 * if MultiPlayer is not supported.
 *
 */
class PlayerDispatcherFactory internal constructor(
    private val isMultiPlayerSupported: Boolean,
    private val playerActionQueue: PlayerActionQueue,
    private val dispatch: (
        player: Player,
        playerState: PlayerState,
        playerId: String,
        contentConfig: ContentConfig
    ) -> Boolean,
    private val getBlockingPlayers: (ContentConfig) -> List<String>
) {

    /**
     * Creates a PlayerDispatcher instance based on the configuration and feature support.
     *
     * @return PlayerDispatcher implementation appropriate for the current configuration.
     */
    fun createPlayerDispatcher(): PlayerDispatcher {
        // The flag is a constructor value, so every dispatcher made by one factory is the same
        // kind.
        return if (isMultiPlayerSupported) {
            PlayerDispatcherImpl(
                playerActionQueue = playerActionQueue,
                sanitizeAndDispatch = dispatch,
                getBlockingPlayers = getBlockingPlayers
            )
        } else {
            // The queue and both lambdas are not passed on here, so on this path none of them is
            // ever used.
            NoopPlayerDispatcher()
        }
    }
}
