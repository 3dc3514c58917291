/*
 * Lists content traits with the exact string each one uses in JSON, and maps such a string back to
 * its constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ContentTrait implements NamedEnum
{
    CUSTOMER_LOCATION_DEPENDENT("customerLocationDependent");

    private final String strValue;


    ContentTrait(final String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    public static ContentTrait forValue(String value)
    {
        // Throws NullPointerException for null, and otherwise scans values() for an exact,
        // case-sensitive match, returning null for unknown strings.
        Preconditions.checkNotNull(value);
        for (ContentTrait contentTrait : values())
        {
            if (contentTrait.strValue.equals(value))
            {
                return contentTrait;
            }
        }
        return null;
    }
}
