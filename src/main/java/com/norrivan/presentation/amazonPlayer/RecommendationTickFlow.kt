package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the starting value of the recommendation countdown when the flow starts.
 */
class RecommendationTickFlow {
    suspend fun collectInto(collector: FlowCollector<Int>) {
        // Fixed start value of 10, emitted before any countdown value.
        collector.emit(10)
    }
}
