/*
 * Seeks the player to each position the view model emits; emissions arriving while no player
 * exists are dropped.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class MovePlayerToPositionCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.movePlayerToPosition.collectLatest { position ->
            activity.player?.seekTo(position)
        }
    }
}
