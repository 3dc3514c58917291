package com.amazon.avod.media.framework.util;

/**
 * Aggregator that keeps track of a fixed number of samples and can provide
 * a rolling average, standard deviation, minimum, etc.
 */
public class IntRollingStatisticsAggregator {
    /**
     * Storage for the collected values.
     */
    final int[] mSamples;

    /**
     * Count of the number of added samples
     */
    int mNumSamples;

    /**
     * Sum of all collected statistics.  This is a long to prevent overflows with
     * a large number of samples
     */
    long mTotal;

    /**
     * Current value of the average stat for the buffer.
     */
    int mAverage;

    /**
     * Round-robin counter for managing sample storage
     */
    int mRollingCounter;

    /**
     * Ctor.  Information must be added to the instance to generate a value
     * @param numSamples
     *          number of samples to collect before rolling over
     */
    public IntRollingStatisticsAggregator(final int numSamples) {
        // numSamples must be positive; with 0, every addSample throws
        // ArrayIndexOutOfBoundsException.
        mNumSamples = 0;
        mRollingCounter = 0;
        mTotal = 0;
        mAverage = 0;
        mSamples = new int[numSamples];
    }

    /**
     * Adds a new statistic to be added to the collection.
     * @param stat
     *          stat value to be added
     */
    public void addSample(final int stat) {
        synchronized(mSamples) {
            // Until the buffer wraps, this slot still holds 0, so subtracting it leaves the total
            // unchanged.
            final int droppedSample = mSamples[mRollingCounter];
            mSamples[mRollingCounter] = stat;
            mRollingCounter++;
            if(mRollingCounter >= mSamples.length) {
                mRollingCounter = 0;
            }
            if(mNumSamples < mSamples.length) {
                mNumSamples++;
            }

            // The total is adjusted by the difference instead of being re-summed. Example:
            // capacity 3 holding 2, 4, 6 (total 12); adding 9 overwrites 2, giving total 19 and
            // average 6 after integer division.
            mAverage = calculateAverage(droppedSample, stat);
        }
    }

    /**
     * Return the calculated average of the samples currently in storage.
     * @return
     *          The calculated average
     */
    public int getAverage() {
        return mAverage;
    }

    /**
     * Return the calculated minimum of the samples currently in storage.
     * @return
     *          The calculated minimum
     */
    public int getMinimum() {
        synchronized (mSamples) {
            int minimum = Integer.MAX_VALUE;
            // Slots past mNumSamples are unwritten zeros, so they are skipped. With no samples
            // this returns Integer.MAX_VALUE.
            for (int i = 0; i < Math.min(mSamples.length, mNumSamples); i++) {
                final int val = mSamples[i];
                if (val < minimum) {
                    minimum = val;
                }
            }
            return minimum;
        }
    }

    /**
     * Return the current number of samples this aggregator is tracking.
     * @return
     *          The number of samples
     */
    public int getSampleCount() {
        return mNumSamples;
    }

    /**
     * Returns the standard deviation of the samples currently in storage
     * in integer format.
     * @return
     *          Standard deviation of samples currently in storage.
     */
    public int getStandardDeviation() {
        synchronized(mSamples) {
            if (mNumSamples > 0) {
                // This is the population deviation, dividing by the count rather than count minus
                // one, and it is truncated to int.
                double average = (double) mTotal / mNumSamples;
                double totalVariance = 0;

                // Sum the squared deviation of each sample from the average
                for (int i = 0; i < mNumSamples; ++i) {
                    totalVariance += Math.pow(mSamples[i] - average, 2);
                }
                return (int) Math.sqrt(totalVariance / mNumSamples);
            } else {
                return 0;
            }
        }
    }

    private int calculateAverage(final int removedSample, final int addedStat) {
        mTotal += (addedStat - removedSample);
        return (int)(mTotal / mNumSamples);
    }
}
