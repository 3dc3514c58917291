package com.amazon.avod.content.urlvending

import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper
import com.amazon.avod.media.framework.network.NetworkHistoryManager
import com.amazon.avod.media.playback.VideoSpecification

/**
 * Feeds playback and network events into a QoE score that can ask for a CDN switch.
 */
public interface QoeEvaluatorInterface {
    /**
     * Initialize the [QoeEvaluator] states.
     * */
    public fun begin(_videoSpecification: VideoSpecification, _maxFrontBufferSizeMillis: Long,
             _networkHistoryManager: NetworkHistoryManager, _qoeEventTranslator: QoeEventTranslatorInterface,
                     contentSessionType: ContentSessionType, _currentContentUrl: ContentUrl)

    /**
     * Supplies the playable bitrate range used for the bitrate input.
     */
    public fun setClamper(_clamper: QualityLevelClamper)

    /**
     * Reacts to every fragment downloaded. Re-calculates the QoE value.
     * */
    public fun handleFragmentDownloadedEvent(downloadInfo: FragmentDownloadInfo)

    /**
     * Reacts to manifest downloaded. Records the manifest download latency.
     * */
    public fun handleManifestDownloadedEvent(url: String, latencyInNanos: Long)

    /**
     * Reacts to every buffer fullness change event. Records the video buffer fullness.
     * */
    public fun handleBufferFullnessChangedEvent(isVideo: Boolean, bufferFullnessInNanos: Long)

    /**
     * Is called when a CDN switch happens. Clears the collected QoE history and records the
     * new content URL.
     */
    public fun handleCdnSwitchedEvent(newContentUrl: ContentUrl)

    /**
     * Records the start of buffering triggered by playback.
     */
    public fun onBufferingStart()

    /**
     * Counterpart to {@link #onBufferingStart} function.
     */
    public fun onBufferingStop()

    /**
     * Stops the evaluator. Later begin() calls may restart it.
     */
    public fun end()

    /**
     * Returns the current QoE state for diagnostics.
     */
    public fun getQoeDiagnosticInfo(): QoeDiagnosticInfo
}
