package com.amazon.avod.util.sequence;

/**
 * Steps from a start value toward a maximum, clamping each step so the sequence lands exactly on
 * the maximum. All state access is synchronized on the instance.
 */
public abstract class AbstractIntSequence {
    private final int mStartValue;
    private final int mMaxValue;
    private int mCurrentValue;

    public AbstractIntSequence(final int startValue, final int endValue) {
        mStartValue = startValue;
        mMaxValue = endValue;
        mCurrentValue = startValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    /** Returns the value the next call to getNextValue() will return, without advancing the
     * sequence.
     */
    public synchronized int peekNextValue(){
        return mCurrentValue;
    }

    public synchronized boolean isSequenceEnd() {
        return mCurrentValue == mMaxValue;
    }

    /**
     * Returns the value from before advancing, so the first call yields the start value.
     */
    public synchronized int getNextValue() {
        int toReturn = mCurrentValue;
        try {
            int computedNext = computeNextValue(toReturn);
            //If we're past the expected end, or there's an integer overflow error, or a weird
            //enough space where the super computes the new next value to be 0 or less, just set it
            //to the expected end.
            mCurrentValue = computedNext > mMaxValue || computedNext <= 0 ? mMaxValue : computedNext;
        } catch (ArithmeticException ex) {
            // Treat an arithmetic error as reaching the end of the sequence.
            mCurrentValue = mMaxValue;
        }
        return toReturn;
    }

    public synchronized void reset() {
        mCurrentValue = mStartValue;
    }

    protected abstract int computeNextValue(int currentValue);
}
