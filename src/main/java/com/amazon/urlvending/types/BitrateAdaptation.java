/*
 * Three-value NamedEnum, CBR, VBR and CVBR, whose wire strings equal their names.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum BitrateAdaptation implements NamedEnum
{
    CBR("CBR"),
    VBR("VBR"),
    CVBR("CVBR");
    
    private final String strValue;
    
    BitrateAdaptation(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static BitrateAdaptation forValue(final String value)
    {
        // Whole-string match only, so "VBR" returns VBR and never CVBR, while unknown text returns
        // null; a null argument throws.
        Preconditions.checkNotNull(value);
        for (BitrateAdaptation enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
