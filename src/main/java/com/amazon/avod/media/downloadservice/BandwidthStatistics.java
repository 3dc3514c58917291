package com.amazon.avod.media.downloadservice;

import com.google.common.base.MoreObjects;

/**
 * Statistics about bandwidth usage.
 * avg: average bandwidth
 * min: minimum bandwidth
 * num: number of samples
 */
public class BandwidthStatistics {

    /**
     * Stored as given, in bits per second per the toString labels. Nothing checks that the minimum
     * is at most the average or that the sample count is positive.
     */
    private final int mAverage;
    private final int mMinimum;
    private final int mSampleCount;

    /**
     * Constructor for BandwidthStatistics by passing averageBps, minimumBps and number of samples
     * @param averageBps
     * @param minimumBps
     * @param sampleCount
     */
    public BandwidthStatistics(final int averageBps, final int minimumBps, final int sampleCount) {
        mAverage = averageBps;
        mMinimum = minimumBps;
        mSampleCount = sampleCount;
    }
    
    public int getAverage() {
        return mAverage;
    }
    
    public int getMinimum() {
        return mMinimum;
    }

    public int getSampleCount() {
        return mSampleCount;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Average bps", mAverage)
                .add("Minimum bps", mMinimum)
                .add("Sample count", mSampleCount)
                .toString();
    }
}
