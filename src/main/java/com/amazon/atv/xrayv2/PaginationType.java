package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * An enumeration of pagination channels that may be specified
 * 
 */
public enum PaginationType implements NamedEnum {

    /**
     * The caller wants to paginate widgets.
     */
    WIDGETS("widgets"),

    /**
     * The caller wants to paginate itemsV2 within one widget.
     */
    ITEMS("items"),
     ;

    /**
     * Each constant carries its JSON spelling, e.g. ITEMS maps to "items".
     */
    private PaginationType(final String value) {
        this.strValue = value;
    }

    /**
     * Returns the wrapped string value for the type.
     * @return the wrapped string value.
     */
    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Helper to get the enum type from the wrapped string value.
     * @param value is the wrapped string value.
     * @return the corresponding enum type (or null if not found).
     */
    public static PaginationType forValue(final String value) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        for (final PaginationType current :
                PaginationType.values()) {
            // Exact, case-sensitive match: "Items" matches no constant.
            if (current.getValue().equals(value)) {
                return current;
            }
        }
        // Unknown strings yield null, so callers must check.
        return null;
    }


    private final String strValue;
}
