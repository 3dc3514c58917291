/*
 * Satisfies the download feature contract without doing any work: each requested operation is a
 * fresh inert object, and both listings stay empty. Only the playback progress threshold keeps
 * state, and it is clamped on write.
 */
package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.TimedTextStreamMatcher

/**
 * A no-op implementation of [DownloadFeature].
 * It hands out [NoOpDownloadOperationImpl] objects and reports no downloads.
 */
class NoOpDownloadFeatureImpl: DownloadFeature {

    override fun createDownloadOperation(
        config: ContentConfig,
        downloadQuality: DownloadQuality,
        audioStreamMatchers: List<AudioStreamMatcher>?,
        timedTextStreamMatchers: List<TimedTextStreamMatcher>?
    ): DownloadOperation {
        // A new instance is made on each call; it holds no state, so instances are
        // interchangeable.
        return NoOpDownloadOperationImpl()
    }

    /**
     * Computed on each read, so it never lists operations returned by createDownloadOperation.
     */
    override val allDownloadOperations: List<DownloadOperation> get() {
        return emptyList()
    }

    override val allDownloadedContent: List<DownloadedContent> get() {
        return emptyList()
    }

    private var mMinimumDownloadProgressForPlaybackValue = 0.0

    // Stored value is clamped to the range 0.0..100.0
    override var minimumDownloadProgressForPlayback: Double
        get() = mMinimumDownloadProgressForPlaybackValue
        set(value) {
            // Example: setting 150.0 stores 100.0 and setting -5.0 stores 0.0, while in-range
            // values are kept unchanged.
            mMinimumDownloadProgressForPlaybackValue = value.coerceIn(0.0, 100.0)
        }

    override var preferredDownloadLocation: DownloadLocation = DownloadLocation.InternalStorage

    override var downloadLocationRootPrefix: String = ""
}
