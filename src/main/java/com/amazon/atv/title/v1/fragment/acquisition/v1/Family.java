package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the type of pass this title is used for
 */
public enum Family implements NamedEnum {

    /**
     * The title is used for a movie
     */
    MOVIE("MOVIE"),
    /**
     * The title is used for a season pass
     */
    SEASON_PASS("SEASON_PASS"),
    /**
     * The title is used for an episode
     */
    EPISODE("EPISODE"),
    /**
     * The title is used for a season
     */
    SEASON("SEASON");

    /**
     * The string used on the wire. Every constant here uses its own name as its value.
     */
    private final String strValue;

    Family(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Find the matching {@link Family} for the provided string value.
     *
     * Returns {@code null} if there is no matching {@link Family} for the value.
     */
    @Nullable
    public static Family forValue(@Nonnull final String strValue) {
        // A null argument throws NullPointerException; only an unmatched string returns null.
        Preconditions.checkNotNull(strValue);
        // Matching is exact and case-sensitive. For example, "movie" matches nothing and returns
        // null.
        for (final Family value : Family.values()) {
            if (value.strValue.equals(strValue)) return value;
        }
        return null;
    }
}
