/*
 * Maps cuepoint manifest formats to and from wire strings: getValue gives the string sent or
 * received, and forValue looks one up, returning null for anything unknown.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Format of a cuepoint playlist manifest. forValue takes the constant name.
 */
public enum ManifestFormat implements NamedEnum
{
    /**
     * Each wire string equals its constant name, so getValue and name() give the same text.
     */
    VMAP_VAST("VMAP_VAST"),
    SMARTXML("SMARTXML");

    private final String strValue;

    ManifestFormat(String strValue)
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
    public static ManifestFormat forValue(String value)
    {
        Preconditions.checkNotNull(value);
        // A linear scan over the two constants; the first exact match is returned.
        for (ManifestFormat item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
