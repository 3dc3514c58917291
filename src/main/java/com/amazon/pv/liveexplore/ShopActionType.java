package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines the types of shop actions
 */
public enum ShopActionType implements NamedEnum {
    SEND_TO_PHONE("SEND_TO_PHONE");


    private final String strValue;

    ShopActionType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Gets the underlying value.
     *
     * @return the value this enumeration represents
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Gets an enumeration type from a string value
     *
     * @param value to look up
     * @return the matching enumeration value or null if none matches
     */
    public static ShopActionType forValue(final String value) {
        // A null value throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);

        // Each constant's string is matched exactly and case-sensitively. Unrecognized values
        // return null, which callers must handle.
        for (final ShopActionType type : values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
