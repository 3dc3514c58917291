package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * A list of supported XRayActionType's in this version of the client.
 */
public enum XRayActionType implements NamedEnum {
    ADD("xrayAddActionType"),
    REMOVE("xrayRemoveActionType"),
    UPDATE("xrayUpdateActionType");

    private final String strValue;

    private XRayActionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a string representation to the corresponding enum value in the enum type.
     *
     * @param value String representation of enum value.
     */
    public static XRayActionType forValue(final String value) {
        // A null value throws NullPointerException. Matching is exact and case-sensitive on the
        // wire string.
        Preconditions.checkNotNull(value);
        for (final XRayActionType enumValue : XRayActionType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        // An unknown string gives null rather than an exception, so callers must handle null.
        return null;
    }
}
