package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** FilterKey represents standard identifiers for commonly used filters. */
public enum FilterKey implements NamedEnum {

    /** Filter key identifying an offer filter. */
    OFFER_FILTER("OFFER_FILTER"),
    /** Filter key identifying a browse filter. */
    BROWSE_FILTER("BROWSE_FILTER");

    private final String strValue;

    private FilterKey(final String strValue) {
        this.strValue = strValue;
    }

    /** Get the string value for this enum. */
    public String getValue() {
        return this.strValue;
    }

    /**
     * Creates a new {@code FilterKey} from a string representation, or returns null if the string cannot be matched to
     * a defined {@code FilterKey}.
     *
     * @throws NullPointerException if the argument is null.
     */
    public static FilterKey forValue(final String value) {
        // Each wire string equals its constant name, so forValue("OFFER_FILTER") gives
        // OFFER_FILTER. Matching is case-sensitive, and an unknown string gives null.
        Preconditions.checkNotNull(value);
        for (final FilterKey i : FilterKey.values()) {
            if (i.strValue.equals(value)) {
                return i;
            }
        }
        return null;
    }
}
