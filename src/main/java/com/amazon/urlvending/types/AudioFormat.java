/*
 * Three-value NamedEnum, AC3, STEREO and EAC3, whose getValue() returns the constant name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AudioFormat implements NamedEnum
{
    AC3("AC3"),
    STEREO("STEREO"),
    EAC3("EAC3");
    
    private final String strValue;
    
    AudioFormat(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AudioFormat forValue(final String value)
    {
        // Matches with String.equals, so "AC3" gives AC3 and "ac3" gives null; passing null throws
        // NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        for (AudioFormat enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
