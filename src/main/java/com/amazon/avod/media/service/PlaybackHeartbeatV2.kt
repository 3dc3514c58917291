package com.amazon.avod.media.service

import com.amazon.avod.event.PlaybackEventTransport
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.ads.AdBreak
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdEnabledVideoEventListener
import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.ads.AdError
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playbackheartbeat.MemoryInfoUpdateExecutor
import com.amazon.avod.media.playbackheartbeat.PlaybackSessionUpdateExecutor
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceExecutor
import com.amazon.avod.perf.Profiler
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackStateEventListener
import com.amazon.avod.playbackclient.heartbeat.HeartbeatListener
import com.amazon.avod.pmet.PlaybackPmetMetricReporter
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.StreamIntent

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends playback heartbeats and playback events.
 *
 * Call PlaybackHeartbeatV2.attachToPlayer on this object to listen for changes and send the heartbeats.
 */
class PlaybackHeartbeatV2(val videoOptions: VideoOptions,
                          val videoSpecification: VideoSpecification,
                          val eventTransport: PlaybackEventTransport) {
    /* ************* PUBLIC VARIABLES ************* */

    /**
     * Execution block for periodically collecting and sending MemoryInfoUpdateEvents. Initialized in attachToPlayer.
     */
    lateinit var memoryInfoUpdateExecutor : MemoryInfoUpdateExecutor

    /**
     * Execution block for periodically collecting and sending PlaybackSessionsUpdateEvents. Initialized in
     * attachToPlayer.
     */
    lateinit var playbackSessionUpdateExecutor : PlaybackSessionUpdateExecutor


    /**
     * Execution block for sending events to different stages of PlaybackService. Initialized in attachToPlayer.
     */
    lateinit var playbackEventServiceExecutor : PlaybackEventServiceExecutor

    /**
     * Set once by the first onStart and never reset. Together with playbackComplete it gives the
     * lifecycle not started, started, complete; events outside the started-and-not-complete window
     * are dropped.
     */
    private var playbackStarted : Boolean = false

    /**
     * Set once by onStop and never reset, so a stopped instance cannot start again: a later
     * onStart returns early.
     */
    private var playbackComplete: Boolean = false

    /* ************* PRIVATE VARIABLES ************* */

    /**
     * This is lazily initialized once so that all executors created in attachToPlayer share the same
     * single-threaded executor service.
     */
    private val executor: ScheduledThreadPoolExecutor by lazy {
        // One thread means tasks from all three executors run one at a time. Being lazy, the pool
        // is built on first use, which is attachToPlayer.
        ScheduledExecutorBuilder.newBuilderFor(this)
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .build()
    }

    /**
     * Shared with the executors to serialize event scheduling.
     */
    private val schedulingMutex = Any()

    /**
     * Stores the current stream intent of the playback pipeline.
     */
    private var streamIntentInternal = StreamIntent.Engaged

    /**
     * Tracks whether the first RENDERER_LOOP_END seek of a quick clip request has been bookmarked.
     * Reset when the stream intent changes.
     */
    private val hasBookmarkedOnFirstLoopEnd = AtomicBoolean(false)

    /**
     * The MetricReporter object that can be used for reporting
     * playback metrics
     */
    private var playbackPmetMetricReporter: PlaybackPmetMetricReporter = PlaybackPmetMetricReporter.getInstance()

    /**
     * Attached to the Player to detect playback updates such as start, stop, pause, resume and seeks.
     *
     * For quick clip requests, only the first RENDERER_LOOP_END seek is bookmarked; subsequent
     * RENDERER_LOOP_END seeks are skipped until the stream intent changes.
     */
    private val mVideoPlayerListener = object : PlaybackStateEventListener {
        override fun onStart(playbackEventContext: PlaybackEventContext) {
            // Makes onStart run once; a second start would schedule duplicate memory and session
            // updates.
            if (playbackStarted || playbackComplete) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onStart PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            if (!playbackStarted) {
                playbackStarted = true
            }

            // Begin scheduling of MemoryInfoUpdateEvents and PlaybackSessionUpdateEvents
            memoryInfoUpdateExecutor.scheduleMemoryInfoUpdate(0)
            playbackSessionUpdateExecutor.schedulePlaybackSessionsReportingEvent(0)
        }

        /**
         * Marks playback as complete, stops the playback session and clears all scheduled updates.
         */
        override fun onStop(playbackEventContext: PlaybackEventContext) {
            // A stop before any start, or a repeated stop, is ignored.
            if (playbackComplete || !playbackStarted) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onStop PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            // Set before the calls below, so if callStopSession throws, a later onStop returns
            // early and the scheduled updates stay scheduled.
            playbackComplete = true

            // The session is stopped before the periodic updates are cleared.
            playbackEventServiceExecutor.callStopSession()

            memoryInfoUpdateExecutor.clearScheduledMemoryInfoUpdates()
            playbackSessionUpdateExecutor.clearScheduledPlaybackSessionsReportingEvents()
        }

        override fun onResume(playbackEventContext: PlaybackEventContext) {
            if (playbackComplete || !playbackStarted) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onResume PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            playbackEventServiceExecutor.onResume()
        }

        override fun onPause(playbackEventContext: PlaybackEventContext) {
            if (playbackComplete || !playbackStarted) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onPause PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            playbackEventServiceExecutor.onPause()
        }

        override fun onSeekStart(targetSeekTime: TimeSpan, playbackEventContext: PlaybackEventContext) {
            // Seek starts of other requests are ignored entirely, and before the lifecycle check,
            // so nothing is logged for them.
            if (!videoSpecification.isQuickClipRequest()) {
                PlayerDLog.devf("PlaybackHeartbeatV2.onSeekStart: Not a QuickClip request, skipping")
                return
            }

            if (playbackComplete || !playbackStarted) {
                PlayerDLog.devf("PlaybackHeartbeatV2.onSeekStart PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            // Only the first RENDERER_LOOP_END seek start of each stream intent reaches the
            // executor; every other seek start does nothing.
            if (isRendererLoopEndSeek(playbackEventContext)) {
                // compareAndSet lets exactly one caller win even under concurrent calls. Example:
                // a clip loops three times under one intent, giving one bookmark; after an intent
                // change the next loop bookmarks again.
                if (hasBookmarkedOnFirstLoopEnd.compareAndSet(false, true)) {
                    PlayerDLog.devf("PlaybackHeartbeatV2 onSeekStart: First RENDERER_LOOP_END, bookmarking")
                    playbackEventServiceExecutor.onSeekStart()
                    return
                } else {
                    PlayerDLog.devf("PlaybackHeartbeatV2 onSeekStart: Subsequent RENDERER_LOOP_END, skipping bookmark")
                    return
                }
            }
        }

        override fun onSeekEnd(playbackEventContext: PlaybackEventContext) {
            if (playbackComplete || !playbackStarted) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onSeekEnd PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            // Loop-end seek ends of quick clips are never forwarded; all other seek ends are, even
            // when their seek start was skipped.
            if (videoSpecification.isQuickClipRequest() && isRendererLoopEndSeek(playbackEventContext)) {
                PlayerDLog.devf("PlaybackHeartbeatV2 onSeekEnd: RENDERER_LOOP_END, skipping")
                return
            }

            playbackEventServiceExecutor.onSeekEnd()
        }

        // A restart keeps the same playback session, so the heartbeat needs no action.
        override fun onRestartSuccess() {}
    }

    /**
     * Listens to ad events; the end of an ad break is forwarded to the playback event service executor.
     */
    private val adEnabledVideoEventListener = object : AdEnabledVideoEventListener {
        // Ad errors and begin events need no heartbeat action.
        override fun onAdBreakError(adBreak: AdBreak, error: AdError) {}

        override fun onAdClipError(adClip: AdClip, error: AdError) {}

        override fun onBeginAdBreak(adBreak: AdBreak) {}

        override fun onEndAdBreak(adBreak: AdBreak) {
            // An ad break ending before start or after stop is dropped.
            if (playbackComplete || !playbackStarted) {
                PlayerDLog.warnf("PlaybackHeartbeatV2.onEndAdBreak PlaybackComplete=%b, PlaybackStarted=%b, returning",
                                 playbackComplete, playbackStarted)
                return
            }

            playbackEventServiceExecutor.onEndAdBreak()
        }

        override fun onBeginAdClip(adClip: AdClip) {}

        override fun onEndAdClip(adClip: AdClip) {}
    }

    /* ************* PUBLIC FUNCTIONS ************* */

    /**
     * Creates the executors for this player and attaches the playback listener to it.
     */
    fun attachToPlayer(videoPlayer: VideoPlayer) {
        PlayerDLog.logf("PlaybackHeartbeatV2 attachToPlayer")

        // attachToPlayer must run before any listener callback, addHeartbeatListener,
        // setBookmarkKeys or a differing onStreamIntentChanged; otherwise reading these lateinit
        // properties throws UninitializedPropertyAccessException.
        playbackEventServiceExecutor = PlaybackEventServiceExecutor(executor,
                                                                    schedulingMutex,
                                                                    videoOptions,
                                                                    videoPlayer,
                                                                    videoSpecification,
                                                                    eventTransport)

        memoryInfoUpdateExecutor = MemoryInfoUpdateExecutor(executor,
                                                            schedulingMutex,
                                                            videoSpecification,
                                                            playbackPmetMetricReporter)

        playbackSessionUpdateExecutor = PlaybackSessionUpdateExecutor(executor,
                                                                      schedulingMutex,
                                                                      videoPlayer,
                                                                      videoSpecification,
                                                                      playbackPmetMetricReporter)

        // Added only after all three executors exist, so callbacks never find an uninitialized
        // executor.
        videoPlayer.addListener(mVideoPlayerListener)
    }

    /**
     * Allows external callers to provide their own heartbeat listeners for videos.
     */
    fun addHeartbeatListener(listener: HeartbeatListener) {
        // Throws if called before attachToPlayer, because the executor is lateinit.
        playbackEventServiceExecutor.addHeartbeatListener(listener)
    }

    /**
     * Delegates functionality to PlaybackEventServiceExecutor to setup the bookmark keys for playback.
     */
    fun setBookmarkKeys(primaryKey: String, secondaryKey: String?) {
        playbackEventServiceExecutor.setBookmarkKeys(primaryKey, secondaryKey)
    }

    /**
     * Begins listening to ad events of the given ad-enabled presentation.
     */
    fun setupAdListener(videoPresentation: AdEnabledVideoPresentation) {
        // The same listener instance is used here and in removeAdListener, so removal matches the
        // registration.
        videoPresentation.addAdEventListener(adEnabledVideoEventListener)
    }

    /**
     * Stops listening to ad events of the given ad-enabled presentation.
     */
    fun removeAdListener(videoPresentation: AdEnabledVideoPresentation) {
        videoPresentation.removeAdEventListener(adEnabledVideoEventListener)
    }
    
    /**
     * Listens to stream intent changes, also before "onStart" has been called. When the intent differs from the
     * current one, the first-loop bookmark flag is reset and the new intent is forwarded.
     */
    fun onStreamIntentChanged(streamIntent: StreamIntent) {
        PlayerDLog.logf("PlaybackHeartbeatV2 onStreamIntentChanged: " + streamIntent.name)
        // Uses the mutex shared with the executors, so an intent change is serialized with their
        // event scheduling.
        synchronized(schedulingMutex) {
            // A repeated intent neither resets the flag nor is forwarded. Before attachToPlayer,
            // only an intent equal to Engaged is safe to pass, since any other one reaches the
            // lateinit executor.
            if (streamIntent != streamIntentInternal) {
                // Reset before forwarding, so the first loop end under the new intent is
                // bookmarked.
                hasBookmarkedOnFirstLoopEnd.set(false)
                streamIntentInternal = streamIntent
                playbackEventServiceExecutor.onStreamIntentChanged(streamIntent)
            }
        }
    }

    private fun isRendererLoopEndSeek(playbackEventContext: PlaybackEventContext): Boolean {
        val seekCause = playbackEventContext.getSeekCause()

        // A null cause is not a loop end; the match is exact and case-sensitive.
        return seekCause != null && seekCause.equals("RENDERER_LOOP_END")
    }
}
