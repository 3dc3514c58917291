package com.amazon.video.sdk.multiplayer

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.RenderingConfig

/**
 * The PlayerDispatcherImpl class serves as the implementation of the PlayerDispatcher
 * interface, responsible for dispatching player actions based on the current state and
 * configuration of players. This class encapsulates the logic for dispatching player
 * play actions, dequeuing pending actions, and calculating (and checking for) blocking
 * players for newly queued player play actions.
 *
 */
class PlayerDispatcherImpl internal constructor(
    private val playerActionQueue: PlayerActionQueue,
    private val sanitizeAndDispatch: (
        player: Player,
        playerState: PlayerState,
        playerId: String,
        contentConfig: ContentConfig
    ) -> Boolean,
    private val getBlockingPlayers: (ContentConfig) -> List<String>
) : PlayerDispatcher {

    /**
     * A private lock object means outside code cannot synchronize on this dispatcher. Dispatch and
     * blocking-player lookups share it, so the two lambdas never run at the same time.
     */
    private val mutex = Any()

    /**
     * Dispatches play action for the player based on its current state.
     *
     * @param player Player instance to dispatch.
     * @param playerState The current state of the player.
     * @param playerId Identifier of the player.
     * @param contentConfig Configuration of the content associated with the player.
     * @return true if the dispatch was successful; false otherwise.
     */
    override fun dispatch(
        player: Player,
        playerState: PlayerState,
        playerId: String,
        contentConfig: ContentConfig
    ): Boolean {
        // The lock is held for the whole lambda, so concurrent dispatches run one at a time and a
        // slow lambda stalls every caller. Re-entry from the same thread is allowed because JVM
        // monitors are reentrant.
        synchronized(mutex) {
            return sanitizeAndDispatch(player, playerState, playerId, contentConfig)
        }
    }

    /**
     * Identifies and returns a list of blocking player identifiers for the provided
     * content configuration.
     *
     * @param contentConfig Content configuration to check for blocking players.
     * @return List of player identifiers that are blocking playback of the content.
     */
    override fun getBlockingPlayers(contentConfig: ContentConfig): List<String> {
        synchronized(mutex) {
            // The explicit invoke is required. A plain call would resolve to this member function,
            // not the property, and recurse without end.
            return getBlockingPlayers.invoke(contentConfig)
        }
    }

    /**
     * Enqueues a player action to be performed later based on the content configuration
     * and rendering configuration.
     *
     * @param player Player instance for which action is enqueued.
     * @param operationType Type of operation to be performed by the player action.
     * @param content Configuration of the content associated with the player action.
     * @param renderingConfig Optional rendering configuration for the player action.
     * @param action Action to be performed by the player.
     */
    override fun enqueuePlayerAction(
        player: Player,
        operationType: OperationType,
        content: ContentConfig,
        renderingConfig: RenderingConfig?,
        action: (ContentConfig, RenderingConfig?) -> Unit
    ) {
        // This runs outside the lock, so enqueue and remove can interleave with a dispatch in
        // progress. Ordering rests on PlayerActionQueue itself.
        playerActionQueue.enqueue(player, operationType, content, renderingConfig, action)
    }

    /**
     * Removes a player action from the pending actions queue
     *
     * @param player Player instance for which action should be dequeued.
     */
    override fun dequeuePlayerAction(player: Player) {
        playerActionQueue.remove(player)
    }
}
