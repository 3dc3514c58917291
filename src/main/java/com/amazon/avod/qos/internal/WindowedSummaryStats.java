/*
 * Keeps a running mean, variance and standard deviation over only the most recent samples, up to a
 * fixed window size. Samples are kept in a ring buffer alongside a SummaryStats. Once the buffer
 * is full, each append first rejects the oldest sample from the stats and advances the start
 * index, then writes and appends the new sample.
 */
package com.amazon.avod.qos.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Compute summary statistics of a sequence, given the last {@code maxWindowSize} samples and stored in a circular
 * buffer.
 */
public class WindowedSummaryStats
{
    private final double[] mBuf;
    private final SummaryStats mStats;
    private int mBegin;

    public WindowedSummaryStats(final int maxWindowSize) {
        mStats = new SummaryStats();
        mBuf = new double[maxWindowSize];
        mBegin = 0;
    }

    public void append(final double sample) {
        // Example with size 3: after appending 1, 2 and 3 the buffer is full. Appending 4 rejects
        // 1, moves mBegin to 1 and writes 4 at (1 + 2) % 3 = 0, which leaves a mean of 3. With a
        // size of 0, the first append calls reject on empty stats, and that throws
        // IllegalStateException.
        if (mStats.numSamples() == mBuf.length) {
            mStats.reject(mBuf[mBegin]);
            mBegin = (mBegin + 1) % mBuf.length;
        }
        mBuf[(mBegin + mStats.numSamples()) % mBuf.length] = sample;
        mStats.append(sample);
    }

    public long numSamples() {
        return mStats.numSamples();
    }

    public double getArithmeticMean() {
        Preconditions.checkState(numSamples() > 0, "Arithmetic mean is undefined for empty sequence.");
        return mStats.getArithmeticMean();
    }

    @Nullable
    public Double getArithmeticMeanOrNull() {
        return mStats.getArithmeticMeanOrNull();
    }

    public double getVariance() {
        Preconditions.checkState(numSamples() > 0, "Variance is undefined for empty sequence.");
        return mStats.getVariance();
    }

    @Nullable
    public Double getVarianceOrNull() {
        return mStats.getVarianceOrNull();
    }

    public double getStandardDeviation() {
        Preconditions.checkState(numSamples() > 0, "Standard deviation is undefined for empty sequence.");
        return mStats.getStandardDeviation();
    }

    @Nullable
    public Double getStandardDeviationOrNull() {
        return mStats.getStandardDeviationOrNull();
    }
}
