package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Category of availability change for an item.
 */
public enum AvailabilityChangeType implements NamedEnum {
    /**
     * Indicates that the item is coming soon.
     */
    COMING_SOON("COMING_SOON"),

    /**
     * Indicates that the service does not know if the item is coming or leaving.
     */
    UNKNOWN("UNKNOWN"),

    /**
     * Indicates that the item is leaving soon.
     */
    LEAVING_SOON("LEAVING_SOON");
    
    private final String strValue;
    
    private AvailabilityChangeType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static AvailabilityChangeType forValue(final String value) {
        Preconditions.checkNotNull(value);
        // Values equal the constant names, but unlike valueOf, an unmatched string returns null
        // instead of throwing IllegalArgumentException.
        for (final AvailabilityChangeType type : AvailabilityChangeType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        // This null is distinct from the UNKNOWN constant, which is returned only for the literal
        // string "UNKNOWN".
        return null;
    }
}
