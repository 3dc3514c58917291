package com.amazon.avod.util.sequence;

public class ExponentialSequence extends AbstractIntSequence {
    private final double mMultiplier;

    public ExponentialSequence(final int startValue, final double multiplier, final int endValue) {
        super(startValue, endValue);
        mMultiplier = multiplier;
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        // The cast truncates toward zero: start 3, multiplier 1.5 and end 10 yield 3, 4, 6, 9, 10.
        return (int) (currentValue * mMultiplier);
    }
}
