/*
 * Names the tab kinds with the strings that getValue returns and that forValue maps back to a
 * constant.
 */
package com.amazon.avod.xray.clickstream;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TabType implements NamedEnum {
    
    CAST("Cast"),
    BIOGRAPHY("Biography"),
    BONUS_CONTENT("BonusContent"),

    KNOWN_FOR("KnownFor"),
    PHOTOS("Photos");

    
    
    private final String strValue;
    
    private TabType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static TabType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final TabType type : TabType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        // Reached when no constant's string equals the input exactly, as with "Bio" or "cast"; a
        // null input never gets here because checkNotNull throws first.
        return null;
    }
}
