/*
 * Runs side effects from a flow while the composable is in composition. A main-thread coroutine
 * feeds the effects through throttle into the handler and is cancelled on dispose. Throttle spaces
 * emissions about 500 ms apart and keeps the newest value.
 */
package com.norrivan.presentationcommon.components

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

@Composable
fun <SideEffect : ViewSideEffect> HandleEffects(
    effects: Flow<SideEffect>,
    handleEffect: suspend (SideEffect) -> Unit,
) {
    // Keyed on Unit, so collection starts once per entry into composition, using the effects and
    // handleEffect captured then.
    DisposableEffect(Unit) {
        val effectsJob = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            // collectLatest cancels a handler that is still running when the next effect arrives.
            effects.throttle(500L).collectLatest(handleEffect)
        }
        onDispose { effectsJob.cancel() }
    }
}

/**
 * Emits a value at once when the previous emission is older than [waitMillis];
 * otherwise only the latest value is emitted once the wait window has passed.
 */
private fun <T> Flow<T>.throttle(waitMillis: Long): Flow<T> = flow {
    coroutineScope {
        var nextMillis = 0L
        var delayPost: Deferred<Unit>? = null
        val context = coroutineContext
        collect { value ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // With waitMillis 500, a value at 1000 emits and sets 1500; values at 1200 and 1300
            // each reschedule, so only the 1300 value emits, at 1500.
            when {
                nextMillis < uptimeMillis -> {
                    nextMillis = uptimeMillis + waitMillis
                    emit(value)
                    delayPost?.cancel()
                }
                else -> {
                    val delayNext = nextMillis
                    delayPost?.cancel()
                    delayPost = async(Dispatchers.Default) {
                        delay(nextMillis - uptimeMillis)
                        // Drops the post if nextMillis has moved since it was scheduled.
                        if (delayNext == nextMillis) {
                            nextMillis = SystemClock.uptimeMillis() + waitMillis
                            // Emits in the collector's context, since a flow may not emit from
                            // another context.
                            withContext(context) {
                                emit(value)
                            }
                        }
                    }
                }
            }
        }
    }
}
