/*
 * Four-value NamedEnum, H265, H264, NONE and AV1, whose getValue() returns the constant name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum Encode implements NamedEnum
{
    H265("H265"),
    H264("H264"),
    NONE("NONE"),
    AV1("AV1");
    
    private final String strValue;
    
    Encode(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static Encode forValue(final String value)
    {
        // forValue("NONE") returns the NONE constant, whereas an unknown string such as "h264"
        // returns Java null, so callers must tell the two apart. Null input throws.
        Preconditions.checkNotNull(value);
        for (Encode enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
