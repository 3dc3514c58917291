/*
 * Maps a single watch-from-here element constant to its wire string, and looks a constant up from
 * such a string.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum ReplayAnalyticsWfhElements implements NamedEnum {
    WATCH_FROM_HERE("keymomentswfh");

    private final String strValue;

    private ReplayAnalyticsWfhElements(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return Value String
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan over all constants. It returns null when no value matches
     * exactly, and Guava's checkNotNull throws NullPointerException for a null argument.
     */
    @Nullable
    public static ReplayAnalyticsWfhElements forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final ReplayAnalyticsWfhElements v : values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
