/*
 * Tags a fragment download with an integer code. The int overload of valueOf turns a code back
 * into a constant.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import java.util.Locale;

/**
 * The type of fragment being downloaded: baseline, upgrade or default
 */
public enum FragmentType {
    DEFAULT(0),
    BASELINE(1),
    UPGRADE(2);

    private final int mValue;

    /**
     * Scans every constant for a match. For example, 2 yields UPGRADE, while 3 throws
     * IllegalArgumentException.
     */
    public static FragmentType valueOf(final int value) {
        for (final FragmentType fragmentType : values()) {
            if (fragmentType.mValue == value) {
                return fragmentType;
            }
        }

        // Locale.US keeps the message formatting independent of the device locale.
        throw new IllegalArgumentException(String.format(Locale.US, "There is no fragment type with value %s", value));
    }

    FragmentType(final int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

}
