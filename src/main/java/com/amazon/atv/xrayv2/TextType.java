/*
 * Lists the text levels, each constant tied to its exact JSON string; forValue scans the constants
 * for a case-sensitive match, returning null when none matches and throwing NullPointerException
 * on null input.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TextType implements NamedEnum {
    SECONDARY("SECONDARY"),
    PRIMARY("PRIMARY"),
    TERTIARY("TERTIARY"),
    QUATERNARY("QUATERNARY");

    private final String strValue;

    TextType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    public static TextType forValue(final String str) {
        Preconditions.checkNotNull(str);

        for (TextType val : TextType.values()) {
            if (val.strValue.equals(str)) {
                return val;
            }
        }

        // No enum found
        return null;
    }
}
