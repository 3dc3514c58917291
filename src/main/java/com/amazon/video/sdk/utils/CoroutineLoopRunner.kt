/*
 * Runs a suspend block over and over on a coroutine, waiting a set interval between calls and
 * passing the running total of intervals so far. start launches one loop unless the atomic flag
 * shows one is already running. stop resets the total, clears the flag and cancels the job, so a
 * later start counts again from zero.
 */
package com.amazon.video.sdk.utils

import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class CoroutineLoopRunner(
    private var intervalInMs: Long,
    private val name: String? = null,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val coroutineScope: CoroutineScope = CoroutineScope(dispatcher),
    private val block: suspend (coroutineScope: CoroutineScope, now: Long) -> Unit
) {
    private var looperJob: Job? = null
    private val loopingFlag = AtomicBoolean(false)
    private val elapsedDuration = AtomicLong(0)

    val isLooping: Boolean get() = loopingFlag.get()
    val elapsedDurationInMs: Long get() = elapsedDuration.get()

    fun start() {
        // getAndSet checks and claims the flag in one step, so when two start calls race only one
        // of them launches a loop.
        if (loopingFlag.getAndSet(true)) {
            PlayerDLog.devf("$LOG_PREFIX:$name:start was called but the looper is running...ignoring")
            return
        }
        PlayerDLog.devf("$LOG_PREFIX:$name:starting looper")
        looperJob = coroutineScope.launch {
            while (isActive) {
                // The total grows before the call, so with an interval of 1000 the block sees
                // 1000, 2000, 3000, and the time the block itself takes is never added. The
                // interval is read again on each pass, so setIntervalInMs takes effect on the next
                // iteration.
                block(this@launch, elapsedDuration.addAndGet(intervalInMs))
                delay(intervalInMs)
            }
        }
    }

    fun stop() {
        PlayerDLog.devf("$LOG_PREFIX:$name:stopping looper")
        elapsedDuration.set(0)
        loopingFlag.set(false)
        looperJob?.cancel()
        looperJob = null
    }

    fun setIntervalInMs(intervalInMs: Long) {
        this.intervalInMs = intervalInMs
    }

    companion object {
        private const val LOG_PREFIX = "CoroutineLoopRunner"
        val ONE_SECOND_IN_MS = TimeUnit.SECONDS.toMillis(1)
    }
}
