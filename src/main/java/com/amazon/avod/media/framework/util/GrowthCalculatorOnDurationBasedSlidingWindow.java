package com.amazon.avod.media.framework.util;

import java.util.LinkedList;

/**
 * Computes "time growth", or the ratio of gained time to elapsed time, over a sliding window
 * bounded by a maximum total elapsed duration.
 *
 * This class is not thread safe and should be used by a single thread.
 */
public class GrowthCalculatorOnDurationBasedSlidingWindow {
    private final long mMaxWindowDuration;

    private final LinkedList<Long> mElapsedDurations;
    private final LinkedList<Long> mGainedDurations;

    /**
     * The ratio of the recorded gained duration to the elapsed duration over the recorded (trimmed) window.
     * Example). {@code mGrowthRate = 1.0f} means no time is being gained overall.
     */
    private double mGrowthRate;

    /**
     * The net duration gained over the recorded (trimmed) window.
     * Example). {@code mNetGain = 0} means no time was gained.
     */
    private long mNetGain;

    /**
     * Cumulative durations over the {@link #recordTimeLostAndGained} calls which are within the windows size of {@link #mMaxWindowDuration}.
     */
    private long mTotalElapsedTime;
    private long mTotalGainedTime;


    /**
     * Growth rate reads -1 until the first record; after that it is always the computed ratio or
     * 0.
     */
    public GrowthCalculatorOnDurationBasedSlidingWindow(final long maxWindowDuration) {
        mMaxWindowDuration = maxWindowDuration;
        mGrowthRate = -1.0f;

        mElapsedDurations = new LinkedList<Long>();
        mGainedDurations = new LinkedList<Long>();
    }

    /**
     * Records the time elapsed and time gained for a event. Then updates {@link #mGrowthRate} and {@link #mNetGain} with the given values.
     */
    public void recordTimeLostAndGained(final long elapsedTime, final long gainedTime) {
        // Trimming runs before the append, so the newest sample is never dropped. The window can
        // end up below the maximum again. Example: max 10, entries 6 and 5; recording 4 drops 6
        // and leaves a total of 9.
        trimWindow();
        mElapsedDurations.addLast(elapsedTime);
        mTotalElapsedTime += elapsedTime;
        mGainedDurations.addLast(gainedTime);
        mTotalGainedTime += gainedTime;

        updateGrowthAndGain();
    }

    /**
     * Trims the recorded elapsed and gained durations to fit the window defined by {@link #mMaxWindowDuration}.
     */
    private void trimWindow() {
        if (mTotalElapsedTime >= mMaxWindowDuration) {
            // Both lists are popped together, so they always stay the same length and aligned.
            while (mTotalElapsedTime >= mMaxWindowDuration && !mElapsedDurations.isEmpty()) { 
                mTotalElapsedTime -= mElapsedDurations.removeFirst();
                mTotalGainedTime -= mGainedDurations.removeFirst();
            }
        }
    }

    private void updateGrowthAndGain() {
        // Results are reported only when the window is full. Example: elapsed 1000 with gained
        // 1200 and max 1000 gives rate 1.2 and net gain 200.
        if (mTotalElapsedTime >= mMaxWindowDuration) {
            mGrowthRate = (double)mTotalGainedTime / mTotalElapsedTime;
            mNetGain = mTotalGainedTime - mTotalElapsedTime;
        } else {
            mGrowthRate = 0.0d;
            mNetGain = 0;
        }
    }

    /**
     * Returns time gain as a ratio of gained duration to elapsed duration over the recorded window.
     */
    public double getCurrentGrowthFactor() {
        return mGrowthRate;
    }

    /**
     * Returns net gain over the recorded window.
     */
    public long getNetGain() {
        return mNetGain;
    }

    public long getTotalElapsedTime() {
        return mTotalElapsedTime;
    }

    public long getMaxWindowDuration() {
        return mMaxWindowDuration;
    }

    public long getTotalGainedTime() {
        return mTotalGainedTime;
    }
}
