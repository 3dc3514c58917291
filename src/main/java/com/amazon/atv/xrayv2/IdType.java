/*
 * Maps the wire strings "LCID" and "ASIN" to constants. forValue resolves a string back to its
 * constant by exact, case-sensitive match.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum IdType implements NamedEnum
{
    LCID("LCID"),
    ASIN("ASIN");

    private final String strValue;

    IdType(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in order. A null argument throws NullPointerException, and an unmatched
     * string such as "lcid" returns null.
     */
    public static IdType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (IdType e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
