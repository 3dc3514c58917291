/*
 * postUserLoggedIn sends a signal into a process-wide channel, and collectors receive it through
 * resultFlow.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object StartupResultHandler {

    /**
     * With CONFLATED, send never suspends, and repeated posts before a receive collapse into one.
     */
    private val _resultFlow = Channel<Unit>(Channel.CONFLATED)

    /**
     * receiveAsFlow delivers each signal to a single collector only, even when several collectors
     * are active.
     */
    val resultFlow: Flow<Unit> = _resultFlow.receiveAsFlow()

    suspend fun postUserLoggedIn() {
        _resultFlow.send(Unit)
    }
}
