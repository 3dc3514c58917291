/*
 * Four-value NamedEnum of ad insertion modes, each with a wire string identical to its constant
 * name, returned by getValue().
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AdInsertion implements NamedEnum
{
    BURNED_IN("BURNED_IN"),
    NONE("NONE"),
    SSAI("SSAI"),
    DYNAMIC("DYNAMIC");
    
    private final String strValue;
    
    AdInsertion(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AdInsertion forValue(final String value)
    {
        // Null input throws NullPointerException; matching is exact and case-sensitive, so "ssai"
        // returns null, and that null means no match, distinct from the NONE constant.
        Preconditions.checkNotNull(value);
        for (AdInsertion enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
