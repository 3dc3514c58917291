/*
 * Adds a fixed increment each step, and the base class caps it at the end value: start 2,
 * increment 3, end 10 yields 2, 5, 8, 10.
 */
package com.amazon.avod.util.sequence;

public class ArithmeticIntSequence extends AbstractIntSequence {
    private final int mIncrement;

    public ArithmeticIntSequence(final int startValue, final int increment, final int endValue) {
        super(startValue, endValue);
        mIncrement = increment;
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        return currentValue + mIncrement;
    }
}
