/*
 * Lists three offer types, each paired with the exact string used for it in JSON.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum OfferType implements NamedEnum
{
    SUBSCRIPTION ("SUBSCRIPTION"),
    RENTAL ("RENTAL"),
    PURCHASE ("PURCHASE");

    private final String strValue;

    OfferType(final String aEnum)
    {
        this.strValue = aEnum;
    }

    public String getValue()
    {
        return this.strValue;
    }

    /**
     * Matching is exact and case-sensitive, so "rental" returns null. Any unknown string also
     * returns null, and a null argument throws NullPointerException.
     */
    public static OfferType forValue(final String aEnumString)
    {
        Preconditions.checkNotNull(aEnumString);

        for (final OfferType enumVal : values())
        {
            if (enumVal.strValue.equals(aEnumString))
            {
                return enumVal;
            }
        }

        return null;
    }
}
