/*
 * Watches player states and pause or resume actions to decide when a Sye failure should be
 * escalated. The first error arms a one-shot timer of config.maxFallbackTimeoutMillis, reaching
 * playing clears it, and pausing cancels it until resume. When the timer fires, it reports a
 * midstream error if playing was ever reached, otherwise a startup error, using the current
 * domain's consumptionId.
 */
package com.amazon.avod.playback.sye.domain

import com.amazon.avod.playback.sye.listeners.SyeErrorTerminationHandler
import com.amazon.avod.playback.sye.listeners.SyePlaybackStateChangeListener
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SyeConfig
import com.amazon.sye.PlayerState
import com.amazon.sye.player.playerListeners.OnStateChange
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SyeFallbackMonitor(
        val executor: ScheduledExecutorService,
        val config: SyeConfig,
        val domainSelector: SyeDomainSelector,
        val errorTerminationHandler: SyeErrorTerminationHandler
) : OnStateChange, SyePlaybackStateChangeListener {

    var fallbackTimeoutFuture: ScheduledFuture<*>? = null

    // The variable related to error tracking
    private var hasInterrupted = false
    private var hasPlayed = false

    override fun onStateChange(from: PlayerState, to: PlayerState) {
        when (to) {
            PlayerState.kPlaying -> {
                hasInterrupted = false
                hasPlayed = true
                clearFallbackTimer()
            }
            PlayerState.kError -> {
                // Later errors do not restart the timer, because only reaching kPlaying clears
                // hasInterrupted.
                if (!hasInterrupted) { // Only the first error starts the fallback timer
                    hasInterrupted = true
                    setFallbackTimer()
                }
            }
            else -> {}
        }
    }

    override fun onPlaybackStateChangedBy(action: SyePlaybackStateChangeListener.Action,
                                          actionTimeInMillis: Long) {
        // Pausing cancels the timeout but leaves hasInterrupted set, so resuming before playing
        // schedules it again.
        if (action == SyePlaybackStateChangeListener.Action.PAUSE) {
            clearFallbackTimer()
        } else if (action == SyePlaybackStateChangeListener.Action.RESUME && hasInterrupted && fallbackTimeoutFuture == null) {
            setFallbackTimer()
        }
    }

    private fun setFallbackTimer() {
        // If the executor has stopped, nothing is scheduled and the error is never escalated.
        if (executor.isShutdown || executor.isTerminated) return
        fallbackTimeoutFuture = executor.schedule({
            PlayerDLog.logf("SyeFallbackMonitor#setFallbackTimer $hasPlayed")
            // Read when the timer fires, on the executor's thread, not when the timer was set.
            if (hasPlayed) {
                errorTerminationHandler.handleMidstreamError(domainSelector.currentSyeDomain().consumptionId, null)
            } else {
                errorTerminationHandler.handleStartupError(domainSelector.currentSyeDomain().consumptionId)
            }
        }, config.maxFallbackTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    private fun clearFallbackTimer() {
        PlayerDLog.logf("SyeFallbackMonitor#clearFallbackTimer")
        // Passing true lets a task that is already running be interrupted.
        fallbackTimeoutFuture?.cancel(true)
        fallbackTimeoutFuture = null
    }
}
