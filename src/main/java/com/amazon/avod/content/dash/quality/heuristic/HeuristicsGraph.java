/*
 * Piecewise-linear lookup table of (x, y) points. It is built from two parallel arrays or parsed
 * from a JSON array of [x, y] pairs. project maps an x to a y by binary search over the x values,
 * then linear interpolation between the two bracketing points. The search assumes the x values are
 * sorted ascending, and the arrays are kept and returned by reference.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Heuristics graph class.
 */
public class HeuristicsGraph {
    private final double[] mXValues;
    private final double[] mYValues;

    /**
     * Parse and construct a heuristics graph object from a JSON-formatted string.
     * @param input String input in JSON format, an array of [x, y] pairs.
     * @return HeuristicsGraph
     */
    public static HeuristicsGraph parseHeuristicsGraphFromString(@Nonnull final String input) {
        Preconditions.checkNotNull(input, "input");
        try {
            // Jackson reads text such as [[0,1],[10,2]] as rows of doubles. Malformed JSON
            // surfaces as an IOException, which the catch below turns into
            // IllegalArgumentException.
            final double[][] values = JacksonCache.OBJECT_MAPPER.readValue(input, double[][].class);
            Preconditions.checkArgument(values.length > 0, "Incorrect format of input: %s", input);
            // Only the first row's width is checked against 2; the loop then reads indexes 0 and 1
            // of every row.
            Preconditions.checkArgument(values[0].length == 2, "Incorrect format of input: %s", input);
            final int length = values.length;
            // Transposes the rows into one array of x values and one of y values, e.g.
            // [[0,1],[10,2]] becomes x {0,10} and y {1,2}.
            final double[][] result = new double[2][length];
            for (int i = 0; i < length; i++) {
                result[0][i] = values[i][0];
                result[1][i] = values[i][1];
            }
            return new HeuristicsGraph(result[0], result[1]);
        } catch (final IOException ex) {
            PlayerDLog.errorf("Failed to parse heuristics graph with exception: %s", ex);
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Incorrect format of input: %s", input));
        }
    }

    /**
     * Equal lengths are enforced, but empty arrays pass; project on an empty graph throws
     * ArrayIndexOutOfBoundsException.
     */
    public HeuristicsGraph(@Nonnull final double[] xValues, @Nonnull final double[] yValues) {
        mXValues = Preconditions.checkNotNull(xValues, "xValues");
        mYValues = Preconditions.checkNotNull(yValues, "yValues");
        Preconditions.checkArgument(mXValues.length == mYValues.length, "length of xValues must be equal to length of yValues");
    }

    public @Nonnull
    double[] getXValues() {
        return mXValues;
    }

    public @Nonnull
    double[] getYValues() {
        return mYValues;
    }

    /**
     * Out-of-range x values clamp to the end points. With x {0,10,20} and y {1,2,3}: x=15
     * interpolates to 2 + (3-2)*0.5 = 2.5, x=-5 returns 1, and x=25 returns 3.
     */
    public double project(final double x) {
        int lo = 0;
        int hi = mYValues.length - 1;
        int mid = 0;
        while ( hi > lo ) {
            // this is a very simple binary search implementation but would get the job done.
            mid = (hi - lo) / 2 + lo;
            if ( x < mXValues[mid] ) {
                hi = mid;
            } else {
                lo = mid + 1;
                if ( x < mXValues[lo] ) {
                    // interpolation
                    double xHi = mXValues[lo];
                    double xLo = mXValues[mid];
                    double yHi = mYValues[lo];
                    double yLo = mYValues[mid];
                    // The divisor is never zero: this branch requires xLo <= x < xHi.
                    double rate = (x - xLo) / (xHi - xLo);
                    return yLo + ((yHi - yLo) * rate);
                }
                // search restarts from the new lower bound
                mid = lo;
            }
        }
        return mYValues[mid];
    }
}
