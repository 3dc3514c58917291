/*
 * Lists four download states, each carrying the string getValue returns, and forValue maps such a
 * string back to its constant.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum DownloadState implements NamedEnum
{
    COMPLETE("COMPLETE"),

    QUEUED("QUEUED"),

    INCOMPLETE("INCOMPLETE"),

    DELETED("DELETED");

    private final String strValue;

    private DownloadState(final String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    public static DownloadState forValue(final String value)
    {
        Preconditions.checkNotNull(value);
        // The linear search is case-sensitive, so "QUEUED" gives QUEUED but "queued" gives null,
        // and a null argument throws NullPointerException.
        for (DownloadState empty : DownloadState.values())
        {
            if (empty.strValue.equals(value))
            {
                return empty;
            }
        }
        return null;
    }
}
