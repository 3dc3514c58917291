/*
 * Three-value NamedEnum, Content, Preview and Trailer, each with a wire string equal to its name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum ContentType implements NamedEnum
{
    Content("Content"),
    Preview("Preview"),
    Trailer("Trailer");
    
    private final String strValue;
    
    ContentType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static ContentType forValue(final String value)
    {
        // Case-sensitive lookup: "trailer" returns null, and callers must handle that null since
        // no default constant is returned. Null input throws NullPointerException.
        Preconditions.checkNotNull(value);
        for (ContentType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
