/*
 * Names the kinds of live manifest used for dynamic ad insertion, each with its wire string.
 * forValue turns a string back into a constant by checking each one in turn, and getValue gives
 * the string for writing out.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum daiLiveManifestType implements NamedEnum
{
    Accumulating("Accumulating"),
    Live("Live"),
    PatternTemplate("PatternTemplate");
    
    /**
     * Matches the constant's name exactly, so "Live" maps to Live while "live" matches nothing and
     * forValue returns null.
     */
    private final String strValue;
    
    daiLiveManifestType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    /**
     * Case-sensitive lookup of "Accumulating", "Live" or "PatternTemplate". Any other string
     * returns null instead of throwing, while null itself throws NullPointerException.
     */
    @Nullable
    public static daiLiveManifestType forValue(final String value)
    {
        Preconditions.checkNotNull(value);
        for (daiLiveManifestType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
