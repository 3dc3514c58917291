/*
 * Four-value NamedEnum whose wire strings equal the constant names, declared in the order DRM_L20,
 * DRM_L10, DRM_L40, DRM_L30.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum DrmStrength implements NamedEnum
{
    DRM_L20("DRM_L20"),
    DRM_L10("DRM_L10"),
    DRM_L40("DRM_L40"),
    DRM_L30("DRM_L30");
    
    private final String strValue;
    
    DrmStrength(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static DrmStrength forValue(final String value)
    {
        // Lookup is exact and returns null on no match. ordinal() and compareTo follow declaration
        // order, so DRM_L10 compares after DRM_L20.
        Preconditions.checkNotNull(value);
        for (DrmStrength enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
