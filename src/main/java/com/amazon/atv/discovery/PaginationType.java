package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines whether the page retrieved is for items or for widgets.
 */
public enum PaginationType implements NamedEnum {
    /**
     * Next page includes additional Widgets.
     */
    WIDGETS("widgets"),

    /**
     * Next page includes Items.
     */
    ITEMS("items"),;

    // The value associated with the enum.
    private final String strValue;

    private PaginationType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Returns the enum corresponding to the given string value, or
     * null if none exists.
     */
    public static PaginationType forValue(final String value) {
        // Passing null throws NullPointerException. Matching is exact and case-sensitive, so
        // "items" gives ITEMS while "Items" gives null.
        Preconditions.checkNotNull(value);
        for (final PaginationType o : PaginationType.values()) {
            if (o.strValue.equals(value)) {
                return o;
            }
        }
        return null;
    }

}
