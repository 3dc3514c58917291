/*
 * Maps cuepoint card kinds to and from their wire strings through NamedEnum.getValue and forValue,
 * the same lookup pattern ManifestFormat uses.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Kind of card shown for a cuepoint fulfillment asset. forValue takes the wire string.
 * No wire value is known to this client yet, so every value is unrecognized: forValue returns
 * null and the parser leaves CuepointFulfillmentAsset.cardType absent.
 */
public enum CardType implements NamedEnum
{
    /**
     * The lone semicolon ends an empty constant list, so values() is empty, the constructor and
     * getValue are never reached, and the loop in forValue never runs.
     */
    ;

    private final String strValue;

    CardType(String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Matches the wire string exactly; any other string returns null. Null input throws
     * NullPointerException.
     */
    @Nullable
    public static CardType forValue(String value)
    {
        // The null check comes first, so even with no constants a null value throws instead of
        // returning null.
        Preconditions.checkNotNull(value);
        for (CardType item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
