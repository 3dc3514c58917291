package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The possible types of images, that will be used to locate the correct images.
 */
public enum ImageType implements NamedEnum {

    /**
     *  SECONDARY image
     */
    SECONDARY("SECONDARY"),
    /**
     *  PRIMARY image
     */
    PRIMARY("PRIMARY"),
    /**
     *  TERTIARY image
     */
    TERTIARY("TERTIARY")
    ;

    private final String strValue;

    private ImageType(final String strValue) {
        this.strValue = strValue;
    }

    @Override public String getValue() {
        return strValue;
    }
    /**
     * Matches the exact, case-sensitive wire string and returns null, not an exception, when
     * nothing matches. A null argument throws NullPointerException.
     */
    public static ImageType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final ImageType every : values()) {
            if (every.strValue.equals(value)) {
                return every;
            }
        }

        return null;
    }
}
