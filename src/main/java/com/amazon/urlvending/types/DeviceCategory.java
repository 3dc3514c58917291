/*
 * Four-value NamedEnum, Phone, Tablet, Room and Other, whose wire strings equal their names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum DeviceCategory implements NamedEnum
{
    Phone("Phone"),
    Tablet("Tablet"),
    Room("Room"),
    Other("Other");
    
    private final String strValue;
    
    DeviceCategory(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static DeviceCategory forValue(final String value)
    {
        // An unrecognized string returns null, not Other; only the exact text "Other" maps to
        // Other. Null input throws.
        Preconditions.checkNotNull(value);
        for (DeviceCategory enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
