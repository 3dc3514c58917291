/*
 * Parses and holds an x/y pair written either as the keyword "auto" or as two numbers separated by
 * whitespace, each followed by %, vh or vw. isValid only reports whether a string parses. from
 * returns the shared AUTO constant for "auto", a new Dimension for values within 0 to 100, or null
 * after logging. The unit suffix is matched but not stored, so only the numbers are kept.
 */
package com.amazon.avod.playbackclient.subtitle.internal.attributes;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable representation of a (x, y) coordinate pair
 */
public class Dimension {
    static final String AUTO_STRING = "auto";
    /**
     * Parsed values are never negative, so no parsed string can produce a Dimension equal to AUTO.
     */
    public static final Dimension AUTO = new Dimension(-1, -1);
    /**
     * Every part of each number group is optional, so a group can capture an empty string or a
     * lone ".". For example, "50% 75%" yields groups "50" and "75", and "100%" also matches as
     * "10" followed by "0".
     */
    private static final Pattern PERCENTAGE_REGEX = Pattern.compile("\\s*(\\d{0,2}\\.?\\d{0,2}|\\d{0,2}\\.?\\d{0,2})(?:%|vh|vw)\\s+(\\d{0,2}\\.?\\d{0,2}|\\d{0,2}\\.?\\d{0,2})(?:%|vh|vw)\\s*");

    private final double mX;
    private final double mY;

    /**
     * @param possibleDimensionString the string to check, either "auto" or a pair of values
     *
     * @return {@code true} if the dimension parses successfully, {@code false} otherwise.
     */
    public static boolean isValid(@Nullable final String possibleDimensionString) {
        if (possibleDimensionString == null) {
            return false;
        }
        if (AUTO_STRING.equals(possibleDimensionString)) {
            return true;
        }
        final Matcher matcher = PERCENTAGE_REGEX.matcher(possibleDimensionString);
        // matches() requires the whole string, including surrounding whitespace, to fit the
        // pattern.
        if (matchesRegex(matcher)) {
            try {
                // An empty or lone-dot group passes the regex but fails here, so such strings are
                // reported as invalid.
                Double.parseDouble(matcher.group(1));
                Double.parseDouble(matcher.group(2));
            } catch (final NumberFormatException nfe) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * @param dimensionString that is being parsed. Must not be null
     * @return {@link #AUTO} if {@code dimensionString} is "auto"
     * @return A valid dimension if successfully parsed
     * @return null if the values are out of bounds
     */
    @Nullable
    public static Dimension from(@Nonnull final String dimensionString) {
        Preconditions.checkNotNull(dimensionString, "Cannot parse a null dimension");

        if (AUTO_STRING.equals(dimensionString)) {
            return AUTO;
        }

        final Matcher matcher = PERCENTAGE_REGEX.matcher(dimensionString);
        // A string that does not match throws IllegalArgumentException here, whereas isValid
        // returns false.
        Preconditions.checkArgument(matchesRegex(matcher), "Could not parse dimension string %s", dimensionString);

        // An empty or lone-dot group makes parseDouble throw NumberFormatException, which is not
        // caught in this method.
        final double x = Double.parseDouble(matcher.group(1));
        final double y = Double.parseDouble(matcher.group(2));

        // Both bounds are inclusive. "100% 0%" gives (100, 0), while "120% 50%" is logged and
        // returns null.
        if (isDimensionWithinBounds(x, y)) {
            return new Dimension(x, y);
        }

        PlayerDLog.errorf("Invalid dimension values received: %f, %f", x, y);

        return null;
    }

    private Dimension(final double x, final double y) {
        mX = x;
        mY = y;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("x", mX)
                .add("y", mY)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Dimension)) {
            return false;
        }

        final Dimension that = (Dimension) o;
        // Objects.equal boxes the doubles, so the comparison uses Double.equals semantics.
        return Objects.equal(mX, that.getX()) &&
                Objects.equal(mY, that.getY());

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mX, mY);
    }


    private static boolean matchesRegex(final Matcher matcher) {
        // groupCount depends only on the pattern, which defines two capturing groups.
        return matcher.matches() && matcher.groupCount() == 2;
    }

    private static boolean isDimensionWithinBounds(final double x, final double y) {
        return x >= 0 && y >= 0 && x <= 100 && y <= 100;
    }
}
