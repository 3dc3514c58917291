package com.amazon.video.sdk.multiplayer

import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.ContentState
import com.amazon.video.sdk.player.ContentStateChangeCallback
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.PlayerEvent
import com.amazon.video.sdk.player.RenderingConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Manages player operations based on the current playing content and the player, maintaining the order of these actions.
 * Executes one operation at a time, regardless of the associated player, ensuring all operations are executed sequentially.
 *
 * Two types of queue exist for each operation:
 * 1) Queued Operations: Store the operations that need to be executed.
 * 2) In-flight Operations: Track the currently executing operations.
 *
 * This structure ensures that the operations are processed one by one in the order they are received.
 * NOTE: ONLY ONE OPERATION can be in-flight at a single time.
 */
internal class PlayerActionQueue(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) {
    private val queuedOperations: MutableMap<OperationType, MutableList<PlayerOperation>> = mutableMapOf(
        OperationType.LOAD to mutableListOf(),
        OperationType.START to mutableListOf()
    )
    /**
     * Holds player ids. Each list holds at most one id, since a type is only executed when its
     * in-flight list is empty.
     */
    private val inFlightOperations: MutableMap<OperationType, MutableList<String>> = mutableMapOf(
        OperationType.LOAD to mutableListOf(),
        OperationType.START to mutableListOf()
    )

    // Keep track of player and its callback to unregister when the operation is removed
    private val playerIdToCallbackMap = linkedMapOf<String, ContentStateChangeCallback>()
    // Keep track of player and its contentState
    private val playerIdToContentState = linkedMapOf<String, ContentState?>()

    // This mutex ensures that "remove", "enqueue" and the content state callbacks are not executed concurrently.
    private val mutex = Mutex()

    fun enqueue(
        player: Player,
        operationType: OperationType,
        content: ContentConfig,
        renderingConfig: RenderingConfig?,
        action: (ContentConfig, RenderingConfig?) -> Unit
    ) {
        // Returns before the operation is queued. With the default SupervisorJob scope, a failure
        // in one launched block does not cancel the others.
        scope.launch {
            mutex.withLock {
                // One listener is registered per player id, and later enqueues for the same player
                // reuse it.
                if (!playerIdToCallbackMap.contains(player.playerId)) {
                    val callback = createContentStateChangeCallback(player.playerId)
                    player.on(PlayerEvent.ContentStateChange::class.java, callback)
                    playerIdToCallbackMap[player.playerId] = callback
                }

                // This is refreshed on every enqueue so executeOperation sees the player's current
                // state, not one stored by an earlier call.
                playerIdToContentState[player.playerId] = player.contentState

                // Add the new operation to the queue
                queuedOperations[operationType]?.add(
                    PlayerOperation(player.playerId, content, renderingConfig, action, operationType)
                )

                PlayerDLog.devf("PlayerActionQueue operation enqueued for player ${player.playerId}: $operationType")
                // Start processing operations
                processNextOperation()
            }
        }
    }

    fun remove(player: Player) {
        scope.launch {
            mutex.withLock {
                queuedOperations.forEach { (_, operations) ->
                    operations.removeAll { operation ->
                        operation.playerId == player.playerId
                    }
                }
                inFlightOperations.forEach { (_, operations) ->
                    operations.removeAll { operation ->
                        operation == player.playerId
                    }
                }
                // Deregister the callback before removing the player from tracking.
                val callback = playerIdToCallbackMap.get(player.playerId)
                // Once unregistered and dropped from the map, a later enqueue for this id
                // registers a new listener.
                callback?.let { player.off(PlayerEvent.ContentStateChange::class.java, callback) }
                playerIdToCallbackMap.remove(player.playerId)
                // Remove contentState for the player once we are done. This is needed to
                // Track what is contentState of the Player where player has multiple invocation of
                // LOAD and START asynchronously
                playerIdToContentState.remove(player.playerId)

                // Dropping this player's in-flight entries may unblock a waiting operation.
                processNextOperation()
                PlayerDLog.devf("PlayerActionQueue removed operations for player ${player.playerId}")
            }
        }
    }

    /**
     * Creates a content state change callback for the specified player.
     */
    private fun createContentStateChangeCallback(playerId: String): ContentStateChangeCallback {
        return ContentStateChangeCallback {
            scope.launch {
                mutex.withLock {
                    // Every state is recorded, including ignored ones, because executeOperation
                    // reads this map to decide whether to wait.
                    playerIdToContentState[playerId] = it.contentState
                    when (it.contentState) {
                        // These states end an in-flight operation. One occurrence of the id is
                        // dropped from each type's list, then the queue advances.
                        ContentState.Ready,
                        ContentState.Error,
                        ContentState.Blocked,
                        ContentState.Unloaded -> {
                            // Remove the first in-flight operation matching this player
                            inFlightOperations.values.forEach { operations ->
                                operations.remove(playerId)
                            }
                            PlayerDLog.devf("PlayerActionQueue operation completed for player $playerId with state: $it")
                            processNextOperation()
                        }
                        else -> {
                            PlayerDLog.devf("PlayerActionQueue ignoring state change: ${it.contentState} for player$playerId")
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes the next operation in the queue
     */
    private fun processNextOperation() {
        // If there is any in flight START operation then WAIT
        if (inFlightOperations[OperationType.START]?.isNotEmpty() == true) {
            // START has priority, so nothing else runs while one is in flight. A queued START may
            // still run while a LOAD is in flight, but a LOAD waits for both.
            return
        }
        // If there is a queued up START operation then trigger that or else wait
        if (queuedOperations[OperationType.START]?.isNotEmpty() == true) {
            executeOperation(OperationType.START)
            return
        }

        // If there is any in flight LOAD operation then WAIT
        if (inFlightOperations[OperationType.LOAD]?.isNotEmpty() == true) {
            return
        }
        // If there is a queued up LOAD operation then trigger that or else WAIT
        if (queuedOperations[OperationType.LOAD]?.isNotEmpty() == true) {
            // Reached only when no START is queued or in flight and no LOAD is in flight.
            executeOperation(OperationType.LOAD)
        }
    }

    /**
     * Executes the operation from the specified OperationType queue and updates the in flight list
     */
    private fun executeOperation(type: OperationType) {
        // Remove the head play operation
        val operation = queuedOperations[type]?.removeAt(0) ?: return

        PlayerDLog.devf("PlayerActionQueue executing operation for player ${operation.playerId}: ${operation.type}")
        // A player already Ready or Error is not tracked in flight. Its action runs and the next
        // operation is tried at once, so three queued LOADs for Ready players all run within one
        // call.
        if (playerIdToContentState[operation.playerId] == ContentState.Ready ||
            playerIdToContentState[operation.playerId] == ContentState.Error
        ) {
            // The action runs while the mutex is held, so a slow action delays every other queue
            // step.
            operation.action(operation.content, operation.renderingConfig)
            // No need to deregister callback this will be done when REMOVE is called
            // as in here we have a list of players and initialized before this is invoked
            processNextOperation()
        } else {
            // Maintain the operation in flight
            // This will be removed when it receives ContentStateChange callback.
            inFlightOperations[operation.type]?.add(operation.playerId)
            // The slot stays taken until this player reports Ready, Error, Blocked or Unloaded, or
            // remove is called for it.
            operation.action(operation.content, operation.renderingConfig)
        }
    }

    /**
     * Represents an operation
     */
    private data class PlayerOperation(
        val playerId: String,
        val content: ContentConfig,
        val renderingConfig: RenderingConfig?,
        val action: (ContentConfig, RenderingConfig?) -> Unit,
        val type: OperationType
    )
}
