/*
 * Lists the filter keys with their string values and maps a string back to its constant.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XrayFilterKeyType implements NamedEnum
{
    ALL("*"),
    REPLAY("replay"),
    PRIMARY("primary")
    ;

    private final String strValue;
    private XrayFilterKeyType(final String strVal)
    {
        strValue = strVal;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * A linear, case-sensitive scan: "replay" gives REPLAY, "Replay" gives null, and a null
     * argument throws NullPointerException.
     */
    public static XrayFilterKeyType forValue(String strVal)
    {
        Preconditions.checkNotNull(strVal);

        for (XrayFilterKeyType strCode : XrayFilterKeyType.values())
        {
            if (strCode.strValue.equals(strVal))
            {
                return strCode;
            }
        }
        return null;
    }
}
