/*
 * Lists five aspect-fit constants whose wire strings are camelCase and differ from the constant
 * names. forValue resolves a wire string to its constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageAspectFit implements NamedEnum
{
    CROPPED("cropped"),
    MAINTAIN_RATIO("maintainRatio"),
    KEEP_HEIGHT("keepHeight"),
    KEEP_WIDTH("keepWidth"),
    DEFAULT("default");

    private final String strValue;

    ImageAspectFit(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Matches wire strings only, so "maintainRatio" gives MAINTAIN_RATIO while "MAINTAIN_RATIO"
     * gives null. Null input throws NullPointerException.
     */
    public static ImageAspectFit forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageAspectFit e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
