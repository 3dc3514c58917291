/*
 * Fans the player screen's state collectors out on the scope it is called on, each in its own
 * coroutine.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts one child coroutine per view model flow the player screen reacts to, so a collector that
 * suspends never holds up the others. They end with the scope, which the activity ties to the
 * STARTED state.
 */
internal fun CoroutineScope.collectStatesOnStart(activity: PlayerActivity) {
    // The first three collect through PlayerActivity's own functions. Each of the rest wraps the
    // activity in a collector object created fresh on every start. Launch order does not decide
    // the order in which events are handled.
    launch { activity.collectStartPlay() }
    launch { activity.collectNavigateToLogin() }
    launch { activity.collectNavigateToChoosePlan() }
    launch { ClosePlayerCollector(activity).collect() }
    launch { KickOutCollector(activity).collect() }
    launch { MovePlayerToPositionCollector(activity).collect() }
    launch { NetworkStatusCollector(activity).collect() }
    launch { PlayContinuationCollector(activity).collect() }
    launch { PlayerErrorDialogCollector(activity).collect() }
    launch { PlayerReadyCollector(activity).collect() }
    launch { StreamSelectionDialogCollector(activity).collect() }
    launch { StreamUrlExceptionCollector(activity).collect() }
    launch { TrackSelectionDialogCollector(activity).collect() }
}
