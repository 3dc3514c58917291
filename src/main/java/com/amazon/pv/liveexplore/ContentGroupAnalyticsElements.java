package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Contains the list of possible values for the element
 * field in the ContentGroupAnalytics object.
 */
public enum ContentGroupAnalyticsElements implements NamedEnum
{
    /**
     * Values are matched exactly and case-sensitively against the element string by forValue.
     */
    STANDINGS_CONTENT_GROUP("standingscardtab"),
    PLAYER_STATS_CONTENT_GROUP("playerstatscardtab"),
    LINEUPS_CONTENT_GROUP("lineupscardtab");
    
    private final String strValue;
    
    private ContentGroupAnalyticsElements(final String value)
    {
        this.strValue = value;
    }
    
    /**
     * The value of the element field.
     */
    @Override
    public String getValue()
    {
        return this.strValue;
    }
    
    /**
     * Get the ContentGroupAnalyticsElements instance from a string value.
     * @param value String value of the enum.
     * @return enum instance or null if not found.
     */
    public static ContentGroupAnalyticsElements forValue(final String value)
    {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);
        for (final ContentGroupAnalyticsElements item : values())
        {
            if (item.strValue.equals(value))
            {
                return item;
            }
        }
        // Unknown strings yield null, so callers must handle values outside this list.
        return null;
    }
}
