/*
 * Adds each emission to the activity's streamIdsWithDrmException with plus-assign, so values build
 * up across emissions instead of replacing earlier ones.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class StreamUrlExceptionCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.streamUrlExceptionList.collectLatest {
            activity.streamIdsWithDrmException += it
        }
    }
}
