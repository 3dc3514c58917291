/*
 * Sends one timer value downstream through the receiving Int FlowCollector.
 */
package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun FlowCollector<Int>.emitTimer(timer: Int) {
    emit(timer)
}
