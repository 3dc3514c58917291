/*
 * Lists the kinds of entity a title attribute can name, binds each one to the string that getValue
 * returns, and maps such a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.titleattributes;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum EntityType implements NamedEnum {
    /**
     * Enum values that we currently support.
     */
    PARTICIPANT("PARTICIPANT"),
    SERIES("SERIES"),
    STATION("STATION"),
    SHOULDER_CONTENT("SHOULDER_CONTENT"),
    SPORT("SPORT"),
    TOURNAMENT("TOURNAMENT"),
    EPISODE("EPISODE"),
    SEASON("SEASON"),
    EVENT("EVENT"),
    MOVIE("MOVIE"),
    LEAGUE("LEAGUE"),
    PROMOTION("PROMOTION"),
    BROADCAST("BROADCAST"),
    REPLAY("REPLAY"),
    UNKNOWN("UNKNOWN");

    private final String strValue;

    EntityType(String str) {
        this.strValue = str;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans the constants in declaration order and compares strings exactly, so case matters:
     * "SERIES" gives SERIES, while "series" gives null. A null argument throws
     * NullPointerException from checkNotNull.
     */
    public static EntityType forValue(String value) {
        Preconditions.checkNotNull(value);
        for (EntityType values: EntityType.values()) {
            if (values.strValue.equals(value)) {
                return values;
            }
        }
        return null;
    }
}
