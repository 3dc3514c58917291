/*
 * Keeps a bounded number of downloads in flight for one stream, always at quality index 0. Each
 * submitDownloadRequests pass asks the callbacks for missing fragments at offsets 0, 1, 2… and
 * starts a download for any fragment not already tracked. It records accepted requests in a shared
 * HeuristicsDownloadInfoList. reportDownloadProgress removes an entry once its status is anything
 * but PartSuccess, which frees a slot for the next pass. reviewDownloadRequests does nothing, so
 * the only way a tracked request leaves the list is through reportDownloadProgress.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.throughput.BandwidthStats;

/**
 * Dummy handling of heuristics download control. Limits the number of concurrent download requests.
 */
@Deprecated
class DummyDownloadController implements HeuristicsDownloadController {
    // Maximum number of concurrent download requests
    private final int mConcurrentDownloadRequests;

    /**
     * Number of future-fragment offsets, counted from 0, that one submit pass may ask the
     * callbacks about. It bounds the loop even while request slots are still free.
     */
    private final int mNumberOfFutureFragmentsToCheck;

    // Download timeout in nanoseconds
    private final long mTimeoutNanos;

    // Heuristics download list info
    private final HeuristicsDownloadInfoList mHeuristicsDownloadInfoList = new HeuristicsDownloadInfoList();

    private final int mStreamIndex;

    private final HeuristicsCallbacks mCallbacks;

    private final BandwidthStats mBandwidthStats;

    private final ShortBufferHeuristicsConfig mConfig;

    DummyDownloadController(
            final int streamIndex,
            final HeuristicsCallbacks callbacks,
            final BandwidthStats bandwidthStats) {

        this(streamIndex, callbacks, bandwidthStats, ShortBufferHeuristicsConfig.getInstance());

    }

    DummyDownloadController(
            final int streamIndex,
            final HeuristicsCallbacks callbacks,
            final BandwidthStats bandwidthStats,
            final ShortBufferHeuristicsConfig config) {

        mStreamIndex = streamIndex;
        mCallbacks = callbacks;
        mBandwidthStats = bandwidthStats;
        mConfig = config;

        // The audio/subtitle concurrency limit and timeout are read here rather than the video
        // ones, whatever stream index this controller is given.
        mConcurrentDownloadRequests = mConfig.getAudioSubtitleConcurrentDownloadRequests();
        mNumberOfFutureFragmentsToCheck = mConfig.getNumberOfFutureFragmentsToCheck();

        // Download timeout in nanoseconds
        mTimeoutNanos = mConfig.getAudioSubtitleDownloadTimeout().getTotalNanoSeconds();
    }

    @Override
    public void submitDownloadRequests() {
        // If we have less than mConcurrentDownloadRequests then submit new download requests
        int futureFragmentOffsetToCheck = 0;
        // Both bounds must hold. Example: with a limit of 2, one tracked download and 5 offsets,
        // the loop stops as soon as a second entry is tracked, or after offset 4 has been asked.
        while (mHeuristicsDownloadInfoList.size() < mConcurrentDownloadRequests &&
                futureFragmentOffsetToCheck < mNumberOfFutureFragmentsToCheck) {
            final int missingFragmentIndex = mCallbacks.missingFragment(mStreamIndex, futureFragmentOffsetToCheck);
            // The offset is advanced before the checks below, so a continue on an already-tracked
            // fragment moves on to the next offset instead of asking about the same one again.
            futureFragmentOffsetToCheck++;

            // A negative index ends the whole pass, not just this offset.
            if (missingFragmentIndex < 0) {
                break;
            }

            // An int argument selects the contains(int) overload, which matches by fragment index,
            // not by download handle.
            if (mHeuristicsDownloadInfoList.contains(missingFragmentIndex)) {
                // We have dispatched the download earlier, let us wait for it
                continue;
            }

            final int fastestQualityIndex = 0;
            final int fragmentLength = (int) mCallbacks.fragmentSize(mStreamIndex, missingFragmentIndex, fastestQualityIndex);

            // One hundredth of the timeout in nanoseconds; for example, a 2,000,000,000 ns timeout
            // gives a chunk size of 20,000,000.
            final long chunkSize = mTimeoutNanos / 100L;
            final long downloadHandle = mCallbacks.startDownload(
                    mStreamIndex,
                    missingFragmentIndex,
                    fastestQualityIndex,
                    chunkSize,
                    mBandwidthStats.getAvgBandwidthBps(),
                    FragmentType.DEFAULT);

            // Track the download request only if it was queued by the caller
            if (downloadHandle > -1) {
                // The start time is wall-clock milliseconds, and the allowed time is the same
                // timeout converted to milliseconds and narrowed to int.
                final HeuristicsDownloadInfo heuristicsDownloadInfo = new HeuristicsDownloadInfo(
                        missingFragmentIndex,
                        downloadHandle,
                        fragmentLength,
                        System.currentTimeMillis(),
                        (int) new TimeSpan(mTimeoutNanos).getTotalMilliseconds());

                mHeuristicsDownloadInfoList.add(heuristicsDownloadInfo);
            }
        }
    }

    @Override
    public void reportDownloadProgress(
            final long downloadHandle,
            final long bytesTransmitted,
            final long totalLength,
            final DownloadStatus downloadStatus,
            final long lastChunkDurationNanos) {

        // A long argument selects remove(long), which matches by handle; an unknown handle removes
        // nothing.
        if (downloadStatus != DownloadStatus.PartSuccess) {
            mHeuristicsDownloadInfoList.remove(downloadHandle);
        }
    }

    // This is a dummy implementation, there is nothing to process in here
    @Override
    public void reviewDownloadRequests() {

    }
}
