package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Only one constant exists, so forValue returns MLFv2 for exactly "MLFv2" and null for every other
 * non-null string.
 */
public enum LanguageFeature implements NamedEnum {
    MLFv2("MLFv2"),
    ;

    private final String strValue;

    LanguageFeature(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static LanguageFeature forValue(final String strValue) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(strValue);
        for (final LanguageFeature enumValue : LanguageFeature.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
