/*
 * Three-value NamedEnum mapping UHD, SD and HD to wire strings equal to their names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AssetQuality implements NamedEnum
{
    UHD("UHD"),
    SD("SD"),
    HD("HD");
    
    private final String strValue;
    
    AssetQuality(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AssetQuality forValue(final String value)
    {
        // Exact matching only: forValue("HD") returns HD, forValue("hd") returns null. ordinal()
        // and compareTo follow the declared order UHD, SD, HD.
        Preconditions.checkNotNull(value);
        for (AssetQuality enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
