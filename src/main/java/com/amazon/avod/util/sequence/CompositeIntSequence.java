package com.amazon.avod.util.sequence;

import java.util.Iterator;
import java.util.List;

public class CompositeIntSequence extends AbstractIntSequence {
    private final List<? extends AbstractIntSequence> mSubsequences;
    private Iterator<? extends AbstractIntSequence> mSubsequenceIterator;
    private AbstractIntSequence mCurrentSubsequence;

    public CompositeIntSequence(final List<? extends AbstractIntSequence> subsequences) {
        // The list must be non-empty. getNextValue advances the first subsequence, and its value
        // from before advancing becomes the start. The last subsequence's maximum becomes the
        // overall end.
        super(subsequences.get(0).getNextValue(), subsequences.get(subsequences.size() - 1).getMaxValue());
        mSubsequences = subsequences;
        mSubsequenceIterator = subsequences.iterator();
        mCurrentSubsequence = mSubsequenceIterator.next();
    }

    @Override
    public synchronized void reset() {
        // Every subsequence starts again, and stepping resumes with the first one.
        super.reset();
        for (final AbstractIntSequence subsequence : mSubsequences) {
            subsequence.reset();
        }
        mSubsequenceIterator = mSubsequences.iterator();
        mCurrentSubsequence = mSubsequenceIterator.next();
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        int computedNext = mCurrentSubsequence.computeNextValue(currentValue);
        // Once the current subsequence is exhausted (its next step passes its maximum, or it already
        // stands at its maximum, as a constant one does), continue with the next one; after the
        // last one, stay at the overall maximum.
        while (computedNext > mCurrentSubsequence.getMaxValue() || currentValue == mCurrentSubsequence.getMaxValue()) {
            if (!mSubsequenceIterator.hasNext()) {
                return getMaxValue();
            }
            mCurrentSubsequence = mSubsequenceIterator.next();
            // Switching takes the next subsequence's own current value and advances that
            // subsequence.
            computedNext = mCurrentSubsequence.getNextValue();
        }
        return computedNext;
    }
}
