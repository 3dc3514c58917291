/*
 * Two-value NamedEnum whose wire strings, "List" and "Base", equal the constant names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AdStitchingSegmentInfoType implements NamedEnum
{
    List("List"),
    Base("Base");
    
    private final String strValue;
    
    AdStitchingSegmentInfoType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AdStitchingSegmentInfoType forValue(final String value)
    {
        // Scans values() in declaration order and returns the first exact match; a null argument
        // fails checkNotNull, and lower-case "list" returns null.
        Preconditions.checkNotNull(value);
        for (AdStitchingSegmentInfoType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
