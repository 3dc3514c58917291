/*
 * Two access levels, each paired with the JSON string equal to its name. getValue and forValue
 * convert between constant and string.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Definition of LiveLookbackControl
 */
public enum LiveLookbackControl implements NamedEnum {
    UNRESTRICTED("UNRESTRICTED"),
    RESTRICTED("RESTRICTED");

    private final String strValue;

    LiveLookbackControl(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive lookup: "RESTRICTED" gives RESTRICTED, "restricted" gives null, and a null
     * argument throws NullPointerException.
     */
    public static LiveLookbackControl forValue(final String valueToGet) {
        Preconditions.checkNotNull(valueToGet);
        for (LiveLookbackControl type : LiveLookbackControl.values()) {
            if (type.strValue.equals(valueToGet)) {
                return type;
            }
        }

        return null;
    }
}
