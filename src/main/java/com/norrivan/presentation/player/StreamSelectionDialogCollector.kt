/*
 * Passes every stream-selection emission from the view model, unchanged, to the activity's
 * showStreamSelectionDialog method.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

class StreamSelectionDialogCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.showStreamSelectionDialog.collectLatest {
            activity.showStreamSelectionDialog(it)
        }
    }
}
