package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The possible variations of an image.
 */
public enum ImageVariation implements NamedEnum {

    /**
     *  When cell is in unfocused state
     */
    UNFOCUSED("unfocused"),
    /**
     *  When cell is in focused state
     */
    FOCUSED("focused"),
    /**
     *  Regular image
     */
    STANDARD("standard")
    ;

    private final String strValue;

    private ImageVariation(final String strValue) {
        this.strValue = strValue;
    }

    @Override public String getValue() {
        return strValue;
    }
    /**
     * Matches the exact lowercase wire value, so "focused" gives FOCUSED while "FOCUSED" gives
     * null. A null argument throws NullPointerException.
     */
    public static ImageVariation forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final ImageVariation every : values()) {
            if (every.strValue.equals(value)) {
                return every;
            }
        }

        return null;
    }
}
