/*
 * Two-value NamedEnum, Native and MultiPeriod, each serialized by getValue() as its own constant
 * name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AdStitchingType implements NamedEnum
{
    Native("Native"),
    MultiPeriod("MultiPeriod");
    
    private final String strValue;
    
    AdStitchingType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AdStitchingType forValue(final String value)
    {
        // Reverse of getValue(): forValue("MultiPeriod") returns MultiPeriod, while any other
        // spelling, including "multiperiod", returns null; null input throws.
        Preconditions.checkNotNull(value);
        for (AdStitchingType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
