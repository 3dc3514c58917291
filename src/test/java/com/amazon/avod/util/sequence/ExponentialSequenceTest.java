/*
 * Checks that an ExponentialSequence with a fractional multiplier still reaches its end value and
 * then reports itself ended.
 */
package com.amazon.avod.util.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ExponentialSequenceTest {

    @Test
    public void aMultiplierBelowTwoFromOneStillGrowsToItsEnd() {
        final ExponentialSequence sequence = new ExponentialSequence(1, 1.5, 4);
        final int[] values = new int[4];
        for (int i = 0; i < values.length; i++) {
            values[i] = sequence.getNextValue();
        }

        // The expected values grow by at least one on each step, from 1 to exactly the end value
        // 4.
        assertEquals("[1, 2, 3, 4]", Arrays.toString(values));
        assertTrue(sequence.isSequenceEnd());
    }
}
