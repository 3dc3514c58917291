/*
 * Relays every collected Int to model.bingeTimer, suspending until that emit returns.
 */
package com.norrivan.presentation.player.movie

import kotlinx.coroutines.flow.FlowCollector

class BingeTimerCollector(private val model: MoviePlayerViewModel): FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        model.bingeTimer.emit(value)
    }

}
