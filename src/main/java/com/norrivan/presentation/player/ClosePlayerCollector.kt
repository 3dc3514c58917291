/*
 * Runs the activity's back handling whenever the view model emits a close-player signal.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class ClosePlayerCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.closePlayer.collectLatest { activity.handleBackPressed() }
    }
}
