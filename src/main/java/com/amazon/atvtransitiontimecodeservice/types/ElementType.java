package com.amazon.atvtransitiontimecodeservice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Type of content that is contained following a ContentSegment */
public enum ElementType implements NamedEnum {
    /** Intro content follows the ContentSegment */
    INTRO("INTRO"),
    /** Recap content follows the ContentSegment */
    RECAP("RECAP");

    /**
     * This is the wire string matched by forValue; if two constants shared one, only the first
     * declared would ever be returned.
     */
    private final String strValue;
    private ElementType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the String value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value A String representation of the enum
     * @return the corresponding ElementType or null if there is no match
     */
    public static ElementType forValue(final String value) {
        // A null argument throws NullPointerException; an unknown string such as "intro" returns
        // null.
        Preconditions.checkNotNull(value);
        for (final ElementType enumValue : ElementType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
