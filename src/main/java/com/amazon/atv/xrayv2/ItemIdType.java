/*
 * Pairs each id kind with its lowercase wire name, so ASIN reads and writes as "asin" and GTI as
 * "gti".
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines the id types associated with the content
 */
public enum ItemIdType implements NamedEnum {
    ASIN("asin"),
    GTI("gti"),;

    private final String strValue;

    private ItemIdType(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Exact, case-sensitive match: "asin" returns ASIN but "ASIN" returns null; a null argument
     * throws NullPointerException.
     */
    public static ItemIdType forValue(String strValue) {
        Preconditions.checkNotNull(strValue);

        for (final ItemIdType val : ItemIdType.values()) {
            if (val.strValue.equals(strValue)) {
                return val;
            }
        }

        return null;
    }
}
