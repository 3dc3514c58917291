package com.amazon.avod.qos.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Compute summary statistics of a sequence. The statistics are computed in such
 * a way that the result will be the same for any permutation of the points of
 * the sequence, possibly over-writting previously computed values. Furthermore,
 * elements may be <em>rejected</em> if the value previously <em>appended</em>.
 */
public class SummaryStats
{
    /**
     * Running mean and sum of squared errors (Welford's method), so no samples are stored and each
     * update costs constant time.
     */
    private int mNumSamples = 0; // keeps track of the number of samples we have seen
    private double mMean = 0; // stores the current mean
    private double mSquareError = 0; // stores the current square error, from which variance is populated

    /**
     * Appends a value to the sequence and, for {@code n} samples, {@link #mMean} holds the Arithmetic Mean
     * and {@link #mSquareError} is used to store the Sum of Square Errors of the samples.
     *
     * @param sample the next element in the sequence
     */
    public void append(final double sample) {
        mNumSamples++;
        if (mNumSamples == 1) {
            // the default init of mMean and squareError is 0 so we avoid the algorithm here.
            mMean = sample;
            mSquareError = 0;
        } else {
            double errorFromMean = sample - mMean;
            mMean += errorFromMean / mNumSamples;
            // Multiplies the error from the old mean by the error from the new mean. For 2, 4, 6:
            // mean goes 2, 3, 4 and the sum goes 0, 2, 8, giving variance 8 / 2 = 4.
            mSquareError += errorFromMean * (sample - mMean);
        }
    }

    /**
     * Un-appends a value from the sequence and, for {@code n} samples, {@link #mMean} holds the Arithmetic Mean
     * and {@link #mSquareError} is used to store the Sum of Square Errors of the samples. The {@code rejectedSample}
     * should be a value that was previously appended. If the sequence is empty, {@link IllegalStateException} will
     * be thrown.
     *
     * @param rejectedSample the previous element in the sequence
     */
    public void reject(final double rejectedSample) {
        Preconditions.checkState(numSamples() > 0, "There must be elements in the sequence in order to reject them.");
        mNumSamples--;
        // Removing the last sample leaves stale mean and error, but getters check the count first
        // and the next append resets both.
        if (mNumSamples != 0) {
            // Not checked: the value must have been appended before, or the mean and variance
            // match no real sequence.
            final double errorFromMean = rejectedSample - mMean;
            // Reverse of append. Rejecting 6 from 2, 4, 6 (mean 4, sum 8) gives mean 3 and sum 8 -
            // 2 * 3 = 2.
            mMean -= errorFromMean / mNumSamples;
            mSquareError -= errorFromMean * (rejectedSample - mMean);
        }
    }

    /**
     * @return The number of data points of the sequence.
     */
    public int numSamples() {
        return mNumSamples;
    }

    /**
     * @return The Arithmetic Mean of the sequence.
     */
    public double getArithmeticMean() {
        Preconditions.checkState(numSamples() > 0, "Arithmetic mean is undefined for empty sequence.");
        return mMean;
    }

    /**
     * @return The Arithmetic Mean of the sequence, or null if {@code mNumSamples == 0}
     */
    @Nullable
    public Double getArithmeticMeanOrNull() {
        return mNumSamples > 0 ? getArithmeticMean() : null;
    }

    /**
     * @return The Variance of the sequence. Variance is the unbiased (sample) estimate of variance.
     */
    public double getVariance() {
        Preconditions.checkState(numSamples() > 0, "Variance is undefined for empty sequence.");
        if (mNumSamples > 1) {
            // Divides by n - 1 (sample variance).
            return mSquareError / (mNumSamples - 1);
        }
        // One sample gives 0 rather than dividing by zero.
        return 0;
    }

    /**
     * @return The Variance of the sequence, or null if {@code mNumSamples == 0}
     */
    @Nullable
    public Double getVarianceOrNull() {
        return mNumSamples > 0 ? getVariance() : null;
    }

    /**
     * @return The Standard Deviation of the sequence.
     */
    public double getStandardDeviation() {
        Preconditions.checkState(numSamples() > 0, "Standard deviation is undefined for empty sequence.");
        return Math.sqrt(getVariance());
    }

    /**
     * @return The Standard Deviation of the sequence, or null if {@code mNumSamples == 0}
     */
    @Nullable
    public Double getStandardDeviationOrNull() {
        return mNumSamples > 0 ? getStandardDeviation() : null;
    }
}
