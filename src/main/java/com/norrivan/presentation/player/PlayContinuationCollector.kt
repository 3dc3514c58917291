/*
 * Resumes the activity's player on each continue-play emission, ignoring the emitted value; a null
 * player is skipped.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class PlayContinuationCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.shouldContinuePlay.collectLatest {
            activity.player?.play()
        }
    }
}
