/*
 * Lists the two ID kinds, each carrying the exact string it is written as. forValue scans values()
 * with a case-sensitive equals and returns null when nothing matches, for example "asin".
 * Preconditions.checkNotNull makes it throw NullPointerException on a null argument.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum IdType implements NamedEnum {
    LCID("LCID"),
    ASIN("ASIN");

    private final String strValue;

    IdType(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    public static IdType forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        for (IdType candidate: IdType.values()) {
            if (candidate.getValue().equals(strValue)) {
                return candidate;
            }
        }
        return null;
    }
}
