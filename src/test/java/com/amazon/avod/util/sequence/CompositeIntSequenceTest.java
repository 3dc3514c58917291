/*
 * Checks that CompositeIntSequence chains its subsequences, reads from each in turn, and starts
 * again from the first one after reset.
 */
package com.amazon.avod.util.sequence;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CompositeIntSequenceTest {

    @Test
    public void resetStartsTheSequenceAgainFromItsFirstSubsequence() {
        // Doubling from 1 up to 15, followed by steps of 15 with no practical end.
        final CompositeIntSequence sequence = new CompositeIntSequence(Arrays.asList(
                new ExponentialSequence(1, 2.0, 15),
                new ArithmeticIntSequence(15, 15, Integer.MAX_VALUE)));
        final int[] first = new int[7];
        for (int i = 0; i < first.length; i++) {
            first[i] = sequence.getNextValue();
        }
        sequence.reset();

        // The first run also pins the values, so the replay below cannot match a wrong sequence.
        assertEquals("[1, 2, 4, 8, 15, 30, 45]", Arrays.toString(first));
        for (final int expected : first) {
            assertEquals(expected, sequence.getNextValue());
        }
    }

    @Test
    public void aConstantSubsequenceIsFollowedByTheNextOne() {
        // A constant of 5, then steps of 10 from 10 up to 30.
        final CompositeIntSequence sequence = new CompositeIntSequence(Arrays.asList(
                new ConstantIntSequence(5),
                new ArithmeticIntSequence(10, 10, 30)));
        final int[] values = new int[5];
        for (int i = 0; i < values.length; i++) {
            values[i] = sequence.getNextValue();
        }

        // The constant yields once before the next subsequence starts, and the last one repeats
        // its end value 30.
        assertEquals("[5, 10, 20, 30, 30]", Arrays.toString(values));
    }
}
