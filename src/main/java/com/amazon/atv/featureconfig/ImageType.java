/*
 * Maps three lowercase wire strings to enum constants and back: getValue returns the stored string
 * and forValue performs the reverse lookup.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageType implements NamedEnum {
    SERIES(ImageType.ImageTypeStrings.SERIES),
    EPISODE(ImageType.ImageTypeStrings.EPISODE),
    SEASON(ImageType.ImageTypeStrings.SEASON)
    ;

    private static final class ImageTypeStrings {
        public static final String SERIES = "series";
        public static final String EPISODE = "episode";
        public static final String SEASON = "season";
    }

    private final String strValue;

    private ImageType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive linear scan; an unknown string such as "Series" returns null, while a
     * null argument throws NullPointerException from checkNotNull.
     */
    public static ImageType forValue(final String enumVal) {
        Preconditions.checkNotNull(enumVal);
        for (final ImageType val : values()) {
            if (val.getValue().equals(enumVal)) {
                return val;
            }
        }
        return null;
    }
}
