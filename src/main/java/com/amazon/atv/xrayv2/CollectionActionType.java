/*
 * Defines the three actions a collection can carry, each paired with the string that names it in
 * JSON. getValue returns that string and forValue maps a string back to its constant, so the two
 * undo each other for the three known values.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * What an action attached to a collection does; the key of a collection's action map.
 */
public enum CollectionActionType implements NamedEnum
{
    PAGINATION("pagination"),
    SEE_MORE("seeMore"),
    REFRESH("refresh");

    private final String strValue;

    CollectionActionType(String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Matches the wire string exactly; any other string, including a different case, returns
     * null. Null input throws NullPointerException.
     */
    @Nullable
    public static CollectionActionType forValue(String value)
    {
        Preconditions.checkNotNull(value);
        // A linear scan over the three constants; "refresh" matches on the third pass.
        for (CollectionActionType item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
