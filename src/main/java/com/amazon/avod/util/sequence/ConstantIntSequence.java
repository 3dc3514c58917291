/*
 * Yields one value forever, because start and end coincide, so the sequence stands at its end from
 * the start.
 */
package com.amazon.avod.util.sequence;

public class ConstantIntSequence extends AbstractIntSequence {
    public ConstantIntSequence(final int value) {
        super(value, value);
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        return currentValue;
    }
}
