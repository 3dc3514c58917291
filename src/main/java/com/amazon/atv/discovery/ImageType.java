/*
 * Lists image kinds whose JSON string values equal the constant names, and maps a string back to
 * its constant through forValue.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum ImageType implements NamedEnum{
    SECONDARY("SECONDARY"),

    PRIMARY("PRIMARY"),

    TERTIARY("TERTIARY");

    private ImageType(final String strValue)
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
     * Exact, case-sensitive scan of values(); a null argument throws NullPointerException, and an
     * unknown string returns null.
     */
    public static ImageType forValue(@Nonnull final String strValue)
    {
        Preconditions.checkNotNull(strValue);
        for(ImageType value : values())
        {
            if (value.strValue.equals(strValue))
            {
                return value;
            }
        }

        return null;
    }


}
