package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * <p>Describes the type of client side debug data that is being returned in the debug attribute list.
 */
public enum DebugType implements NamedEnum {
    COLLECTION("COLLECTION"),
    AWARENESS_TRANSACTION("AWARENESS_TRANSACTION"),
    AUTOBOT_TRANSACTION("AUTOBOT_TRANSACTION"),
    REQUEST_INFO("REQUEST_INFO"),
    LOG("LOG"),
    CHURCHILL_TRANSACTION("CHURCHILL_TRANSACTION"),
    CUSTOMER_INFO("CUSTOMER_INFO"),
    SCHEDULING_LOGS("SCHEDULING_LOGS"),
    WPOS_TRANSACTION("WPOS_TRANSACTION"),
    PLACEMENT_INTELLIGENCE_TRANSACTION("PLACEMENT_INTELLIGENCE_TRANSACTION")
    ;

    /**
     * The string value of the enum.
     */
    private final String strValue;

    /**
     * Constructor.
     */
    DebugType(final String aStrValue) {
        strValue = aStrValue;
    }

    /**
     * Gets the string value of the enum.
     * @return The string value of the enum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Gets the enum wrapper for the string value if one exists.
     * @param value The string for which to get the enum wrapper.
     * @return If the string has a corresponding enum this method will return it, otherwise null.
     */
    public static DebugType forValue(final String value) {
        // A null argument fails here with NullPointerException; only a non-null string that
        // matches no constant yields null.
        Preconditions.checkNotNull(value);

        // Matching is exact and case-sensitive against strValue rather than the constant name, and
        // values() returns a fresh array on each call.
        for (DebugType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }

        return null;
    }

}
