/*
 * Six-value NamedEnum of device platforms, Web through Other, each with a wire string equal to its
 * name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum DevicePlatform implements NamedEnum
{
    Web("Web"),
    IOS("IOS"),
    Blast("Blast"),
    LRC("LRC"),
    Android("Android"),
    Other("Other");
    
    private final String strValue;
    
    DevicePlatform(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static DevicePlatform forValue(final String value)
    {
        // Case-sensitive: "IOS" matches IOS but "iOS" returns null, and no unmatched value falls
        // back to Other. Null input throws NullPointerException.
        Preconditions.checkNotNull(value);
        for (DevicePlatform enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
