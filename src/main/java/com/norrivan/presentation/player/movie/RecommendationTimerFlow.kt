package com.norrivan.presentation.player.movie

import kotlinx.coroutines.flow.FlowCollector

// Start action of the recommendation countdown: emits the initial value.
suspend fun FlowCollector<Int>.recommendationTimerFlow() {
    // Fixed start value: the recommendation countdown always begins at 10.
    emit(10)
}
