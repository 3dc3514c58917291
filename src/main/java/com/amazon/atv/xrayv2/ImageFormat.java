/*
 * Holds a single format constant whose wire string matches its name. forValue resolves that string
 * back to the constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageFormat implements NamedEnum
{
    imageV2("imageV2");

    private final String strValue;

    ImageFormat(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Only the exact string "imageV2" matches. Any other string returns null, and null input
     * throws NullPointerException.
     */
    public static ImageFormat forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageFormat e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
