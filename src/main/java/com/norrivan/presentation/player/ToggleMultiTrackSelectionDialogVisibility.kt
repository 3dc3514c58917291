/*
 * Turns the view model's multi-track dialog toggle into a no-argument function value that calls it
 * once per invocation.
 */
package com.norrivan.presentation.player

import com.norrivan.presentationcommon.player.PlayerContract

@Suppress("ClassName")
private class ToggleMultiTrackSelectionDialogVisibility(private val receiver: PlayerContract.ViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.toggleMultiTrackSelectionDialogVisibility()
    }
}
