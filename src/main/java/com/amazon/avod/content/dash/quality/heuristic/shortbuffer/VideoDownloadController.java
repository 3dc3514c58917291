/*
 * Keeps a capped set of in-flight video fragment downloads for one stream. It picks the quality
 * and timeout for each download and cancels those that the measured bandwidth cannot finish in
 * time. submitDownloadRequests asks the callbacks for missing fragments, chooses a quality from
 * the front buffer, starts each download and records it in the in-flight list.
 * reportDownloadProgress updates byte counts and expected sizes, samples first-byte latency and
 * drops entries whose status is not PartSuccess. reviewDownloadRequests checks each entry against
 * the time it has left, and the confidence evaluator hears of every success, timeout and review
 * cancellation.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsSharedInfo;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This module manages submitting / cancelling of video download requests and also keeps track of
 * in flight requests. This module also takes care of assigning download timeouts to the requests.
 */
@Deprecated
class VideoDownloadController implements HeuristicsDownloadController {

    private static final long MILLIS_IN_A_SEC = 1000;
    /**
     * Nanoseconds per millisecond, used to turn the buffered duration into the millisecond front
     * buffer given to the quality selector.
     */
    private static final long NANOS_IN_MILLIS = 1000000;
    private final QualitySelector mQualitySelector;
    private final BandwidthStats mBandwidthStats;
    private final ConfidenceEvaluator mConfidenceEvaluator;
    private final long mMinDownloadTimeoutNanos;
    private final long mMaxDownloadTimeoutNanos;
    private final long mDownloadReservedTimeNanos;
    private final float mFragmentSizeOverhead;
    /**
     * In-flight downloads that all three methods share, looked up by fragment index and download
     * handle. Its size caps new submissions, and entries leave on a review cancellation or on any
     * reported status other than PartSuccess.
     */
    private final HeuristicsDownloadInfoList mHeuristicsDownloadInfoList = new HeuristicsDownloadInfoList();
    private final HeuristicsSharedInfo mHeuristicsSharedInfo;
    private final HeuristicsCallbacks mCallbacks;
    private final int mStreamIndex;
    private final int mNumberOfFutureFragmentToCheck;
    private final int mNumberOfConcurrentDownloadRequests;
    /**
     * Minimum age in milliseconds before reviewDownloadRequests judges a download, so a request is
     * not cancelled before it has had time to start.
     */
    private final int mUnReviewTimeForDownloadToStartMillis;
    /**
     * Lower bound on the timeout when playback is not in the Playing state and average bandwidth
     * is known; it is applied after the max clamp, so it can exceed the configured maximum.
     */
    private final long mDownloadTimeoutWhenNotPlayingNanos;
    /**
     * Receives time-to-first-byte samples in milliseconds from reportDownloadProgress.
     */
    private final IntRollingStatisticsAggregator mMillisecondLatencyAggregator;

    VideoDownloadController(
            final int streamIndex,
            final HeuristicsCallbacks callbacks,
            final QualitySelector qualitySelector,
            final BandwidthStats bandwidthStats,
            final ConfidenceEvaluator confidenceEvaluator,
            final HeuristicsSharedInfo heuristicsSharedInfo,
            final IntRollingStatisticsAggregator millisecondLatencyAggregator) {
        // Delegates to the full constructor with the shared configuration instance.
        this(streamIndex, callbacks, qualitySelector, bandwidthStats, confidenceEvaluator,
                ShortBufferHeuristicsConfig.getInstance(), heuristicsSharedInfo, millisecondLatencyAggregator);
    }

    VideoDownloadController(
            final int streamIndex,
            final HeuristicsCallbacks callbacks,
            final QualitySelector qualitySelector,
            final BandwidthStats bandwidthStats,
            final ConfidenceEvaluator confidenceEvaluator,
            final ShortBufferHeuristicsConfig heuristicsConfig,
            final HeuristicsSharedInfo heuristicsSharedInfo,
            final IntRollingStatisticsAggregator millisecondLatencyAggregator) {
        mStreamIndex = streamIndex;
        mCallbacks = callbacks;
        mQualitySelector = qualitySelector;
        mBandwidthStats = bandwidthStats;
        mConfidenceEvaluator = confidenceEvaluator;
        mHeuristicsSharedInfo = heuristicsSharedInfo;
        mNumberOfFutureFragmentToCheck = heuristicsConfig.getNumberOfFutureFragmentsToCheck();
        mNumberOfConcurrentDownloadRequests = heuristicsConfig.getVideoConcurrentDownloadRequests();
        mMinDownloadTimeoutNanos = heuristicsConfig.getMinVideoDownloadTimeout().getTotalNanoSeconds();
        mMaxDownloadTimeoutNanos = heuristicsConfig.getMaxVideoDownloadTimeout().getTotalNanoSeconds();
        mDownloadReservedTimeNanos = heuristicsConfig.getVideoDownloadReservedTime().getTotalNanoSeconds();
        mFragmentSizeOverhead = heuristicsConfig.getFragmentSizeOverhead();
        mUnReviewTimeForDownloadToStartMillis = (int) heuristicsConfig.getUnReviewTime().getTotalMilliseconds();
        mDownloadTimeoutWhenNotPlayingNanos = heuristicsConfig.getVideoDownloadTimeoutWhenNotPlaying().getTotalNanoSeconds();
        mMillisecondLatencyAggregator = millisecondLatencyAggregator;
    }

    // submit video download requests
    @Override
    public void submitDownloadRequests() {
        int numOfFragmentsChecked = 0;
        // Stops once the concurrency cap is reached or the lookahead is used up; an offset that is
        // already downloading still uses one lookahead slot.
        while ((mHeuristicsDownloadInfoList.size() < mNumberOfConcurrentDownloadRequests)
                && (numOfFragmentsChecked < mNumberOfFutureFragmentToCheck)) {
            // The counter is passed and then incremented, so the callback is asked for offsets 0,
            // 1, 2 and so on.
            final int fragmentIndex = mCallbacks.missingFragment(mStreamIndex, numOfFragmentsChecked++);
            // A negative index means there is no missing fragment at this offset, so the whole
            // loop ends.
            if (fragmentIndex < 0) {
                // no fragment to download
                break;

            } else if (mHeuristicsDownloadInfoList.contains(fragmentIndex)) {
                // fragment is already in download
                continue;
            }

            // buffered duration is reported in 100-nanosecond units
            final long bufferDuration = mCallbacks.bufferedDuration(mStreamIndex) * 100L;
            // If the buffer is shorter than the reserved time, this goes negative and the clamp
            // below lifts it to the minimum.
            final long availableProcessingDuration = bufferDuration - mDownloadReservedTimeNanos;
            // Example: a 10 s buffer less 2 s reserved leaves 8 s; with a minimum of 2 s and a
            // maximum of 6 s, the timeout becomes 6 s.
            long timeoutDuration = Math.min(
                    Math.max(availableProcessingDuration, mMinDownloadTimeoutNanos),
                    mMaxDownloadTimeoutNanos);

            if (mHeuristicsSharedInfo.getPlaybackState() != HeuristicsPlaybackState.Playing
                    && mBandwidthStats.getAvgBandwidthBps() > 0) {
                timeoutDuration = Math.max(timeoutDuration, mDownloadTimeoutWhenNotPlayingNanos);
            }

            final int frontBufferInMillis = (int) (bufferDuration / NANOS_IN_MILLIS);
            final int qIndex = mQualitySelector.select(frontBufferInMillis, fragmentIndex);
            // The expected size is truncated to int and then scaled by the overhead factor, e.g.
            // 500000 bytes times 1.2 gives 600000. Review compares progress against this figure
            // until a progress report supplies the real size.
            final int size = (int) ((int) mCallbacks.fragmentSize(mStreamIndex, fragmentIndex, qIndex) * mFragmentSizeOverhead);
            // the download request takes its timeout in 100-nanosecond units
            final long downloadRequestTimeoutDuration = timeoutDuration / 100L;

            final long downloadHandle = mCallbacks.startDownload(
                    mStreamIndex,
                    fragmentIndex,
                    qIndex,
                    downloadRequestTimeoutDuration,
                    mBandwidthStats.getAvgBandwidthBps(),
                    FragmentType.DEFAULT);
            // A negative handle means the download did not start; nothing is recorded and the loop
            // moves to the next offset.
            if (downloadHandle > -1) {
                // Records the wall-clock start time and the timeout in milliseconds, which review
                // uses to work out the time left.
                final HeuristicsDownloadInfo downloadInfo =
                        new HeuristicsDownloadInfo(fragmentIndex,
                                downloadHandle,
                                size,
                                System.currentTimeMillis(),
                                (int)new TimeSpan(timeoutDuration).getTotalMilliseconds());
                mHeuristicsDownloadInfoList.add(downloadInfo);
                PlayerDLog.logf("Requested to download: %s | front buffer: %s", downloadInfo, frontBufferInMillis);
            }
        }
    }

    // review pending download requests and cancel out unlikely to be completed download requests
    @Override
    public void reviewDownloadRequests() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Slow entries are collected first and cancelled after the loop, so the in-flight list is
        // not changed while it is being iterated.
        final List<HeuristicsDownloadInfo> likelySlowDownloadInfoList = Lists.newArrayList();

        final int avgBwBytesPerSec = mBandwidthStats.getAvgBandwidthBps();
        for (final HeuristicsDownloadInfo dlInfo : mHeuristicsDownloadInfoList) {

            // Do not inspect download if, 1. BW info is not available yet OR
            // 2. download has not started for a minimum time
            if (avgBwBytesPerSec <= 0) {
                continue;
            } else {
                final long spentTimeMillis = currentTimeMillis - dlInfo.getStartedTimeMillis();
                if (spentTimeMillis < mUnReviewTimeForDownloadToStartMillis) {
                    continue;
                }
                // Goes negative once a download outruns its allowed time, so any remaining bytes
                // then fail the check below.
                final long allowedTimeMillis = dlInfo.getTimeAllowedMillis() - spentTimeMillis;
                // Example: at 500000 bytes per second with 2000 ms left, about 1000000 bytes can
                // still arrive. If 1200000 remain, the download is marked for cancellation.
                final int remainingBytes = (dlInfo.getSizeInBytes() - dlInfo.getBytesDownloaded());

                // if remaining bytes cannot be downloaded within time left then mark the download for cancellation
                if ((avgBwBytesPerSec * allowedTimeMillis / MILLIS_IN_A_SEC) < remainingBytes) {
                    likelySlowDownloadInfoList.add(dlInfo);
                }

                PlayerDLog.devf("Downloading request: %s | bw Bps: %s | spent millis: %s",
                        dlInfo, avgBwBytesPerSec, spentTimeMillis);
            }
        }

        // cancel likely to be slow downloads
        for (final HeuristicsDownloadInfo dlInfo : likelySlowDownloadInfoList) {
            // Each cancellation counts as a download failure in the confidence evaluator.
            mConfidenceEvaluator.downloadFailure();
            mCallbacks.cancelDownload(mStreamIndex, dlInfo.getFragmentIndex(), dlInfo.getDownloadHandle());
            // Removing the entry frees a concurrency slot, so the fragment can be requested again
            // on a later submit.
            mHeuristicsDownloadInfoList.remove(dlInfo.getDownloadHandle());
            PlayerDLog.logf("Cancelled request: %s | bw Bps: %s", dlInfo, avgBwBytesPerSec);
        }
    }

    /**
     * This method takes notification of any download which got completed successfully and the progress made
     * towards any download request.
     */
    @Override
    public void reportDownloadProgress(final long downloadHandle,
                                       final long qIndex,
                                       final long bytesRead,
                                       final DownloadStatus status,
                                       final long downloadSize) {
        // Partial progress only updates the tracked entry; the entry stays in the list.
        if (status == DownloadStatus.PartSuccess) {
            final HeuristicsDownloadInfo dlInfo = mHeuristicsDownloadInfoList.getByDownloadHandle(downloadHandle);
            if (dlInfo != null) {
                // The expected size is replaced only before any bytes have been recorded and only
                // when a size is reported, i.e. it is not -1.
                if (dlInfo.getBytesDownloaded() == 0 && downloadSize > -1) {
                    final int oldSize = dlInfo.getSizeInBytes();
                    dlInfo.setSizeInBytes((int) downloadSize);
                    PlayerDLog.logf("Updated request size: old value: %s | request %s", oldSize, dlInfo);
                }

                // The first report with bytes measures latency from the start time; samples of
                // zero or less, or too large for an int, are dropped.
                if (dlInfo.getBytesDownloaded() == 0 && bytesRead > 0) {
                    final long latencyMillis = System.currentTimeMillis() - dlInfo.getStartedTimeMillis();
                    if (latencyMillis > 0 && latencyMillis < Integer.MAX_VALUE) {
                        mMillisecondLatencyAggregator.addSample((int) latencyMillis);
                    }
                }
                // bytesRead is stored as the running total, not added, so each report replaces the
                // previous count.
                dlInfo.setBytesDownloaded((int) bytesRead);
            }
        } else {
            // Any status other than PartSuccess ends tracking of the handle.
            final HeuristicsDownloadInfo dlInfo = mHeuristicsDownloadInfoList.remove(downloadHandle);
            PlayerDLog.logf("Removed request: %s | Reason: %s | download handle: %s",
                    dlInfo,
                    status,
                    downloadHandle);
        }

        // Only Success and Timeout change confidence; other final statuses remove the entry
        // without affecting it.
        if (status == DownloadStatus.Success) {
            mConfidenceEvaluator.downloadSuccess();
        } else if (status == DownloadStatus.Timeout) {
            mConfidenceEvaluator.downloadFailure();
        }
    }
}
