package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;

import java.util.concurrent.TimeUnit;

/**
 * DownloadThrottle facilitates intentionally slowing down the download of content, delaying reads
 * based on the estimated download time and a throttle factor.
 */
public class DownloadThrottle {
    /**
     * Volatile so a change made through setThrottling on one thread is seen by readers on other
     * threads.
     */
    private volatile boolean mIsThrottling = false;
    private final TimeSpan mMaxDelay;
    private final double mThrottleFactor;
    private final DownloadServiceStatisticsTracker mDownloadServiceStatsTracker;

    public DownloadThrottle(final TimeSpan maxDelay,
                            final double throttleFactor,
                            final DownloadServiceStatisticsTracker downloadServiceStatsTracker) {
        mMaxDelay = maxDelay;
        mThrottleFactor = throttleFactor;
        mDownloadServiceStatsTracker = downloadServiceStatsTracker;
    }

    public boolean isThrottling() {
        return mIsThrottling;
    }

    public void setThrottling(final boolean isThrottling) {
        mIsThrottling = isThrottling;
    }

    /**
     * Computes the amount to pause download to throttle throughput
     *
     * @param downloadReads The number of bytes read. Used to determine the download time.
     */
    public int getDelayMillis(final int downloadReads) {
        // No delay while throttling is off or before any bandwidth sample has been recorded.
        if (mIsThrottling && mDownloadServiceStatsTracker.getBandwidthAggregatorSampleCount() > 0) {
            final long downloadTimeInNanos = mDownloadServiceStatsTracker.estimateDownloadTimeInNanos(downloadReads);
            // The delay is only the extra time beyond the estimate. Example: a 2000 ms estimate
            // with factor 1.5 gives 1000 ms. A factor of 1.0 or less gives 0.
            int throttledDelayMillis = (int) Math.max(0,
                    TimeUnit.NANOSECONDS.toMillis(downloadTimeInNanos) * (mThrottleFactor - 1.0));
            // The result is capped at mMaxDelay.
            return (int) Math.min(mMaxDelay.getTotalMilliseconds(), throttledDelayMillis);
        }

        return 0;
    }
}
