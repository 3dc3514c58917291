/*
 * Lists the debug levels a request can ask for, each with a wire string that getValue returns and
 * forValue looks up.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * How much debug information a discovery request asks for.
 */
public enum DebugLevel implements NamedEnum
{
    NONE("NONE"),
    BASIC("BASIC"),
    VERBOSE("VERBOSE");

    /**
     * Here each wire string equals the constant's name, but forValue compares this field, not
     * name(), so the two could differ.
     */
    private final String strValue;

    DebugLevel(String strValue)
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
    public static DebugLevel forValue(String value)
    {
        Preconditions.checkNotNull(value);
        for (DebugLevel item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        return null;
    }
}
