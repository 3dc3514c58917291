/*
 * Lists six alignment constants, each with a wire string equal to its name. forValue turns a
 * string back into its constant by exact match.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageAlignment implements NamedEnum
{
    TOP_START("TOP_START"),
    CENTER("CENTER"),
    TOP_CENTER("TOP_CENTER"),
    CENTER_START("CENTER_START"),
    TOP_END("TOP_END"),
    CENTER_END("CENTER_END");

    private final String strValue;

    ImageAlignment(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Walks values() in declared order. Null input throws NullPointerException, and any string not
     * listed, such as "top_start", returns null.
     */
    public static ImageAlignment forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageAlignment e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
