package com.amazon.video.sdk.download

import com.amazon.video.sdk.Feature
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.TimedTextStreamMatcher

/**
 * DownloadFeature is the main interface for interacting with PlayerSDK's offline playback APIs.
 */
interface DownloadFeature : Feature {
    /**
     * Create an operation that can be used to download content to the client for later playback.
     *
     * @param [config] specifies what content should be downloaded.
     * @param [downloadQuality] specifies the quality that should be downloaded.
     * @param [audioStreamMatchers] specifies the audio tracks to download.
     * @param [timedTextStreamMatchers] specifies the timed text tracks to download.
     * @return [DownloadOperation].
     */
    fun createDownloadOperation(
        config: ContentConfig,
        downloadQuality: DownloadQuality,
        audioStreamMatchers: List<AudioStreamMatcher>? = null,
        timedTextStreamMatchers: List<TimedTextStreamMatcher>? = null
    ): DownloadOperation

    /**
     * Returns all [DownloadOperation]s.
     *
     * @return A list of [DownloadOperation] which can be used to inspect and control individual
     * downloads.
     */
    val allDownloadOperations: List<DownloadOperation>

    /**
    * Returns all [DownloadedContent] that have already been downloaded.
    *
    * @return a list of [DownloadedContent], which can be used to inspect or play
    * specific local downloads.
    */
    val allDownloadedContent: List<DownloadedContent>

    /**
     * The download location to use when creating new [DownloadOperation]s.
     */
    var preferredDownloadLocation: DownloadLocation

    /**
     * Sets the absolute path root where all downloads will reside.
     *
     * @param dataRootPrefix Path root to store downloads.
     */
    var downloadLocationRootPrefix: String


    /**
     * The absolute path root where all downloads will reside.
     *
     * See [DownloadFeature.setDownloadLocationRootPrefix] for how this might be set by another component.
     *
     * @return Path root to store downloads.
     */

    /**
     * Sets the minimum progress (expressed from 0 to 1) downloaded before content can be played back.
     *
     * @param minimumDownloadProgressForPlayback The minimum download progress required to begin playback.
     */
    var minimumDownloadProgressForPlayback: Double

    /**
     * Returns the minimum download progress required to begin playback.
     */
}
