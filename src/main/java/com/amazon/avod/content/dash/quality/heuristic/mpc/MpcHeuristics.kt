/*
 * Implements MPC-based adaptive bitrate heuristics by handing each manifest stream to its own
 * download controller and driving those controllers from buffer and download events. The
 * constructor only stores configuration. initialize must run first: it captures the session's
 * manifest, bandwidth stats, video specification and network history, picks the starting player
 * priority, and sets up the optional orchestrator. setStreamHandle then builds one controller per
 * stream index. bufferStateChanged and reportDownloadProgress make each controller review and then
 * submit its download requests. All mutable state is guarded by mutex, and the video controllers
 * share one context object and one latency aggregator.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig
import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm
import com.amazon.avod.content.dash.quality.heuristic.Heuristics
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState
import com.amazon.avod.content.dash.quality.heuristic.StreamBehavior
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestrator
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfigInterface
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.PlayerPriority
import com.amazon.avod.content.smoothstream.manifest.Manifest
import com.amazon.avod.content.smoothstream.manifest.StreamType
import com.amazon.avod.content.urlvending.QoeConfigInterface
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.PlayerDLog
import com.google.common.collect.Maps
import java.nio.ByteBuffer

/**
 * Main class for implementing MPC based ABR
 */
class MpcHeuristics(
    downloadConfig: DownloadConfig,
    heuristicsPlaybackConfig: HeuristicsPlaybackConfig?,
    qoeConfig: QoeConfigInterface,
    settingsId: String,
    profileId: String,
    mpcHeuristicsConfig: MPCHeuristicsConfigInterface,
    heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface,
    heuristicsOrchestrator: HeuristicsOrchestrator?,
    isPreinit: Boolean,
    heuristicTreatmentName: String
) : Heuristics {

    /**
     * Constructor settings are kept in volatile vars so that reconfigure can replace them under
     * mutex while the plain getters read them without taking the lock.
     */
    @Volatile
    private var downloadConfig: DownloadConfig
    @Volatile
    private var heuristicsPlaybackConfig: HeuristicsPlaybackConfig?
    @Volatile
    private var qoeConfig: QoeConfigInterface
    @Volatile
    private var settingsId: String
    @Volatile
    private var profileId: String
    @Volatile
    private var mpcHeuristicsConfig: MPCHeuristicsConfigInterface
    @Volatile
    private var heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface
    @Volatile
    private var heuristicsOrchestrator: HeuristicsOrchestrator?
    @Volatile
    private var isPreinit: Boolean
    @Volatile
    private var heuristicTreatmentName: String

    /**
     * Both flags are only changed under mutex. isRunning gates bufferStateChanged only;
     * reportDownloadProgress still drives controllers while paused or released.
     */
    private var isInitialized = false
    private var isRunning = false
    /**
     * These lateinit fields are assigned only in initialize, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callbacks: HeuristicsCallbacks
    private lateinit var manifest: Manifest
    private lateinit var bandwidthStats: BandwidthStats
    private var isOrchestratorEnabled = false
    private lateinit var videoSpec: VideoSpecification
    /**
     * Passed to every video controller created later, so it must be set by initialize before
     * setStreamHandle runs.
     */
    private lateinit var initialPlayerPriority: PlayerPriority

    /**
     * This single instance is shared by every video controller. Playback state changes through
     * onPlaybackStateChange, and initialize sets the network history, so controllers see updates
     * without being rebuilt.
     */
    private val heuristicsContext = HeuristicsContext(HeuristicsPlaybackState.NotPlaying, null)

    /**
     * Keyed by stream index, with one controller per index; it is a concurrent map, but every
     * write here also happens under mutex.
     */
    private val downloadControllers: MutableMap<Int, HeuristicsDownloadController> = Maps.newConcurrentMap()
    /**
     * Sized by NUMBER_OF_LATENCY_SAMPLES and shared with the video controllers; the latency
     * getters read its average and standard deviation without locking.
     */
    private val millisecondLatencyAggregator = IntRollingStatisticsAggregator(NUMBER_OF_LATENCY_SAMPLES)
    private val mutex = Object()

    init {
        this.downloadConfig = downloadConfig
        this.heuristicsPlaybackConfig = heuristicsPlaybackConfig
        this.qoeConfig = qoeConfig
        this.settingsId = settingsId
        this.profileId = profileId
        this.mpcHeuristicsConfig = mpcHeuristicsConfig
        this.heuristicsOrchestratorConfig = heuristicsOrchestratorConfig
        this.heuristicsOrchestrator = heuristicsOrchestrator
        this.isPreinit = isPreinit
        this.heuristicTreatmentName = heuristicTreatmentName
    }

    /**
     * Initialize heuristics with the given callbacks and the content session context. The heuristics depend upon
     * the manifest of the content as well as the session type taken from the content session context.
     *
     * @param heuristicsCallbacks The callbacks which the heuristics will call once the decision is complete
     */
    override fun initialize(heuristicsCallbacks: HeuristicsCallbacks, contentSessionContext: ContentSessionContext) {
        // Holding the lock for the whole setup keeps setStreamHandle from seeing a partly
        // initialized object.
        synchronized(mutex) {
            callbacks = heuristicsCallbacks
            manifest = contentSessionContext.manifest
            bandwidthStats = contentSessionContext.bandwidthStats
            // Stays null when the session has no network history manager.
            heuristicsContext.networkHistory = contentSessionContext.networkHistoryManager?.currentNetworkHistory
            isInitialized = true
            isRunning = true
            videoSpec = contentSessionContext.specification
            // A preinit session ignores its session type and always starts at MEDIUM priority.
            if (isPreinit) {
                initialPlayerPriority = PlayerPriority.MEDIUM
            } else {
                initialPlayerPriority = PlayerPriority.fromContentSessionType(contentSessionContext.effectiveSessionType)
            }

            // The orchestrator is used only when both config flags are true; either flag alone
            // leaves it off.
            isOrchestratorEnabled = heuristicsOrchestratorConfig.shouldEnableHeuristicsOrchestrator && heuristicsOrchestratorConfig.shouldUseOrchestrator

            if (isOrchestratorEnabled) {
                // A null orchestrator is skipped quietly, even when it is enabled.
                heuristicsOrchestrator?.initialize(heuristicsOrchestratorConfig, heuristicTreatmentName)
            }
        }
    }

    override fun isInitialized(): Boolean {
        synchronized(mutex) {
            return isInitialized
        }
    }

    /**
     * Only stops buffer-driven work; the controllers and stored session state are kept.
     */
    override fun release() {
        synchronized(mutex) {
            isRunning = false
        }
    }

    override fun setStreamIndex(streamIndex: Int, index: Int) {
        // no-op
        return
    }

    /**
     * The handle value is not used; the call only creates and registers the controller for
     * streamIndexNum.
     */
    override fun setStreamHandle(streamIndexNum: Int, streamHandle: Long) {
        synchronized(mutex) {
            // Calling this before initialize fails here with a clear message instead of a lateinit
            // access error.
            if (!this::bandwidthStats.isInitialized) {
                throw UnsupportedOperationException("bandwidthStats is not initialized. Can't create download handler")
            }

            val stream = manifest.streams[streamIndexNum]
            val heuristicsDownloadController = when (stream.type) {
                // Each video stream gets its own MpcQualitySelector. The config,
                // maxConcurrentRequests and priority are captured now, so a later reconfigure does
                // not reach this controller.
                StreamType.VIDEO -> VideoDownloadController(stream, streamIndexNum, callbacks, MpcQualitySelector(mpcHeuristicsConfig), bandwidthStats,
                    heuristicsContext, millisecondLatencyAggregator, mpcHeuristicsConfig, downloadConfig.maxConcurrentRequests, initialPlayerPriority, videoSpec, heuristicsOrchestrator, heuristicsOrchestratorConfig)
                // Audio and subtitle streams share the simpler controller, which takes no MPC
                // config.
                StreamType.AUDIO, StreamType.SUBTITLES ->
                    AudioSubtitleDownloadController(streamIndexNum, callbacks, bandwidthStats)
                else -> throw UnsupportedOperationException("Stream type not supported")
            }

            // Calling again with the same index replaces the earlier controller.
            downloadControllers.put(streamIndexNum, heuristicsDownloadController)
        }
    }

    override fun pause() {
        synchronized(mutex) {
            isRunning = false
        }
    }

    /**
     * The index is ignored, so this pauses all streams, exactly like pause().
     */
    override fun pause(streamIndex: Int) {
        synchronized(mutex) {
            isRunning = false
        }
    }

    override fun resume() {
        synchronized(mutex) {
            isRunning = true
        }
    }

    /**
     * The index is ignored, so this resumes all streams.
     */
    override fun resume(streamIndex: Int) {
        synchronized(mutex) {
            isRunning = true
        }
    }

    override fun bufferStateChanged() {
        synchronized(mutex) {
            if (!isRunning) return
            // Each controller reviews its pending requests before submitting, so submission works
            // from the updated state.
            downloadControllers.values.forEach { controller ->
                controller.reviewDownloadRequests()
                controller.submitDownloadRequests()
            }
        }
    }

    /**
     * Updates the stored settings only. Controllers that already exist keep the values they were
     * built with, and heuristicsOrchestratorConfig and isPreinit are left unchanged.
     */
    override fun reconfigure(config: HeuristicsConfig) {
        synchronized(mutex) {
            downloadConfig = config.downloadConfig
            heuristicsPlaybackConfig = config.heuristicsPlaybackConfig
            qoeConfig = config.qoeConfig
            mpcHeuristicsConfig = config.mpcConfig
            settingsId = config.heuristicsSettingsId
            profileId = config.heuristicsProfileId
        }
    }

    override fun reportDownloadProgress(
        streamIndex: Int, index: Int, downloadHandle: Long, latency: Long,
        bytesDownloaded: Long, downloadStatus: DownloadStatus, totalSizeBytes: Long
    ) {
        synchronized(mutex) {
            val controller = downloadControllers[streamIndex]
            if (controller != null) {
                // Progress is recorded first, so the review and submit that follow react to this
                // report.
                controller.reportDownloadProgress(downloadHandle, latency, bytesDownloaded, downloadStatus, totalSizeBytes)
                controller.reviewDownloadRequests()
                controller.submitDownloadRequests()
            } else {
                // A report for an index with no controller, such as one arriving before
                // setStreamHandle, is logged and dropped.
                PlayerDLog.errorf("Unable to find download controller for stream Index $streamIndex. Non-fatal")
            }
        }
    }

    override fun getLatencyAverageMillis(): Long {
        return millisecondLatencyAggregator.average.toLong()
    }

    override fun getBandwidthAverageBytesPerSecond(): Long {
        synchronized(mutex) {
            // Returns 0 until initialize has supplied bandwidthStats; the two getters below do the
            // same, but without the lock.
            return if (this::bandwidthStats.isInitialized) bandwidthStats.avgBandwidthBps.toLong() else 0L
        }
    }

    override fun getBandwidthPredictionErrorAvgBytesPerSecond(): Long {
        return if (this::bandwidthStats.isInitialized) bandwidthStats.avgBandwidthPredictionErrorBps.toLong() else 0L
    }

    override fun getLatencyStandardDeviationMillis(): Long {
        return millisecondLatencyAggregator.standardDeviation.toLong()
    }

    override fun getBandwidthStandardDeviationBytesPerSecond(): Long {
        return if (this::bandwidthStats.isInitialized) bandwidthStats.stdBandwidthBps.toLong() else 0L
    }

    override fun getSettingsId(): String {
        return settingsId
    }

    override fun getProfileId(): String {
        return profileId
    }

    override fun getOrchestratorTreatmentName(): String {
        // Both a non-null orchestrator and the flags from initialize are required; otherwise the
        // fixed fallback name is returned.
        if (heuristicsOrchestrator != null && isOrchestratorEnabled) {
            return heuristicsOrchestrator!!.orchestratorTreatmentName
        }
        return "HeuristicsOrchestratorTreatmentNotFound"
    }

    override fun onPlaybackStateChange(state: HeuristicsPlaybackState) {
        synchronized(mutex) {
            heuristicsContext.playbackState = state
        }
    }

    override fun downloadPaused() {
        // no-op
    }

    override fun downloadResumed() {
        // no-op
    }

    /**
     * No state is exported; callers always get null.
     */
    override fun getState(): ByteBuffer? {
        // no-op
        return null
    }

    override fun getHeuristicsPlaybackConfig(): HeuristicsPlaybackConfig? {
        return this.heuristicsPlaybackConfig
    }

    override fun getStreamBehavior(): StreamBehavior {
        return StreamBehavior.DEFAULT
    }

    override fun getDownloadConfig(): DownloadConfig {
        return this.downloadConfig
    }

    override fun getQoeConfig(): QoeConfigInterface {
        return this.qoeConfig
    }

    override fun getVersionInfo(): Float {
        return 1.0F
    }

    override fun getAlgorithm(): HeuristicAlgorithm {
        return HeuristicAlgorithm.MPC
    }

    companion object {
        private const val NUMBER_OF_LATENCY_SAMPLES = 10
    }
}
