/*
 * Names the summary kinds with camel-case strings that getValue returns and that forValue maps
 * back.
 */
package com.amazon.avod.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SummaryType implements NamedEnum {
    
    SERIES_SO_FAR("seriesSoFar"),
    EPISODE_SO_FAR("episodeSoFar"),
    SEASON_SO_FAR("seasonSoFar");
    private final String strValue;
    
    private SummaryType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static SummaryType forValue(final String value) {
        // Matching is exact, so "seasonSoFar" returns SEASON_SO_FAR while "SeasonSoFar" returns
        // null; a null argument throws.
        Preconditions.checkNotNull(value);
        for (final SummaryType type : SummaryType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
