package com.norrivan.presentation.player.movie

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

// Counts down from timer to 1 at one tick per second, then runs the default
// binge action if the binge buttons are still shown.
suspend fun startBingeTimerCollection(timer: Int, model: MoviePlayerViewModel) {
    ((timer - 1) downTo 1).asFlow()
        .onEach { delay(1000) }
        .onStart { emit(timer) }
        .onCompletion {
            // onCompletion also runs on cancellation. Timer 3 emits 3, 2, 1 over 2 s, then acts at
            // once.
            if (model.showBingeButtons.value) model.executeDefaultBingeAction()
        }.collect(BingeTimerCollector(model))
}
