/*
 * Downloads one speed-test file as a Callable and turns the outcome into a SpeedTestDownloadEvent.
 * call builds a BasicDownloadRequest whose body is drained by a fresh SpeedTestSaveCallback. It
 * then blocks on the adapter and brackets that blocking call with wall-clock timestamps. The fixed
 * flags in the companion turn off response caching and gzip, and allow redirects without
 * persisting them.
 */
package com.amazon.avod.sonarclientsdk.monitor.speedtest

import com.amazon.avod.media.downloadservice.BasicDownloadRequest
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter.BlockingDownloadResult
import com.amazon.avod.media.downloadservice.DownloadCallback
import com.amazon.avod.media.downloadservice.DownloadRequestPriority
import com.amazon.avod.media.downloadservice.PriorityTier
import com.amazon.avod.util.DLog

import java.util.concurrent.Callable

/**
 * Class to download speed test file.
 */
class SpeedTestRequest constructor(private val fileUrl: String,
                                   private val expectedBytesToDownload: Int,
                                   private val downloadTimeoutNanos: Long,
                                   private val blockingDownloadAdapter: BlockingDownloadAdapter,
                                   private val downloadPriority: PriorityTier,
                                   private val headers: Map<String, String>): Callable<SpeedTestDownloadEvent> {
    companion object {
        /**
         * Enable / Disable HTTP response caching.
         */
        private val ENABLE_HTTP_RESPONSE_CACHE = false

        /**
         * Allow HTTP redirects.
         */
        private val ALLOW_HTTP_REDIRECTS = true

        /**
         * Persist HTTP redirects.
         */
        private val PERSIST_HTTP_REDIRECTS = false

        /**
         * Enable / Disable GZIP compression.
         */
        private val DISABLE_GZIP_COMPRESSION = true

        /**
         * Should the reponse be uncompressed?
         */
        private val SHOULD_UNCOMPRESS_RESPONSE = true

    }
    override fun call(): SpeedTestDownloadEvent {
        // Each call creates a new SpeedTestSaveCallback, so its read buffer is never shared
        // between requests running at the same time. The priority object carries
        // expectedBytesToDownload alongside the tier.
        val request = BasicDownloadRequest(
            fileUrl,
            headers,
            DownloadCallback(SpeedTestSaveCallback()::read),
            blockingDownloadAdapter,
            downloadTimeoutNanos,
            DownloadRequestPriority(downloadPriority, expectedBytesToDownload, 0),
            DISABLE_GZIP_COMPRESSION,
            SHOULD_UNCOMPRESS_RESPONSE,
            ENABLE_HTTP_RESPONSE_CACHE,
            ALLOW_HTTP_REDIRECTS,
            PERSIST_HTTP_REDIRECTS)
        DLog.devf("Speed test file being downloaded")
        // The timestamps surround only submitRequestAndBlock, so the interval covers everything
        // that call does but not building the request.
        val startTimestampMs = System.currentTimeMillis()
        val blockingDownloadResult: BlockingDownloadResult =
            blockingDownloadAdapter.submitRequestAndBlock(request, false)
        val endTimestampMs = System.currentTimeMillis()
        val downloadStatistics = blockingDownloadResult.statistics
        DLog.devf("Speed Test request returned result: " +
            blockingDownloadResult.type)
        // When the adapter returns no statistics, the fallback event is used: the measured
        // timestamps are discarded and the event reports zero bytes and status 400.
        if (null != downloadStatistics) {
            // mBytes comes from bytesProcessed rather than expectedBytesToDownload, so a short
            // transfer shows up as fewer bytes.
            val holder = SpeedTestFileInformationHolder (
                fileUrl,
                downloadStatistics.bytesProcessed,
                startTimestampMs,
                endTimestampMs
            )
            return SpeedTestDownloadEvent(downloadStatistics,
                holder,
                blockingDownloadResult.type)
        } else {
            return SpeedTestDownloadEvent(fileUrl)
        }
    }
}
