/*
 * Two-value NamedEnum, SINGLE_KEY and DUAL_KEY, whose getValue() strings equal the constant names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum DRMKeyScheme implements NamedEnum
{
    SINGLE_KEY("SINGLE_KEY"),
    DUAL_KEY("DUAL_KEY");
    
    private final String strValue;
    
    DRMKeyScheme(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static DRMKeyScheme forValue(final String value)
    {
        // Underscore and case must match exactly: "DUAL_KEY" returns DUAL_KEY, "dual-key" returns
        // null; a null argument throws.
        Preconditions.checkNotNull(value);
        for (DRMKeyScheme enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
