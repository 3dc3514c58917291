package com.amazon.avod.content.dash.quality.heuristic;

import java.util.Locale;

/**
 * An enumeration class to define the behaviours how
 * the stream can be produced for a specific track type.
 */
public enum StreamBehavior {
    /**
     * Numeric values must stay unique, because valueOf(int) returns the first constant whose value
     * matches.
     */
    DEFAULT(0),
    DUAL_REQUEST(1);

    private final int mValue;

    /**
     * Maps a stored number back to its constant. An unknown number, e.g. 2, throws instead of
     * returning null.
     */
    public static StreamBehavior valueOf(final int streamBehavior) {
        for (final StreamBehavior behavior : values()) {
            if (behavior.mValue == streamBehavior) {
                return behavior;
            }
        }

        throw new IllegalArgumentException(String.format(Locale.US,
                "There is no stream behavior with value %s", streamBehavior));
    }

    private StreamBehavior(final int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
