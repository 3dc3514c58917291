/*
 * Collects Int timer values and copies each one into the model's UI state as bingeTimer.
 */
package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.flow.FlowCollector

private class BingeTimerCollector(
    private val model: AmazonPlayerViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model.setState { it.copy(bingeTimer = value) }
    }
}
