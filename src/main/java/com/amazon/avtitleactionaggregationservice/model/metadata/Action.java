package com.amazon.avtitleactionaggregationservice.model.metadata;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enum constants to represent the various actions for a title. For instance: PLAYBACK.
 */
public enum Action implements NamedEnum {
    /**
     * These strings are the exact, case-sensitive values that forValue matches and getValue
     * returns.
     */
    FUTURE_PLAYBACK("FUTURE_PLAYBACK"),
    OFFER("OFFER"),
    PLAYBACK("PLAYBACK"),
    ;

    private final String strValue;

    Action(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
    * Returns the Action object corresponding to the enum string.
    *
    * @param strValue - String instance.
    *
    * @return Action object instance for the valid strings, null otherwise.
    */
    public static Action forValue(final String strValue) {
        // A null argument throws NullPointerException. An unmatched string returns null instead.
        Preconditions.checkNotNull(strValue);

        for (final Action v : values()) {
            if (v.strValue.equals(strValue)) {
                return v;
            }
        }
        return null;
    }

}
