/*
 * Two lookback root modes, each tied to the JSON string equal to its name; getValue and forValue
 * convert between constant and string.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Definition of LiveLookbackRootMode
 */
public enum LiveLookbackRootMode implements NamedEnum {
    ROLLING("ROLLING"),
    FIXED("FIXED");

    private final String strValue;

    LiveLookbackRootMode(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matches case-sensitively: "FIXED" gives FIXED, "Fixed" gives null, and a null argument
     * throws NullPointerException.
     */
    public static LiveLookbackRootMode forValue(final String valueToGet) {
        Preconditions.checkNotNull(valueToGet);
        for (LiveLookbackRootMode type : LiveLookbackRootMode.values()) {
            if (type.strValue.equals(valueToGet)) {
                return type;
            }
        }

        return null;
    }
}
