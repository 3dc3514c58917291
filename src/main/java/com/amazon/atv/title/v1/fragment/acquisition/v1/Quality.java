/*
 * Lists three quality values, each paired with the exact string used for it in JSON.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum Quality implements NamedEnum
{
    UHD ("UHD"),
    SD ("SD"),
    HD ("HD");

    private final String strValue;

    Quality(final String aEnum)
    {
        this.strValue = aEnum;
    }

    public String getValue()
    {
        return this.strValue;
    }

    /**
     * Lookup is exact and case-sensitive, so "hd" returns null. Any unknown string also returns
     * null, and a null argument throws NullPointerException.
     */
    public static Quality forValue(final String aEnumString)
    {
        Preconditions.checkNotNull(aEnumString);

        for (final Quality enumVal : values())
        {
            if (enumVal.strValue.equals(aEnumString))
            {
                return enumVal;
            }
        }

        return null;
    }
}
