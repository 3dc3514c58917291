/*
 * Names four text levels, each carrying a wire string equal to its constant name.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TextType implements NamedEnum {
    SECONDARY("SECONDARY"),
    PRIMARY("PRIMARY"),
    TERTIARY("TERTIARY"),
    QUATERNARY("QUATERNARY");

    private final String strValue;

    private TextType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan over values(): "PRIMARY" returns PRIMARY, "primary" returns
     * null, and a null argument throws NullPointerException.
     */
    public static TextType forValue( final String value) {
        Preconditions.checkNotNull(value);
        for ( TextType e : values()) {
            if ( e.strValue.equals( value)) {
                return e;
            }
        }
        return null;
    }
}
