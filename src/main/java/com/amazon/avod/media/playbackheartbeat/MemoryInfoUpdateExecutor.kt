package com.amazon.avod.media.playbackheartbeat

import com.amazon.atvplaybackresource.SyeCdn
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.pmet.ContentTypePivot
import com.amazon.avod.pmet.PlaybackPmetMetricReporter
import com.amazon.avod.pmet.PlaybackPmetReportingConfig
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Handles scheduling and executing of update events for device memory states.
 */
class MemoryInfoUpdateExecutor(private val executor: ScheduledThreadPoolExecutor, 
                               private val schedulingMutex: Any, 
                               private val videoSpecification: VideoSpecification,
                               private val playbackPmetMetricReporter: PlaybackPmetMetricReporter) {

    private var memoryInfoUpdateFuture: ScheduledFuture<*>? = null

    private val playbackPmetReportingConfig: PlaybackPmetReportingConfig
    private val periodicMemoryInfoUpdateIntervalInSecond: Int
    private val isMemoryUtilizationPmetReportingEnabled: Boolean
    /**
     * Controls if [com.amazon.avod.media.playbackheartbeat.MemoryInfoUpdateExecutor] is enabled or not for a particular device.
     */
    private val isPeriodicMemoryInfoUpdateEnabled: Boolean

    // The same runnable instance is scheduled and removed from the executor.
    private val memoryInfoUpdateRunnable: Runnable by lazy { MemoryInfoUpdateRunnable(this) }

    private val isLive: Boolean
        get() = videoSpecification.isLiveStream

    private val isRapidRecap: Boolean
        get() = videoSpecification.isRapidRecapRequest

    private fun isSyePlayback(): Boolean {
        val syeUrls: List<SyeCdn> = videoSpecification.syeUrls
        return !syeUrls.isEmpty()
    }

    /**
     * A newly scheduled report request should overwrite any previously scheduled request.
     *
     * @param delayInSec
     * the memory info report delay time.
     */
    fun scheduleMemoryInfoUpdate(delayInSec: Int) {
        // This is checked before taking the mutex, so a disabled device never touches the
        // executor.
        if (!isPeriodicMemoryInfoUpdateEnabled) {
            return
        }

        // Memory usage is not tracked for SYE playback.
        if (isSyePlayback()) {
            PlayerDLog.logf("MemoryInfoUpdateExecutor download and sye playback do not need to track memory usage, not sending memory info update")
            return
        }

        // Clearing and scheduling under the same mutex keeps at most one pending update. Two
        // callers cannot both leave a future behind.
        synchronized(schedulingMutex) {
            clearScheduledMemoryInfoUpdates()
            PlayerDLog.devf("MemoryInfoUpdateExecutor scheduling memory info update delay %d seconds", delayInSec)
            memoryInfoUpdateFuture = executor.schedule(memoryInfoUpdateRunnable, delayInSec.toLong(), TimeUnit.SECONDS)
        }
    }

    fun clearScheduledMemoryInfoUpdates() {/*
         * Completely cancel all PeriodicMemoryInfoUpdates. Note that this includes
         * this current pending one, if it hasn't been run yet.
         */synchronized(schedulingMutex) {
            // The runnable is removed and the stored future cancelled, with interruption allowed.
            // Purge then drops cancelled tasks from the executor queue.
            executor.remove(memoryInfoUpdateRunnable)
            if (memoryInfoUpdateFuture != null) {
                memoryInfoUpdateFuture!!.cancel(true)
                memoryInfoUpdateFuture = null
            }
            executor.purge()
        }
    }

    private class MemoryInfoUpdateRunnable(memoryInfoUpdateExecutor: MemoryInfoUpdateExecutor) : Runnable {
        val memoryInfoUpdateExecutor: MemoryInfoUpdateExecutor
        override fun run() {
            PlayerDLog.devf("MemoryInfoUpdateExecutor reporting memory information")
            // The task reports first, then schedules the next run one interval later. Only
            // clearScheduledMemoryInfoUpdates or the checks in scheduleMemoryInfoUpdate end this
            // chain.
            memoryInfoUpdateExecutor.reportMemoryInfoUpdate()
            /*
             * Schedule another memory info update with delay value set to the
             * memory info report update interval; hence PeriodicMemoryInfoUpdate.
             */synchronized(memoryInfoUpdateExecutor.schedulingMutex) {
                if (memoryInfoUpdateExecutor.memoryInfoUpdateFuture != null) {
                    memoryInfoUpdateExecutor.scheduleMemoryInfoUpdate(memoryInfoUpdateExecutor.periodicMemoryInfoUpdateIntervalInSecond)
                }
            }
        }

        init {
            this.memoryInfoUpdateExecutor = memoryInfoUpdateExecutor
        }
    }

    private fun reportMemoryInfoUpdate() {
        // Reporting can be off while periodic scheduling stays on. The chain then keeps
        // rescheduling without reporting anything.
        if (isMemoryUtilizationPmetReportingEnabled) {
            var pivot = ContentTypePivot.VOD
            // Live takes precedence over rapid recap. Anything else is reported as VOD.
            if (isLive) {
                pivot = ContentTypePivot.LIVE
            } else if (isRapidRecap) {
                pivot = ContentTypePivot.RECAP
            }
            playbackPmetMetricReporter.reportMemoryUtilizationEvents(pivot)
        }
    }

    /**
     * Config values are read once here, so later config changes do not affect this instance.
     */
    init {
        playbackPmetReportingConfig = PlaybackPmetReportingConfig.getInstance()
        periodicMemoryInfoUpdateIntervalInSecond = playbackPmetReportingConfig.getPeriodicMemoryInfoUpdateIntervalInSecond().totalSeconds.toInt()
        isMemoryUtilizationPmetReportingEnabled = playbackPmetReportingConfig.isMemoryUtilizationPmetReportingEnabled()
        isPeriodicMemoryInfoUpdateEnabled = playbackPmetReportingConfig.isPeriodicMemoryInfoUpdateEnabled()
    }
}
