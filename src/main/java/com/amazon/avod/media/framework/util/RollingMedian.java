package com.amazon.avod.media.framework.util;

import java.util.Collections;
import java.util.PriorityQueue;

/* Keeps the smaller half of the samples in a max-heap and the larger half in a min-heap. */
public class RollingMedian {
    /**
     * Every sample is kept and nothing is ever evicted, so memory grows with the sample count.
     */
    private static final int PRIORITY_QUEUE_INITIAL_CAPACITY = 11;  // Using the default initial priority queue capacity of 11
    private final PriorityQueue<Double> mSmallerMaxHeap = new PriorityQueue<>(PRIORITY_QUEUE_INITIAL_CAPACITY, Collections.reverseOrder());
    private final PriorityQueue<Double> mLargerMinHeap = new PriorityQueue<>();
    private final Object mMutex = new Object();
    private long numSamples = 0;

    /**
     * Adds a sample to the dataset
     * @param sample the value to add to the dataset
     */
    public void addSample(final double sample) {
        synchronized (mMutex) {
            // Values smaller than the lower half's maximum go left. Ties and larger values go
            // right.
            if (mSmallerMaxHeap.isEmpty() || (sample < mSmallerMaxHeap.peek())) {
                mSmallerMaxHeap.offer(sample);
            } else {
                mLargerMinHeap.offer(sample);
            }

            // After these two moves the lower heap holds the same count as the upper one, or
            // exactly one more. Its top is then the median for an odd count.
            if (mSmallerMaxHeap.size() < mLargerMinHeap.size()) {
                mSmallerMaxHeap.offer(mLargerMinHeap.poll());
            }

            if (mSmallerMaxHeap.size() > mLargerMinHeap.size() + 1) {
                mLargerMinHeap.offer(mSmallerMaxHeap.poll());
            }
            ++numSamples;
        }
    }

    /**
     * Gets the median of the current dataset.
     * @return the median of the dataset
     */
    public double getMedian() {
        synchronized (mMutex) {
            // Returns 0 when empty. Example: for 1, 3, 5, 7 the lower heap holds 1 and 3 and the
            // upper holds 5 and 7, so the median is (3 + 5) / 2 = 4.
            return mSmallerMaxHeap.size() == 0 ? 0 :
                mSmallerMaxHeap.size() == mLargerMinHeap.size() ?
                        (mSmallerMaxHeap.peek() + mLargerMinHeap.peek())/2 :
                        mSmallerMaxHeap.peek();
        }
    }

    /**
     * Gets the sum of the current dataset. Very useful if you need the average, for example.
     * @return the sum of the current dataset
     */
    public double getSum() {
        // Because nothing is evicted, getSum() / getNumSamples() is the mean of all samples ever
        // added.
        double sum = 0;
        synchronized (mMutex) {
            for (double num : mSmallerMaxHeap) {
                sum += num;
            }

            for (double num : mLargerMinHeap) {
                sum += num;
            }
        }
        return sum;
    }

    /**
     * Gets the number of samples in the dataset. Very useful if you need to divide by the number of samples.
     * @return the number of samples
     */
    public long getNumSamples() {
        synchronized (mMutex) {
            return numSamples;
        }
    }
}
