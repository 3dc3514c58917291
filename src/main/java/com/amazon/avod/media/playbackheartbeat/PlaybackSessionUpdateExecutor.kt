/*
 * Periodically reports a playback session metric for the current title through the PMET reporter.
 * schedulePlaybackSessionsReportingEvent replaces any pending report with one due after the given
 * number of minutes. When that report runs, the runnable reports and, if the future has not been
 * cleared, schedules the next report after the configured interval, forming a repeating chain.
 * clearScheduledPlaybackSessionsReportingEvents breaks the chain. All scheduling state is guarded
 * by the shared schedulingMutex. Nothing is scheduled when config disables reporting or when Sye
 * URLs are present.
 */
package com.amazon.avod.media.playbackheartbeat

import com.amazon.atvplaybackresource.SyeCdn
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.pmet.ContentTypePivot
import com.amazon.avod.pmet.PlaybackPmetMetricReporter
import com.amazon.avod.pmet.PlaybackPmetReportingConfig
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PlaybackSessionUpdateExecutor(private val executor: ScheduledThreadPoolExecutor, 
                                    private val schedulingMutex: Any, 
                                    private val videoPlayer: VideoPlayer,
                                    private val videoSpecification: VideoSpecification,
                                    private val playbackPmetMetricReporter: PlaybackPmetMetricReporter) {

    /**
     * This is non-null while a report is pending. The runnable checks it to decide whether to
     * reschedule, so clearing it stops the repetition.
     */
    private var playbackSessionsReportingEventFuture: ScheduledFuture<*>? = null

    private val playbackPmetReportingConfig: PlaybackPmetReportingConfig
    /**
     * The interval and the enabled flag are read once from config during construction.
     */
    private val playbackSessionsReportingEventIntervalMins: Int
    private val isPlaybackSessionsReportingEnabled: Boolean

    // The same runnable instance is scheduled and removed from the executor.
    private val playbackSessionsReportingEventRunnable: Runnable by lazy { PlaybackSessionsReportingEventRunnable(this) }

    private val isLive: Boolean
        get() = videoSpecification.isLiveStream

    private val isRapidRecap: Boolean
        get() = videoSpecification.isRapidRecapRequest

    private fun isSyePlayback(): Boolean {
        val syeUrls: List<SyeCdn> = videoSpecification.syeUrls
        return !syeUrls.isEmpty()
    }

    private val currentCdn: String?
        get() = videoPlayer.getPlaybackExperienceController().getCurrentCdn()

    private val currentOrigin: String?
        get() = videoPlayer.getPlaybackExperienceController().getCurrentOrigin()

    private val titleId: String
        get() {
            return videoSpecification.getTitleId()
        }

    /**
     * A newly scheduled report request should overwrite any previously scheduled request.
     *
     * @param delayInMins
     * the playback session reporting delay time.
     */
    fun schedulePlaybackSessionsReportingEvent(delayInMins: Int) {
        // This returns before taking the mutex, so a disabled executor schedules nothing and
        // leaves any earlier future untouched.
        if (!isPlaybackSessionsReportingEnabled) {
            return
        }

        // Any non-empty Sye URL list counts as Sye playback, and reporting is skipped.
        if (isSyePlayback()) {
            PlayerDLog.logf("PlaybackSessionUpdateExecutor download and sye playback do not need to track concurrent sessions, not sending playback session reporting event")
            return
        }

        synchronized(schedulingMutex) {
            // Clearing first keeps at most one report pending. JVM monitors are reentrant, so the
            // clear method can take the same mutex again here.
            clearScheduledPlaybackSessionsReportingEvents()
            PlayerDLog.devf("PlaybackSessionUpdateExecutor scheduling playback session reporting delay %d minutes", delayInMins)
            // The same runnable instance is scheduled each time, so the clear method's remove call
            // can find it in the queue.
            playbackSessionsReportingEventFuture = executor.schedule(playbackSessionsReportingEventRunnable, delayInMins.toLong(), TimeUnit.MINUTES)
        }
    }

    fun clearScheduledPlaybackSessionsReportingEvents() {
        /*
         * Completely cancel all PeriodicPlaybackSessionsReportingEvents. Note that
         * this includes this current pending one, if it hasn't been run yet.
         */
        synchronized(schedulingMutex) {
            // remove drops the task if it has not started. cancel(true) also interrupts it if it
            // is running, and purge discards cancelled tasks from the queue.
            executor.remove(playbackSessionsReportingEventRunnable)
            if (playbackSessionsReportingEventFuture != null) {
                playbackSessionsReportingEventFuture!!.cancel(true)
                playbackSessionsReportingEventFuture = null
            }
            executor.purge()
        }
    }

    private class PlaybackSessionsReportingEventRunnable(playbackSessionUpdateExecutor: PlaybackSessionUpdateExecutor) : Runnable {
        val playbackSessionUpdateExecutor: PlaybackSessionUpdateExecutor
        override fun run() {
            PlayerDLog.devf("PlaybackSessionUpdateExecutor reporting playback session")
            playbackSessionUpdateExecutor.reportPlaybackSessionEvent()
            /*
             * Schedule another playback session reporting event with delay value set to
             * the playback session reporting interval; hence
             * PeriodicPlaybackSessionsReportingEvent.
             */
            synchronized(playbackSessionUpdateExecutor.schedulingMutex) {
                // A null future here means clear was called while this run was in progress. The
                // report has already been sent, but the chain stops.
                if (playbackSessionUpdateExecutor.playbackSessionsReportingEventFuture == null) {
                    return
                }
                // Rescheduling goes through the public method, so disabled config or Sye playback
                // also end the chain. The new future replaces the one that just ran.
                playbackSessionUpdateExecutor.schedulePlaybackSessionsReportingEvent(playbackSessionUpdateExecutor.playbackSessionsReportingEventIntervalMins)
            }
        }

        init {
            this.playbackSessionUpdateExecutor = playbackSessionUpdateExecutor
        }
    }

    private fun reportPlaybackSessionEvent() {
        // Live takes priority over rapid recap, and VOD is used when neither applies.
        var pivot = ContentTypePivot.VOD
        if (isLive) {
            pivot = ContentTypePivot.LIVE
        } else if (isRapidRecap) {
            pivot = ContentTypePivot.RECAP
        }
        // CDN, origin and title are read at report time, so each report reflects the player's
        // state at that moment. CDN and origin may be null.
        playbackPmetMetricReporter.reportPlaybackSessionEvent(pivot,currentCdn, currentOrigin, titleId)
    }

    init {
        playbackPmetReportingConfig = PlaybackPmetReportingConfig.getInstance()
        // This interval applies to every run after the first. The first delay comes from the
        // caller.
        playbackSessionsReportingEventIntervalMins = playbackPmetReportingConfig.getPlaybackSessionsReportingEventDefaultIntervalMins()
        isPlaybackSessionsReportingEnabled = playbackPmetReportingConfig.isPlaybackSessionsPmetReportingEnabled()
    }
}
