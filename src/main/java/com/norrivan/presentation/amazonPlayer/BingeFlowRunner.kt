package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Runs the binge countdown as a Kotlin Flow, counting down from timer - 1 to 1.
 */
internal class BingeFlowRunner(
    private val timer: Int,
    private val viewModel: AmazonPlayerViewModel,
) {
    /**
     * With timer 5 this emits 4, 3, 2, 1; a timer of 1 or less emits nothing.
     */
    suspend fun run() {
        (timer - 1 downTo 1).asFlow()
            .onEach(bingeOnEach())
            .onStart(bingeOnStart(timer))
            .onCompletion(bingeOnCompletion(viewModel))
            .collect(BingeFlowCollector(viewModel))
    }
}
