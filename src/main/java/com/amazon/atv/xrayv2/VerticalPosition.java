package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Describes the vertical position for aligning items.
 */
public enum VerticalPosition implements NamedEnum
{
    /**
     * In the center of the container
     */
    CENTER ("center"),

    /**
     * At the top of the container
     */
    TOP ("top"),

    /**
     * At the bottom of the container
     */
    BOTTOM ("bottom");

    // Internal string value
    private final String strValue;

    private VerticalPosition(final String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }
    
    /**
     * For a given string, return the matching VerticalPosition enum object,
     * or null if no match is found.
     */
    public static VerticalPosition forValue(final String strValue)
    {
        // Null input fails here rather than returning null. Matching is exact and case-sensitive:
        // "top" gives TOP, but "Top" gives null.
        Preconditions.checkNotNull(strValue);
        for(final VerticalPosition t : VerticalPosition.values()) {
            if (t.strValue.equals(strValue))
            {
                return t;
            }
        }
        
        return null;
    }
}
