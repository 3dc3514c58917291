/*
 * Maps each sports content kind to a string, here identical to the constant's own name; getValue
 * returns that string and forValue turns it back into a constant.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ContentType implements NamedEnum {
    SPORTS_SOCCER("SPORTS_SOCCER"),
    SPORTS_MLB("SPORTS_MLB"),
    SPORTS_SOCCER_UCL("SPORTS_SOCCER_UCL"),
    SPORTS_NFL("SPORTS_NFL"),
    SPORTS_TENNIS_FRENCH_OPEN("SPORTS_TENNIS_FRENCH_OPEN"),
    SPORTS_NBA("SPORTS_NBA");

    private final String strValue;

    private ContentType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans every constant with a case-sensitive equals. A null input fails the precondition,
     * while an unmatched string such as "sports_nba" returns null.
     */
    public static ContentType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final ContentType value : ContentType.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
