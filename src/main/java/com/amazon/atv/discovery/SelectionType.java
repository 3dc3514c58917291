/*
 * Enumerates the two selection types, each paired with its lowercase JSON string. getValue
 * converts a constant to its string, and forValue converts a string back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wire values are lowercase, so "exclusive" maps to EXCLUSIVE while valueOf("exclusive") would
 * throw.
 */
public enum SelectionType implements NamedEnum {
    EXCLUSIVE("exclusive"),
    INCLUSIVE("inclusive");

    private final String strValue;

    private SelectionType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Returns null for unknown or differently cased strings, such as "EXCLUSIVE". A null argument
     * throws.
     */
    @Nullable
    public static SelectionType forValue(@Nonnull final String value) {
        // Fails fast on null before the loop, so equals is never handed a null.
        Preconditions.checkNotNull(value);
        // Scans both constants, and the first exact string match wins.
        for (final SelectionType enumValue : SelectionType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }
}
