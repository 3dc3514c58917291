package com.amazon.atv.schedule;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines a set of time zones that can be used in a schedule.
 */
public enum TimeZone implements NamedEnum {
        /**
         * Each constant's string is exactly its name; forValue matches against this string.
         */
        PST("PST"),
        CST("CST"),
        UTC("UTC"),
        EST("EST"),
        JST("JST"),
        CEST("CEST"),
        GMT("GMT"),
        MST("MST");

    private final String strValue;



    TimeZone(final String name) {
        strValue = name;
    }



    @Override
    public String getValue() {
        return strValue;
    }



    /**
     * Gets enum type for given text value.
     *
     * @param value Value
     * @return Enum type, null if not found
     */
    public static TimeZone forValue(final String value) {
        // A null value throws NullPointerException; an unknown or differently cased value returns
        // null.
        Preconditions.checkNotNull(value);

        for (final TimeZone v : values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }

        return null;
    }
}
