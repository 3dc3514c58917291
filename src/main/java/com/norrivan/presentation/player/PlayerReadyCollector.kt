/*
 * Sets up the activity's tracks each time the view model reports the player ready.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class PlayerReadyCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.playerReady.collectLatest {
            activity.setUpTracks()
        }
    }
}
