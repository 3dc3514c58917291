/*
 * Names the gamification features a request can list, each paired with a string equal to its
 * constant name; getValue returns it and forValue reverses the lookup.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum GamificationFeature implements NamedEnum {
    OPTION_LAYOUT("OPTION_LAYOUT"),
    LEADERBOARD("LEADERBOARD");

    private final String strValue;

    private GamificationFeature(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Null input fails the precondition, and a string matching no constant exactly returns null
     * instead of throwing.
     */
    public static GamificationFeature forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final GamificationFeature value : GamificationFeature.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
