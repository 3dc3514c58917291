/*
 * Names the sub-tab kinds with the strings that getValue returns; forValue reverses that mapping.
 */
package com.amazon.avod.xray.clickstream;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SubTabType implements NamedEnum {
    
    CAST_ACTOR("Actor"),
    CAST_CHARACTER("Character"),
    
    KNOWN_FOR_ALL("All"),
    KNOWN_FOR_PV("PV"),
    
    BONUS_CONTENT_PHOTOS("Photos"),
    BONUS_CONTENT_VIDEOS("Videos");
    
    private final String strValue;
    
    private SubTabType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static SubTabType forValue(final String value) {
        // Only an exact match counts: "Photos" gives BONUS_CONTENT_PHOTOS, while "photos" or an
        // unlisted string returns null; a null argument throws instead.
        Preconditions.checkNotNull(value);
        for (final SubTabType type : SubTabType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
