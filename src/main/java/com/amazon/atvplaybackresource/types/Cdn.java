/*
 * Lists the content delivery networks that can serve a set of URLs, each tied to the exact string
 * used on the wire. getValue gives that string, and forValue maps it back by scanning values() in
 * declaration order.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Content delivery network that serves a set of URLs.
 */
public enum Cdn implements NamedEnum
{
    AKAMAI("Akamai"),
    CLOUDFRONT("Cloudfront"),
    LEVEL3("Level3"),
    LIMELIGHT("Limelight"),
    FASTLY("Fastly");

    /**
     * The wire string, which is also the only key that forValue compares against; two constants
     * must never share one or the later one could not be found.
     */
    private final String strValue;

    Cdn(String strValue)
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
    public static Cdn forValue(String value)
    {
        Preconditions.checkNotNull(value);
        for (Cdn item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
