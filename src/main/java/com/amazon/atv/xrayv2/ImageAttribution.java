/*
 * Lists two attribution sources with lower camelCase wire strings. forValue maps a wire string
 * back to its constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageAttribution implements NamedEnum
{
    IMDB("imdb"),
    AI_SPARKLE("aiSparkle");

    private final String strValue;

    ImageAttribution(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * The match is case-sensitive on the wire string, so "imdb" gives IMDB but "IMDB" gives null.
     * Null input throws NullPointerException.
     */
    public static ImageAttribution forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageAttribution e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
