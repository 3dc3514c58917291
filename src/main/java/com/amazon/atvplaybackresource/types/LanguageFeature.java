/*
 * Single-constant enum for a language feature, whose wire string "MLFv2" is stored by the Lombok
 * constructor and returned by getValue.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum LanguageFeature implements NamedEnum {
    MLFv2("MLFv2");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * forValue("MLFv2") returns MLFv2; any other string, including "mlfv2", returns null, and null
     * throws NullPointerException.
     */
    public static LanguageFeature forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final LanguageFeature enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
