package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Wire values equal the constant names, so forValue matches exact, case-sensitive strings.
 */
public enum EntityType implements NamedEnum {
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
    UNKNOWN("UNKNOWN"),
    ;

    private final String strValue;

    private EntityType(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue(){
        return strValue;
    }

    /**
     * Return enum value by string.
     * @param strValue a valid string representation of the enum constant
     * @return the enum constant, or null if none matches
     */
    public static EntityType forValue(final String strValue) {
        // A null argument throws here instead of returning null.
        Preconditions.checkNotNull(strValue);
        for (EntityType entityType : values()) {
            if (entityType.strValue.equals(strValue)) {
                return entityType;
            }
        }
        // An unmatched string gives null, not UNKNOWN, so callers must handle null.
        return null;
    }
}
