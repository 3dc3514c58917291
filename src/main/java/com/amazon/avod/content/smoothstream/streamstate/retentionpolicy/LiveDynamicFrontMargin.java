package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

/**
 * Data object to keep the dynamic front margin.
 * The margin is increased step by step, up to a maximum, when fragments could not be found.
 */
public class LiveDynamicFrontMargin {
    /**
     * The margin starts at 0 and nothing in this class ever lowers it.
     */
    private long mCurrentFrontMarginNanos = 0;
    private final long mMaxFrontMarginNanos;
    private final long mIncreaseStepNanos;

    /**
     * Constructor.
     *
     * @param maxFrontMarginNanos the maximum value that can ever be expected for the front margin
     * @param step how much the dynamic front margin should be increased when a fragment is not found
     */
    public LiveDynamicFrontMargin(final long maxFrontMarginNanos, final long step) {
        mMaxFrontMarginNanos = maxFrontMarginNanos;
        mIncreaseStepNanos = step;
    }

    /**
     * Increase the dynamic front margin by one step.
     */
    public void onFragmentNotFound() {
        // Growth is capped at the maximum. For example, a 2 s step with a 5 s max gives 2, 4, 5,
        // 5, and so on.
        mCurrentFrontMarginNanos = Math.min(mMaxFrontMarginNanos, mCurrentFrontMarginNanos + mIncreaseStepNanos);
    }

    /**
     * Returns the current front margin, in nanoseconds.
     */
    public long getCurrentFrontMarginNanos() {
        return mCurrentFrontMarginNanos;
    }
}
