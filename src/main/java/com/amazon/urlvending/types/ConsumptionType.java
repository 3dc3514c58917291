/*
 * Three-value NamedEnum; Streaming and Download serialize as their names, but DenaliBackfill
 * serializes as "denali_backfill".
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum ConsumptionType implements NamedEnum
{
    Streaming("Streaming"),
    DenaliBackfill("denali_backfill"),
    Download("Download");
    
    private final String strValue;
    
    ConsumptionType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static ConsumptionType forValue(final String value)
    {
        // Matches the wire string, not the constant name: forValue("denali_backfill") returns
        // DenaliBackfill, while forValue("DenaliBackfill") returns null. Null input throws.
        Preconditions.checkNotNull(value);
        for (ConsumptionType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
