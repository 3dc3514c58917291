/*
 * Lists image variations, each carrying a lowercase string used as its JSON value, and looks a
 * string up through forValue.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum ImageVariation implements NamedEnum{
    UNFOCUSED("unfocused"),

    FOCUSED("focused"),

    STANDARD("standard");

    private ImageVariation(final String strValue)
    {
        this.strValue = strValue;
    }

    /* String-valued enum support */
    private final String strValue;

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive scan of values(): "focused" gives FOCUSED, "FOCUSED" gives null, and a null
     * argument throws NullPointerException.
     */
    public static ImageVariation forValue(@Nonnull final String strValue)
    {
        Preconditions.checkNotNull(strValue);
        for(ImageVariation value : values())
        {
            if (value.strValue.equals(strValue))
            {
                return value;
            }
        }

        return null;
    }


}
