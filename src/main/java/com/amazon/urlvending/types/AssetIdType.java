/*
 * Two-value NamedEnum whose getValue() strings, "VCID" and "PID", match the constant names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AssetIdType implements NamedEnum
{
    VCID("VCID"),
    PID("PID");
    
    private final String strValue;
    
    AssetIdType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AssetIdType forValue(final String value)
    {
        // Rejects null with NullPointerException and returns null for any string that is not an
        // exact, case-sensitive match.
        Preconditions.checkNotNull(value);
        for (AssetIdType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
