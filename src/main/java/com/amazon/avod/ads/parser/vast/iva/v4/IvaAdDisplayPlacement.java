/*
 * Enum of ad display placement hints; Jackson serializes each constant as its stored string, which
 * here matches the constant name exactly.
 */
package com.amazon.avod.ads.parser.vast.iva.v4;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The class represents ad display placement hint
 */
public enum IvaAdDisplayPlacement {
    TOP_LEFT("TOP_LEFT"),
    TOP_RIGHT("TOP_RIGHT"),
    MID_LEFT("MID_LEFT"),
    MID_RIGHT("MID_RIGHT");

    private final String mValue;

    IvaAdDisplayPlacement(@Nonnull final String value) {
        mValue = Preconditions.checkNotNull(value, "value can't be null");
    }

    /**
     * Renaming a constant keeps its serialized value, since output comes from mValue.
     */
    @JsonValue
    public String getValue() {
        return mValue;
    }
}
