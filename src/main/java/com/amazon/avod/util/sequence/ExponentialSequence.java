package com.amazon.avod.util.sequence;

public class ExponentialSequence extends AbstractIntSequence {
    private final double mMultiplier;

    public ExponentialSequence(final int startValue, final double multiplier, final int endValue) {
        super(startValue, endValue);
        mMultiplier = multiplier;
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        // The cast truncates toward zero, and each step is at least one: start 3, multiplier 1.5 and
        // end 10 yield 3, 4, 6, 9, 10; start 1, multiplier 1.5 and end 4 yield 1, 2, 3, 4.
        return Math.max(currentValue + 1, (int) (currentValue * mMultiplier));
    }
}
