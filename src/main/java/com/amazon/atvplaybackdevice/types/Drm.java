/*
 * Enumerates DRM systems, each paired with the string used on the wire; getValue and forValue
 * convert between constant and string to meet the NamedEnum contract.
 */
package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * DRM system of a vended asset or supported by a device.
 */
public enum Drm implements NamedEnum
{
    PLAYREADY("PLAYREADY"),
    WIDEVINE("WIDEVINE"),
    CENC("CENC"),
    NONE("NONE");

    /**
     * Holds the same text as each constant's name, but forValue compares against this field rather
     * than name(), so lookups follow this string alone.
     */
    private final String strValue;

    Drm(String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Matches the wire string exactly; any other string, including a different case, returns
     * null. Null input throws NullPointerException.
     */
    @Nullable
    public static Drm forValue(String value)
    {
        Preconditions.checkNotNull(value);
        for (Drm item : values())
        {
            // A linear scan over the four constants; the first exact match wins, so each string
            // must stay unique.
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
