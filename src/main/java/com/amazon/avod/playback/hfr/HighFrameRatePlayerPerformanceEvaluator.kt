package com.amazon.avod.playback.hfr

import com.amazon.avod.content.ContentSession
import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.smoothstream.manifest.Manifest
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.content.smoothstream.quality.HighFrameRateQualityHolderInterface
import com.amazon.avod.content.smoothstream.quality.HighFrameRateQualityHolderProvider
import com.amazon.avod.event.PlaybackEventTransport
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.VideoStreamType
import com.amazon.avod.media.playback.support.RendererPerformanceData
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker
import com.amazon.avod.media.service.AVODServiceConfig
import com.amazon.avod.playback.PlaybackRestartEvent
import com.amazon.avod.playback.event.playback.HighFrameRateQualityEvent
import com.amazon.avod.playback.event.playback.RendererDecoderStalledEvent
import com.amazon.avod.playback.hfr.reporting.AsyncHighFrameRatePerfEvaluatorReporter
import com.amazon.avod.playback.hfr.reporting.HighFrameRatePerfEvaluatorReporter
import com.amazon.avod.playback.session.PlaybackSessionContext
import com.amazon.avod.util.PlayerDLog
import com.google.common.annotations.VisibleForTesting
import com.google.common.eventbus.Subscribe
import java.util.NoSuchElementException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * Monitors renderer performance data during High Frame Rate playback. On repeated frame drop anomalies it
 * lowers the bitrate cap, and if that is not possible it may fall back to SFR and restart the player.
 */
class HighFrameRatePlayerPerformanceEvaluator @JvmOverloads constructor(
    /**
     * Source of the HFR quality settings and caps
     */
    private val qualityHolder: HighFrameRateQualityHolderInterface,
    /**
     * The tracker object to detect burst FrameDrop Issue
     */
    private val burstFrameDropEventTracker: SlidingWindowEventTracker,
    /**
     * The tracker object to detect constant FrameDrop Issue
     */
    private val continualFrameDropEventTracker: SlidingWindowEventTracker,
    /**
     * Bus used to receive stall events and to post quality and restart events
     */
    private val playbackEventBus: PlaybackEventTransport,
    /**
     * Are we manually forcing HFR mode (ignoring capabilities)?
     */
    private val forcedHFR: Boolean = AVODServiceConfig.getInstance().isHighFrameRateEnabled,
    /**
     * Reports HFR fallbacks and evaluator usage
     */
    private val reporter: HighFrameRatePerfEvaluatorReporter = AsyncHighFrameRatePerfEvaluatorReporter
) {
    /**
     * This is read once at construction, whereas the stall handler reads
     * qualityHolder.isHFRPerformanceEvaluatorEnabled on every event.
     */
    private val isHFRPerformanceEvaluatorEnabled: Boolean

    /**
     * Min interval to record frame drop
     */
    private val minimumIntervalToRecordFrameDropAnomaly: TimeSpan

    /**
     * Whether or not player is enabled for dynamic bitrate capping
     */
    private val shouldPerformBitrateCapping: Boolean

    /**
     * Whether the evaluator's use has already been reported for this playback
     */
    private var hasReportedInUse: AtomicBoolean

    /**
     * Cache the value at the previous performance report
     */
    private var lastFrameDropCount = 0

    /**
     * Cache the previous performance report time
     */
    private var lastTimeStamp: TimeSpan? = null

    /**
     * Null until initialize. Every lookup through it treats null as having no video stream.
     */
    private var playbackSessionContext: PlaybackSessionContext? = null

    constructor(playbackEventBus: PlaybackEventTransport) :
            this(
                playbackEventBus,
                HighFrameRateQualityHolderProvider.get()
            )

    /**
     * Reading the holder once feeds the same instance to both trackers and the evaluator.
     */
    private constructor(
        playbackEventBus: PlaybackEventTransport,
        highFrameRateQualityHolder: HighFrameRateQualityHolderInterface
    ) :
            this(
                highFrameRateQualityHolder,
                SlidingWindowEventTracker(
                    highFrameRateQualityHolder.burstFrameDropWindowLength,
                    highFrameRateQualityHolder.burstFrameDropWindowThreshold
                ),
                SlidingWindowEventTracker(
                    highFrameRateQualityHolder.continualFrameDropWindowLength,
                    highFrameRateQualityHolder.continualFrameDropWindowThreshold
                ),
                playbackEventBus
            )

    /**
     * Stall events are delivered only after this registration.
     */
    fun initialize(playbackContext: PlaybackSessionContext?) {
        this.playbackSessionContext = playbackContext

        this.playbackEventBus.registerEventBusHandler(this)
    }

    // Unregisters this evaluator from the event bus
    fun terminate() {
        this.playbackEventBus.unregisterEventBusHandler(this)
    }

    @Subscribe
    fun handleRendererDecoderStalledEvent(event: RendererDecoderStalledEvent) {
        // Falls back to 0.0f when the session, manifest or video stream is missing.
        val maxFrameRate =
            playbackSessionContext?.contentSession?.context?.manifest?.videoStream
                ?.maxFrameRate ?: 0.0f

        // All four conditions must hold for SFR fallback. Otherwise a plain renderer-stall restart
        // is posted with the event's timestamp.
        if (qualityHolder.isHFRPerformanceEvaluatorEnabled
            && qualityHolder.shouldSFRFallbackWhenDecoderStalled
            && qualityHolder.isSFRFallbackEnabled
            && qualityHolder.isHighFrameRate(maxFrameRate)
        ) {
            val note = "HFRPerf evaluator identified renderer decoder stall, restarting to trigger SFR fallback"
            PlayerDLog.logf(note)
            disableHFRPlaybackForPerfIssues(HighFrameRateFallbackCause.RENDERER_STALL)
            // The fallback is counted and reported even when no restart is posted.
            if (qualityHolder.isPlayerRestartOnHFRPerformanceAnomalyEnabled) {
                playbackEventBus.postEvent(PlaybackRestartEvent.newStandardFrameRateFallbackRestartEvent(note))
            }
        } else {
            PlayerDLog.logf("HFRPerf evaluator identified %s", event.note)
            playbackEventBus.postEvent(
                PlaybackRestartEvent.newRendererDecoderStalledRestartEvent(
                    event.eventTimeStamp.totalNanoSeconds,
                    event.note
                )
            )
        }
    }

    /**
     * Periodically report the rendering perf info to the HFR player perf evaluator.
     *
     * @param eventTimeStamp       The time when the report comes
     * @param performanceData      The renderer perf data for analysis
     */
    fun processPerformanceData(eventTimeStamp: TimeSpan, performanceData: RendererPerformanceData?) {
        // -1 marks the first report. shouldProcessPerformanceData accepts it because lastTimeStamp
        // is null, and evaluateFrameDropAnomaly then returns early, so the first report only seeds
        // the cached values.
        var timeDeltaInMillis = -1L
        val localLastTimeStamp = lastTimeStamp
        if (localLastTimeStamp != null) {
            timeDeltaInMillis = eventTimeStamp.totalMilliseconds - localLastTimeStamp.totalMilliseconds
        }

        // A skipped report leaves lastTimeStamp and lastFrameDropCount untouched, so the next
        // processed report measures its delta and dropped frames from the last processed report,
        // covering any skipped ones.
        if (!shouldProcessPerformanceData(performanceData, timeDeltaInMillis)) {
            PlayerDLog.devf("HFRPerf evaluator is skipping processing "
                                + performanceData + " at timestamp: "
                                + eventTimeStamp)

            return
        }
        // This lets the compiler treat performanceData as non-null below.
        if (performanceData == null) {
            return
        }

        val contentSession : ContentSession? = playbackSessionContext?.contentSession
        val context : ContentSessionContext ?= contentSession?.context
        val manifest : Manifest ?= context?.manifest
        val videoStream : StreamIndex ?= manifest?.videoStream
        // Without a video stream nothing is evaluated, but the cached values below are still
        // updated.
        if (videoStream != null) {
            val currentBitrate = performanceData.lastDecodedSampleBitrate
            val videoStreamFourCC = videoStream.fourCC
            // With no cap stored for this FourCC, the cap starts at Int.MAX_VALUE. Taking the min
            // with the decoded bitrate keeps it from exceeding what is actually being decoded: a
            // null cap with 8000000 decoded gives 8000000.
            var currentBitrateCap = qualityHolder.getBitrateCap(videoStreamFourCC)
            if (currentBitrateCap == null) {
                currentBitrateCap = Int.MAX_VALUE
            }
            currentBitrateCap = min(currentBitrate, currentBitrateCap)

            // Recording the anomaly first lets this report count toward the thresholds checked in
            // applyDynamicQualityCap.
            evaluateFrameDropAnomaly(timeDeltaInMillis, performanceData, videoStream.maxFrameRate)
            applyDynamicQualityCap(performanceData, videoStreamFourCC, currentBitrateCap)
        }

        // Cache the values for the next report
        lastTimeStamp = eventTimeStamp
        // totalRenderDropNum is a running total. Caching it lets the next report take the
        // difference as the drops within that interval.
        lastFrameDropCount = performanceData.totalRenderDropNum
    }

    /**
     * Evaluate if we are experiencing frame dropping issue
     */
    private fun evaluateFrameDropAnomaly(
        timeDeltaInMillis: Long, performanceData: RendererPerformanceData,
        maxFramesPerSecond: Float
    ) {
        // A non-positive delta (the first report, or a clock that did not advance) returns here.
        // This also keeps totalFrames from being zero in the division below.
        if (maxFramesPerSecond < qualityHolder.minimumFrameRateRendererPerformanceEvaluation ||
            !qualityHolder.isHighFrameRate(maxFramesPerSecond) || timeDeltaInMillis <= 0 ) {
            return
        }

        reportHFRPerfEvaluatorInUse()

        // Worked example: a delta of 2000 ms at 60 fps expects 120 frames. If 30 were dropped,
        // frameDropPercent is 25.0.
        val timeDeltaInSeconds = TimeSpan.fromMilliseconds(timeDeltaInMillis).totalSeconds
        val totalFrames = (timeDeltaInSeconds * maxFramesPerSecond).toDouble()
        val numberOfDroppedFrames = performanceData.totalRenderDropNum - lastFrameDropCount
        val frameDropPercent = numberOfDroppedFrames * 100.0 / totalFrames

        // The same percentage may be recorded by both the burst and the continual trackers.
        recordBurstFrameDropAnomaly(frameDropPercent, performanceData, maxFramesPerSecond)
        recordContinualFrameDropAnomaly(frameDropPercent, performanceData, maxFramesPerSecond)
    }

    /**
     * Records a burst frame drop event when the drop percentage reaches the burst detection threshold
     */
    private fun recordBurstFrameDropAnomaly(
        frameDropPercent: Double, performanceData: RendererPerformanceData,
        maxFramesPerSecond: Float
    ) {
        if (!qualityHolder.shouldTrackFrameDropBurst
            || frameDropPercent < qualityHolder.burstFrameDropDetectionPercentage) {
            return
        }

        val eventDescription = "a burst of FrameDrop detected, fps: $maxFramesPerSecond" +
                " %frameDrop: $frameDropPercent lastDecodedBitrate ${performanceData.lastDecodedSampleBitrate}"
        recordFrameDropEvent(burstFrameDropEventTracker, eventDescription)
    }

    /**
     * Records a continual frame drop event when the drop percentage reaches the continual detection threshold
     */
    private fun recordContinualFrameDropAnomaly(
        frameDropPercent: Double, performanceData: RendererPerformanceData,
        maxFramesPerSecond: Float
    ) {
        if (!qualityHolder.shouldTrackFrameDropContinual
            || frameDropPercent < qualityHolder.continualFrameDropDetectionPercentage) {
            return
        }

        val eventDescription = "a continual FrameDrop event detected," +
                "fps: $maxFramesPerSecond %frameDrop: $frameDropPercent" +
                " lastDecodedBitrate: ${performanceData.lastDecodedSampleBitrate}"
        recordFrameDropEvent(continualFrameDropEventTracker, eventDescription)
    }

    private fun recordFrameDropEvent(eventTracker: SlidingWindowEventTracker, eventDescription: String) {
        PlayerDLog.logf("HFRPerf $eventDescription")
        // The window is keyed to the time the event is recorded, not to the report's
        // eventTimeStamp.
        eventTracker.recordEvent(TimeSpan.now())
        if (qualityHolder.shouldReportAllFrameDropAnomalies ) {
            postHFRQualityEvent(eventDescription)
        }
    }

    private fun applyDynamicQualityCap(
        performanceData: RendererPerformanceData,
        videoStreamFourCC: String,
        currentBitrateCap: Int
    ) {
        // Either tracker reaching its threshold is enough to act.
        if (!burstFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()
            && !continualFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()) {
            return
        }

        postHFRQualityEvent(
            "BurstFrameDropThresholdBreach: ${burstFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()}" +
                    " continualFrameDropThresholdBreach: " +
                    "${continualFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()}" +
                    " lastDecodedBitrate ${performanceData.lastDecodedSampleBitrate}"
        )

        // Only H264 and H265 have maps. For any other FourCC the breach event is posted but
        // nothing is capped or disabled, and the trackers are still purged.
        var bitrateResolutionMap: Map<Int, VideoResolution>? = null
        if (videoStreamFourCC == VideoStreamType.H264.fourCC) {
            bitrateResolutionMap = qualityHolder.avcBitrateResolutionMap.toSortedMap()
        } else if (videoStreamFourCC == VideoStreamType.H265.fourCC) {
            bitrateResolutionMap = qualityHolder.hevcBitrateResolutionMap.toSortedMap()
        }
        if (bitrateResolutionMap != null) {
            PlayerDLog.logf("HFRPerf currentBitrateCap $currentBitrateCap for $videoStreamFourCC")
            val newBitrateCap = getDynamicCappedBitrate(bitrateResolutionMap, currentBitrateCap)
            // SFR fallback runs both when capping is disabled and when no lower bitrate qualifies.
            if (shouldPerformBitrateCapping && newBitrateCap < currentBitrateCap) {
                handleBitrateCapping(videoStreamFourCC, currentBitrateCap, newBitrateCap, bitrateResolutionMap)
            } else if (qualityHolder.isSFRFallbackEnabled) {
                handleSFRFallback(currentBitrateCap)
            } else {
                postHFRQualityEvent("Ignoring frame drop anomaly as player capped to minimum allowed bitrate $currentBitrateCap")
            }
        }

        // Reset both event trackers so the next evaluation starts from an empty window.
        burstFrameDropEventTracker.purgeAllRecords()
        // The trackers are purged whatever action was taken, so a further action needs the
        // threshold to be reached again from an empty window.
        continualFrameDropEventTracker.purgeAllRecords()
    }

    /**
     * Keys iterate in ascending order and the last match is taken, so this returns the nearest
     * qualifying bitrate below the cap. For example, with keys 3M, 5M and 8M, a cap of 8M and all
     * resolutions allowed, the new cap is 5M.
     */
    private fun getDynamicCappedBitrate(
        sortedBitrateMap: Map<Int, VideoResolution>,
        currentBitrateCap: Int
    ): Int {
        // If no key qualifies, last throws NoSuchElementException and the cap comes back
        // unchanged. The caller then skips capping and moves on to SFR fallback or the ignore
        // message.
        var newBitrateCap = currentBitrateCap
        try {
            // The highest key below the currentBitrateCap with an allowed resolution becomes the new Bitrate Cap
            newBitrateCap = sortedBitrateMap.keys.last { key ->
                key < currentBitrateCap &&
                        (qualityHolder.isSDHighFrameRateFallbackAllowed && sortedBitrateMap[key]!!.isSDOrHigher
                                || sortedBitrateMap[key]!!.isHDOrHigher)
            }
        } catch (e: NoSuchElementException) {
            return currentBitrateCap
        }
        return newBitrateCap
    }

    private fun handleBitrateCapping(
        videoStreamFourCC: String,
        currentBitrateCap: Int,
        newBitrateCap: Int,
        sortedBitrateMap: Map<Int, VideoResolution>
    ) {
        // newBitrateCap is a map key here, because it differs from currentBitrateCap only when
        // last picked it from the keys.
        postHFRQualityEvent(
            "apply dynamic quality capping " + videoStreamFourCC
                    + " currentBitrateCap " + currentBitrateCap
                    + " newBitrateCap " + newBitrateCap
                    + " newResolutionCap " + sortedBitrateMap[newBitrateCap]!!.resolutionBand.name
        )
        // Both caps are stored before the broadcast, and the broadcast comes before any restart,
        // so listeners and the restarted player see the new caps.
        qualityHolder.updateBitrateCap(newBitrateCap, videoStreamFourCC)
        qualityHolder.updateResolutionCap(
            sortedBitrateMap[newBitrateCap]!!.resolutionBand.name,
            videoStreamFourCC
        )
        qualityHolder.broadcastBitrateCappingUpdate()
        if (qualityHolder.shouldRestartPlayerOnHFRDynamicCapping) {
            val note = "HFRPerf evaluator applying dynamic bitrate capping to " + newBitrateCap + ", restarting..."
            PlayerDLog.logf(note)
            playbackEventBus.postEvent(PlaybackRestartEvent.newHighFrameRateDynamicCappingRestartEvent(note))
        }
    }

    @VisibleForTesting
    fun handleSFRFallback(currentBitrateCap: Int) {
        val note = "HFRPerf evaluator identified frame drop anomalies at minimum allowed HFR bitrate " +
                currentBitrateCap + ", falling back to SFR and restarting..."
        PlayerDLog.logf(note)
        disableHFRPlaybackForPerfIssues(HighFrameRateFallbackCause.FRAME_DROPS)
        if (qualityHolder.isPlayerRestartOnHFRPerformanceAnomalyEnabled) {
            playbackEventBus.postEvent(PlaybackRestartEvent.newStandardFrameRateFallbackRestartEvent(note))
        }
    }

    private fun postHFRQualityEvent(note: String) {
        PlayerDLog.devf("HFRPerf $note")
        playbackEventBus.postEvent(HighFrameRateQualityEvent(TimeSpan.now(), note))
    }

    private fun shouldProcessPerformanceData(
        performanceData: RendererPerformanceData?, timeDeltaInMillis: Long
    ): Boolean {
        var isValidReportInterval = false
        // The first report always passes the interval check.
        if (lastTimeStamp == null || timeDeltaInMillis >= minimumIntervalToRecordFrameDropAnomaly.totalMilliseconds) {
            isValidReportInterval = true
        }
        // Forced HFR turns evaluation off entirely. Reports with a non-positive decoded bitrate
        // are skipped.
        return (performanceData != null && performanceData.lastDecodedSampleBitrate > 0
                && isValidReportInterval && isHFRPerformanceEvaluatorEnabled && !forcedHFR)
    }

    private fun disableHFRPlaybackForPerfIssues(
        fallbackCause: HighFrameRateFallbackCause
    ) {
        reporter.reportHFRFallback(fallbackCause)
        // once the fallback limit is reached, disable HFR playback for this device
        val fallbackCount = qualityHolder.incrementHFRFallbackCount()
        qualityHolder.updateTimestampOfLastHFRFallbackToNow()

        PlayerDLog.logf("HFRPerf evaluator: HFR Fallback count for device: $fallbackCount")
        if (fallbackCount >= qualityHolder.getMaxAllowedHFRFallbacksBeforeBlocklisted()) {
            PlayerDLog.logf("HFRPerf" +
                                    " evaluator: " +
                                    "Disabling HFR Playback for Perf issues: " +
                                    "fallback count: " + fallbackCount + ", " +
                                    "maxAllowedFallbacks: " + qualityHolder.getMaxAllowedHFRFallbacksBeforeBlocklisted())
            reporter.reportDisableHFRPerfEvaluator()
            qualityHolder.disableHFRPlaybackForPerfIssues()
        }
    }

    /**
     * Reports only once per instance that the evaluator is in use.
     */
    private fun reportHFRPerfEvaluatorInUse() {
        // getAndSet ensures only the first call reports, even if calls overlap.
        if (!hasReportedInUse.getAndSet(true)) {
            reporter.reportHFRPerfEvaluatorInUse()
        }
    }

    /**
     * These settings are captured once, so later changes in qualityHolder are not seen by this
     * instance.
     */
    init {
        isHFRPerformanceEvaluatorEnabled = qualityHolder.isHFRPerformanceEvaluatorEnabled
        hasReportedInUse = AtomicBoolean(false)
        minimumIntervalToRecordFrameDropAnomaly =
            qualityHolder.minimumIntervalToRecordFrameDropAnomaly
        shouldPerformBitrateCapping = qualityHolder.shouldPerformBitrateCapping()
    }
}
