/*
 * Collects latency and bandwidth samples from each finished download into two rolling aggregators
 * sized by maxSampleSize, and after every update publishes a fresh snapshot of bandwidth average,
 * minimum and sample count. estimateDownloadTimeInNanos combines the average bandwidth with the
 * average latency to predict a segment's download time, and returns Long.MAX_VALUE until the
 * bandwidth average is positive. The buffer lengths are plain values that callers set and read
 * back unchanged.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.downloadservice.BandwidthStatistics;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.TimeUnit;

public class DownloadServiceStatisticsTracker {
    /**
     * Value of the max buffer length until setMaxBufferLengthInNanos is first called.
     */
    public static final long MAX_PRIMARY_CONTENT_BUFFER_LENGTH_UNSET = -1L;

    /**
     * Replaced with a new object on every update, never mutated, so readers always get a complete
     * snapshot.
     */
    private BandwidthStatistics mCurrentBandwidthStatistics;

    // Rolling statistics aggregators for the download speed (read: bandwidth) and latency
    private final IntRollingStatisticsAggregator mBandwidthSampleAggregator;
    private final IntRollingStatisticsAggregator mLatencySampleAggregator;
    private long mMaxPrimaryContentBufferLengthInNanoseconds = MAX_PRIMARY_CONTENT_BUFFER_LENGTH_UNSET;
    private long mCurrentPrimaryContentBufferLengthInNanoseconds;

    public DownloadServiceStatisticsTracker(int maxSampleSize) {
        mBandwidthSampleAggregator = new IntRollingStatisticsAggregator(maxSampleSize);
        mLatencySampleAggregator = new IntRollingStatisticsAggregator(maxSampleSize);
        mCurrentPrimaryContentBufferLengthInNanoseconds = 0;
        // Set an initial value for mCurrentBandwidthStatistics just in case
        mCurrentBandwidthStatistics = new BandwidthStatistics(0, 0, 0);
    }

    public void updateBandwidthStatistics(final DownloadStatistics stats) {
        // Add a single measurement sample to the aggregators here
        final int latencyInMilliseconds = (int) TimeUnit.NANOSECONDS.toMillis(stats.getLatencyInNanos());
        if (latencyInMilliseconds > 0) {
            mLatencySampleAggregator.addSample(latencyInMilliseconds);
        } else {
            PlayerDLog.devf("Discarding non-positive latency sample %s (ms)", latencyInMilliseconds);
        }

        // Cast to int before the check, so zero and negative readings never reach the aggregator.
        final int bandwidth = (int)stats.getBandwidth();
        if (bandwidth > 0) {
            mBandwidthSampleAggregator.addSample(bandwidth);
        } else {
            PlayerDLog.devf("Discarding non-positive bandwidth sample %s (bps)", bandwidth);
        }

        // Rebuilt even when both samples were discarded, so it always mirrors the aggregator's
        // current contents.
        mCurrentBandwidthStatistics = new BandwidthStatistics(mBandwidthSampleAggregator.getAverage(),
                                                              mBandwidthSampleAggregator.getMinimum(),
                                                              mBandwidthSampleAggregator.getSampleCount());
    }

    public long estimateDownloadTimeInNanos(final int segmentSizeInBytes) {
        // Compute the download time in ms
        final double averageBitsPerSecond = mBandwidthSampleAggregator.getAverage();
        if (averageBitsPerSecond <= 0) {
            // No usable bandwidth samples yet
            return Long.MAX_VALUE;
        }
        // For example, 500,000 bytes is 4,000,000 bits, which at an 8,000,000 bps average is 0.5
        // s, or 500 ms; with a 50 ms average latency the method returns 550,000,000 ns.
        long downloadTimeInMilliseconds = (long) (1000.0 *
                (DataUnit.BYTES.toBits(segmentSizeInBytes) / averageBitsPerSecond));
        long averageLatencyInMilliseconds = mLatencySampleAggregator.getAverage();
        return TimeUnit.MILLISECONDS.toNanos(averageLatencyInMilliseconds + downloadTimeInMilliseconds);
    }

    public int getBandwidthAggregatorSampleCount() {
        return mBandwidthSampleAggregator.getSampleCount();
    }

    public void updateBufferLengthInNanos(long bufferLengthInNanos) {
        mCurrentPrimaryContentBufferLengthInNanoseconds = bufferLengthInNanos;
    }

    public void setMaxBufferLengthInNanos(long maxBufferLengthInNanos) {
        mMaxPrimaryContentBufferLengthInNanoseconds = maxBufferLengthInNanos;
    }

    public BandwidthStatistics getBandwidthStatistics() {
        return mCurrentBandwidthStatistics;
    }

    public long getPrimaryContentBufferLengthInNanos() {
        return mCurrentPrimaryContentBufferLengthInNanoseconds;
    }

    public long getMaxPrimaryContentBufferLengthInNanoseconds() {
        return mMaxPrimaryContentBufferLengthInNanoseconds;
    }
}
