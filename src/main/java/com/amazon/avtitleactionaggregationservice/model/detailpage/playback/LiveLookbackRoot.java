/*
 * Two starting points for live lookback, each tied to the JSON string equal to its name; getValue
 * and forValue convert between the two forms.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Definition of LiveLookbackRoot
 */
public enum LiveLookbackRoot implements NamedEnum {
    PLAY_START("PLAY_START"),
    LIVE_HEAD("LIVE_HEAD");

    private final String strValue;

    LiveLookbackRoot(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match in declaration order; "LIVE_HEAD" gives LIVE_HEAD, any unmatched
     * string gives null, and null input throws NullPointerException.
     */
    public static LiveLookbackRoot forValue(final String valueToGet) {
        Preconditions.checkNotNull(valueToGet);
        for (LiveLookbackRoot type : LiveLookbackRoot.values()) {
            if (type.strValue.equals(valueToGet)) {
                return type;
            }
        }

        return null;
    }
}
