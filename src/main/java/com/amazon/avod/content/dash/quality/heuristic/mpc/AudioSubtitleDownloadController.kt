package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.FragmentType
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.throughput.BandwidthStats

/**
 * DownloadController for audio and subtitles
 *
 * Limits the number of concurrent download requests.
 */
internal class AudioSubtitleDownloadController(private val streamIndex: Int,
                                               private val callbacks: HeuristicsCallbacks,
                                               private val bandwidthStats: BandwidthStats) : HeuristicsDownloadController {
    // list of current requests
    private var heuristicsDownloadInfoList: HeuristicsDownloadInfoList = HeuristicsDownloadInfoList()

    /**
     * Attempts to submit missing fragment requests for audio or subtitle as much as allowed by
     * NUMBER_OF_CONCURRENT_DOWNLOAD_REQUESTS.
     *
     * No requests timeout check is done here.
     */
    override fun submitDownloadRequests() {
        var requestsToAdd = 0

        // At most one request is in flight. No more than five lookups are made per call, so a run
        // of already-requested fragments cannot loop forever.
        while (heuristicsDownloadInfoList.size() < NUMBER_OF_CONCURRENT_DOWNLOAD_REQUESTS
                && requestsToAdd < NUMBER_OF_FUTURE_FRAGMENT_TO_CHECK) {
            // requestsToAdd is also the lookahead offset. It is incremented before the checks, so
            // continue still moves on to the next fragment.
            val fragmentIndexToItems = callbacks.missingFragment(streamIndex, requestsToAdd)
            requestsToAdd++

            if (fragmentIndexToItems < 0) {
                // no more missing items
                break
            }

            // already in a list of download requests
            if (heuristicsDownloadInfoList.contains(fragmentIndexToItems)) {
                // The Int argument selects the fragment-index overload, not the download-handle
                // one.
                continue
            }

            val sizeInBytes = callbacks.fragmentSize(streamIndex, fragmentIndexToItems, 0).toInt()

            val downloadLimitInNanos = TIMEOUT_NANOS
            // 3000 ms is 3,000,000,000 ns, so each refill allows 30,000,000 ns (30 ms).
            val downloadLimitPerRefillInNanos = downloadLimitInNanos / 100L

            val downloadHandle = callbacks.startDownload(streamIndex,
                    fragmentIndexToItems,
                    0,
                    downloadLimitPerRefillInNanos,
                    bandwidthStats.avgBandwidthBps.toLong(),
                    FragmentType.DEFAULT)

            // A negative handle means the download did not start. Nothing is tracked, so the
            // fragment can be picked again on the next call.
            if (downloadHandle > -1) {
                val info = HeuristicsDownloadInfo(fragmentIndexToItems,
                        downloadHandle,
                        sizeInBytes,
                        System.currentTimeMillis(),
                        TimeSpan(downloadLimitInNanos).totalMilliseconds.toInt())

                heuristicsDownloadInfoList.add(info)
            }
        }
    }

    /**
     * Checks in with the download to update download stats and see if its done.
     */
    override fun reportDownloadProgress(downloadHandle: Long, latency: Long, bytesDownloaded: Long,
                                        downloadStatus: DownloadStatus, totalSizeBytes: Long) {
        // a partially finished download stays tracked
        if (downloadStatus != DownloadStatus.PartSuccess) {
            // Removes by handle; an unknown handle leaves the list unchanged.
            heuristicsDownloadInfoList.remove(downloadHandle)
        }
    }

    /**
     * Reviews all download requests to see if needing retries, completed, or timed out.
     */
    override fun reviewDownloadRequests() {
        // do nothing.
    }

    companion object {
        // How many upcoming fragments are checked for missing ones per submission.
        private const val NUMBER_OF_FUTURE_FRAGMENT_TO_CHECK = 5

        private const val NUMBER_OF_CONCURRENT_DOWNLOAD_REQUESTS = 1

        private val TIMEOUT_NANOS: Long = TimeSpan.fromMilliseconds(3000).totalNanoSeconds
    }
}
