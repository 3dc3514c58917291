/*
 * Computes a weighted quality-of-experience score for streaming video and asks for a CDN switch
 * when the smoothed score keeps falling. Each event first runs checkNetworkName, then is recorded
 * in a per-network aggregator keyed by currentNetworkName. A fragment download then drives the
 * subclass formula in reCalculateQoe, which reads the weighted inputs below from that aggregator.
 * Two rolling aggregators smooth the result. begin must succeed before setClamper, the buffering
 * hooks and the full diagnostics take effect. A CDN switch wipes all per-network and rolling
 * history.
 */
package com.amazon.avod.content.urlvending

import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.network.NetworkHistoryManager
import com.amazon.avod.media.framework.util.FloatRollingStatisticsAggregator
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker
import com.amazon.avod.util.DLog
import com.google.common.annotations.VisibleForTesting

/**
 * [QoeEvaluator] recalculates the QoE value every time it receives a fragment download notification.
 * Subclasses define the formula in [reCalculateQoe], combining weighted inputs whose weights come
 * from the [QoeConfigInterface].
 * */
public abstract class QoeEvaluator(val qoeConfig: QoeConfigInterface) :
        QoeEvaluatorInterface {

    private lateinit var videoSpecification : VideoSpecification
    /**
     * Stays null until begin succeeds; frontBufferSizeInput yields 0 while it is null or zero.
     */
    private var maxFrontBufferSizeMillis : Long? = null
    private lateinit var networkHistoryManager : NetworkHistoryManager
    private lateinit var qoeEventTranslator : QoeEventTranslatorInterface
    private lateinit var currentContentUrl : ContentUrl
    /**
     * Only subclasses write this, inside reCalculateQoe; it reads 0 until the first video fragment
     * is handled.
     */
    var qoeValue = 0f
        protected set
    /**
     * Key for qoeAggregators; stays "init" until checkNetworkName reads a name, and a null network
     * name becomes the string "null".
     */
    var currentNetworkName : String = "init"

    /**
     * While null, both bitrate bounds read 0, so bitrateInput is 0.
     */
    private var clamper : QualityLevelClamper? = null

    /**
     * One aggregator per network name, so moving to another network starts fresh statistics
     * without discarding the old network's; clear empties the whole map.
     */
    @VisibleForTesting
    val qoeAggregators : HashMap<String, QoeAggregatorInterface> = HashMap()

    /**
     * Rolling average of recent qoeValue samples, used as the baseline that each new value is
     * compared with.
     */
    @VisibleForTesting
    internal var aggregatorForAvgQoeValue: FloatRollingStatisticsAggregator =
            FloatRollingStatisticsAggregator(qoeConfig.numOfSamplesForAvgQoe)

    /**
     * Rolling average of how far each new qoeValue sits from the previous average; this, not the
     * raw score, is tested against thresholdForCdnSwitching.
     */
    @VisibleForTesting
    internal var aggregatorForQoeChangeSmoothing: FloatRollingStatisticsAggregator =
            FloatRollingStatisticsAggregator(qoeConfig.numOfSamplesForQoeChangeSmoothing)

    /**
     * Limits how many QoE-triggered switch requests may fall inside one time window.
     */
    @VisibleForTesting
    internal val cdnSwitchWindow : SlidingWindowEventTracker =
            SlidingWindowEventTracker(qoeConfig.getWindowLengthForTrackingCdnSwitchesCausedByQoe(),
                    qoeConfig.maxNumOfCdnSwitchesCausedByQoeWithinWindow)

    private var isStarted = false

    public open fun getCurrentQoeAggregator() : QoeAggregatorInterface {
        // Creates the aggregator lazily the first time a network name is seen.
        return qoeAggregators.getOrPut(currentNetworkName) {
            QoeAggregator(currentNetworkName, qoeConfig)
        }
    }

    /**
     * Initialize the [QoeEvaluator] states.
     * */
    override fun begin(_videoSpecification: VideoSpecification, _maxFrontBufferSizeMillis: Long,
               _networkHistoryManager: NetworkHistoryManager, _qoeEventTranslator: QoeEventTranslatorInterface,
               contentSessionType: ContentSessionType, _currentContentUrl: ContentUrl) {

        // Starts only for STREAMING sessions that are either live with the live flag on, or
        // Feature content with the VOD flag on; otherwise isStarted stays false and the lateinit
        // fields stay unset.
        if (contentSessionType != ContentSessionType.STREAMING ||
                !((qoeConfig.isQoeEvaluatorEnabledForLive && _videoSpecification.isLiveStream) ||
                        (qoeConfig.isQoeEvaluatorEnabledForVOD
                                && _videoSpecification.contentType == ContentType.Feature))) {
            // Feature flag for qoeEvaluator. Supports Live, and/or VOD for only streaming session.
            DLog.logf("Skipped starting QoeEvaluator for SessionType $contentSessionType and ContentType ${_videoSpecification.contentType}")
            return
        }
        // The lateinit fields are assigned only here, so any skip above leaves them uninitialized.
        this.videoSpecification = _videoSpecification
        this.maxFrontBufferSizeMillis = _maxFrontBufferSizeMillis
        this.networkHistoryManager = _networkHistoryManager
        this.qoeEventTranslator = _qoeEventTranslator
        this.currentContentUrl = _currentContentUrl
        isStarted = true

        DLog.logf("QoeEvaluator is started for SessionType $contentSessionType and ContentType ${this.videoSpecification.contentType}")
    }

    override fun setClamper(_clamper: QualityLevelClamper) {
        if (isStarted) {
            this.clamper = _clamper
            DLog.logf("QoeEvaluator sets QualityLevelClamper.")
        }
    }

    /**
     * Reacts to every fragment downloaded. Re-calculates the QoE value.
     * */
    override fun handleFragmentDownloadedEvent(downloadInfo: FragmentDownloadInfo) {
        // Audio fragments are ignored; the network name is refreshed first so the sample lands in
        // the current network's aggregator.
        if (downloadInfo.isVideo) {
            checkNetworkName()
            getCurrentQoeAggregator().handleFragmentDownloadedEvent(
                    downloadInfo.bandwidthBitsPerSecond,
                    downloadInfo.timeToTheFirstByteInNanos,
                    downloadInfo.bitrate)
            // Runs after the sample is recorded, so the new score includes this fragment.
            reCalculateQoeAndMayTriggerCdnSwitch(downloadInfo.presentationTimeInNanos)
        }
    }

    /**
     * Reacts to manifest downloaded. Records the manifest download latency.
     * */
    override fun handleManifestDownloadedEvent(url: String, latencyInNanos: Long) {
        // Other downloads passed in here are dropped, so only manifest URLs affect manifest
        // latency.
        if (isManifestUrl(url)) {
            checkNetworkName()
            getCurrentQoeAggregator().handleManifestDownloadedEvent(latencyInNanos)
        }
    }

    /**
     * Reacts to every buffer fullness change event. Records the video buffer fullness.
     * */
    override fun handleBufferFullnessChangedEvent(isVideo: Boolean, bufferFullnessInNanos: Long) {
        if (isVideo) {
            checkNetworkName()
            getCurrentQoeAggregator().handleBufferFullnessChangedEvent(bufferFullnessInNanos)
        }
    }

    /**
     * Is called when a CDN switch happens. Clears the collected QoE history and records the
     * new content URL.
     */
    override fun handleCdnSwitchedEvent(newContentUrl: ContentUrl) {
        // History is wiped before the new URL is stored, so later scores and switch requests
        // concern only the new CDN.
        clear()
        this.currentContentUrl = newContentUrl
        DLog.logf("QoeEvaluator receives CdnSwitchedEvent, current CDN is %s", newContentUrl.cdnName)
    }

    /**
     * Records the start of buffering triggered by playback.
     */
    override fun onBufferingStart() {
        if (isStarted) {
            checkNetworkName()
            getCurrentQoeAggregator().onBufferingStart()

            DLog.logf("QoeEvaluator records buffering start")
        }
    }

    /**
     * Counterpart to {@link #onBufferingStart} function.
     */
    override fun onBufferingStop() {
        if (isStarted) {
            checkNetworkName()
            getCurrentQoeAggregator().onBufferingStop()

            DLog.logf("QoeEvaluator records buffering end")
        }
    }

    override fun end() {
        isStarted = false
    }

    @VisibleForTesting
    internal fun reCalculateQoeAndMayTriggerCdnSwitch(presentationTimeInNanos: Long) {
        reCalculateQoe()
        // The translator is unset when begin was skipped, so reporting is guarded here.
        if (this::qoeEventTranslator.isInitialized
            && qoeConfig.shouldReportQoeDiagnosticEvent) {
            qoeEventTranslator.postQoeEvent(qoeValue, getCurrentQoeAggregator())
        }
        // The deviation is taken before the new value joins the average, so it is measured against
        // the previous average; e.g. average 5 and new score 3 adds -2.
        aggregatorForQoeChangeSmoothing.addSample(qoeValue - aggregatorForAvgQoeValue.average)
        aggregatorForAvgQoeValue.addSample(qoeValue)
        // All four must hold: switching enabled, smoothed deviation below threshold, strictly more
        // samples than numOfSamplesBeforeSwitching on this network, and the switch window not yet
        // at its limit.
        if (qoeConfig.isQoeCdnSwitchingEnabled
                && aggregatorForQoeChangeSmoothing.average < qoeConfig.thresholdForCdnSwitching
                && getCurrentQoeAggregator().sampleCount > qoeConfig.numOfSamplesBeforeSwitching
                && !cdnSwitchWindow.isEventCountGreaterThanOrEqualToThreshold()) {
            if (this::qoeEventTranslator.isInitialized) {
                qoeEventTranslator.notifyQoeDecrease(currentContentUrl, presentationTimeInNanos)
            }
            // Recorded even when no translator is set, so the window still counts the attempt.
            cdnSwitchWindow.recordEvent(TimeSpan.now())
            DLog.logf("QoeEvaluator notifies ContentUrlSelector to switch CDN")
        }
    }

    /**
     * Relative bandwidth change, e.g. change 500,000 over average 2,000,000 with weight 1 gives
     * 0.25; a zero average yields 0 instead of dividing.
     */
    internal val bandwidthChangeInput : Float
        get() =
            if (getCurrentQoeAggregator().getAvgBandwidthBps() == 0) {
                0f
            } else {
                qoeConfig.bandwidthChangeWeight *
                        (getCurrentQoeAggregator().getBandwidthChangeBps().toFloat()
                        / getCurrentQoeAggregator().getAvgBandwidthBps())
            }

    internal val latencyChangeInput : Float
        get() =
            if (getCurrentQoeAggregator().getAvgLatencyMillis() == 0) {
                0f
            } else {
                qoeConfig.latencyChangeWeight *
                        (getCurrentQoeAggregator().getLatencyChangeMillis().toFloat()
                        / getCurrentQoeAggregator().getAvgLatencyMillis())
            }

    internal val manifestLatencyChangeInput : Float
        get() =
            if (getCurrentQoeAggregator().getAvgManifestLatencyMillis() == 0) {
                0f
            } else {
                qoeConfig.manifestLatencyChangeWeight *
                        (getCurrentQoeAggregator().getManifestLatencyChangeMillis().toFloat()
                        / getCurrentQoeAggregator().getAvgManifestLatencyMillis())
            }

    /**
     * Raw values are scaled only by the weight, so the weight must absorb the units (bps here,
     * milliseconds below).
     */
    internal val bandwidthInput : Float
        get() = qoeConfig.bandwidthWeight * getCurrentQoeAggregator().getBandwidthBps()

    internal val latencyInput : Float
        get() = qoeConfig.latencyWeight * getCurrentQoeAggregator().getLatencyMillis()

    internal val manifestLatencyInput : Float
        get() = qoeConfig.manifestLatencyWeight * getCurrentQoeAggregator().getManifestLatencyMillis()

    /**
     * Bitrate of the highest playable quality, or 0 without a clamper or quality.
     */
    private val maxBitrateBps : Int
        get() =
            clamper?.getHighestPlayableQuality()?.bitrate ?: 0
    private val minBitrateBps : Int
        get() =
            clamper?.getLowestPlayableQuality()?.bitrate ?: 0

    /**
     * Position of the current bitrate between the playable bounds, e.g. min 1,000,000, max
     * 5,000,000, current 3,000,000 gives 0.5 times the weight; an equal min and max yields 0.
     */
    internal val bitrateInput : Float
        get() =
            if (maxBitrateBps - minBitrateBps == 0) {
                0f
            } else {
                qoeConfig.bitrateWeight * ((getCurrentQoeAggregator().getBitrateBps() - minBitrateBps).toFloat()
                        / (maxBitrateBps - minBitrateBps))
            }

    /**
     * Fraction of the maximum front buffer now filled, times the weight.
     */
    internal val frontBufferSizeInput : Float
        get() =
            if (maxFrontBufferSizeMillis == null || maxFrontBufferSizeMillis == 0L) {
                0f
            } else {
                qoeConfig.frontBufferSizeWeight *
                        (getCurrentQoeAggregator().getFrontBufferSizeMillis().toFloat()
                        / maxFrontBufferSizeMillis!!)
            }

    /**
     * Buffering time as a fraction of the tracking window length; a zero-length window yields 0.
     */
    internal val timeSpentBufferingInput : Float
        get() =
            if (qoeConfig.getWindowLengthForTrackingBufferingEvent().totalMilliseconds == 0L) {
                0f
            } else {
                qoeConfig.timeSpentBufferingWeight *
                        (getCurrentQoeAggregator().getTimeSpentBufferingMillis().toFloat()
                        / qoeConfig.getWindowLengthForTrackingBufferingEvent().totalMilliseconds)
            }

    /**
     * Event count per millisecond of window, e.g. 3 events in a 60,000 ms window give 0.00005
     * times the weight.
     */
    internal val numOfBufferingEventInput : Float
        get() =
            if (qoeConfig.getWindowLengthForTrackingBufferingEvent().totalMilliseconds == 0L) {
                0f
            } else {
                qoeConfig.numOfBufferingEventWeight *
                        (getCurrentQoeAggregator().getNumOfBufferingEvent().toFloat()
                        / qoeConfig.getWindowLengthForTrackingBufferingEvent().totalMilliseconds)
            }

    @VisibleForTesting
    internal fun clear() {
        // Fresh aggregators replace the old ones, dropping every past sample.
        aggregatorForAvgQoeValue =
                FloatRollingStatisticsAggregator(qoeConfig.numOfSamplesForAvgQoe)
        aggregatorForQoeChangeSmoothing =
                FloatRollingStatisticsAggregator(qoeConfig.numOfSamplesForQoeChangeSmoothing)
        qoeAggregators.clear()
        DLog.logf("QoeEvaluator is cleared after CDN switched.")
    }

    /**
     * Does nothing until begin has stored a manager, so events before that are filed under the
     * current name.
     */
    fun checkNetworkName() {
        if (this::networkHistoryManager.isInitialized) {
            val networkName = networkHistoryManager.currentNetworkName ?: "null"
            if (networkName != currentNetworkName) {
                DLog.devf("QoeEvaluator finds network name changed from %s to %s", currentNetworkName, networkName)
                currentNetworkName = networkName
            }
        }
    }

    @VisibleForTesting
    internal fun isManifestUrl(url: String) : Boolean {
        // Matches URLs ending in .mpd or .ism, or with either directly followed by a query string;
        // e.g. "x.mpd?a=1" matches, "x.mpd/seg" does not.
        return url.endsWith(".mpd")
                || url.contains(".mpd?")
                || url.endsWith(".ism")
                || url.contains(".ism?")
    }

    override fun getQoeDiagnosticInfo(): QoeDiagnosticInfo {
        // When not started, only the flag is reported and no aggregator is created.
        return if (isStarted) {
            QoeDiagnosticInfo(isStarted, getCurrentQoeAggregator().getBandwidthBps(), getCurrentQoeAggregator().getLatencyMillis(), qoeValue)
        } else {
            QoeDiagnosticInfo(isStarted)
        }
    }

    /**
     * Implementations must assign qoeValue from the weighted inputs.
     */
    abstract fun reCalculateQoe()
}
