/*
 * Relays each track-selection flag to the activity, first pausing the player when the flag is true
 * and a player exists.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class TrackSelectionDialogCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.showTrackSelectionDialog.collectLatest {
            if(it) activity.player?.pause()
            activity.showTrackSelectionDialog(it)
        }
    }
}
