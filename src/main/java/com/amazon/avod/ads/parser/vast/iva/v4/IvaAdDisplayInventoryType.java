/*
 * Enum of ad display inventory type hints, each serialized by Jackson as its own short code rather
 * than its constant name.
 */
package com.amazon.avod.ads.parser.vast.iva.v4;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The class represents ad display inventory type hint
 */
public enum IvaAdDisplayInventoryType {
    LIVE_EVENT("LE"),
    OTHER("STV");

    private final String mValue;

    IvaAdDisplayInventoryType(@Nonnull final String value) {
        mValue = Preconditions.checkNotNull(value, "value can't be null");
    }

    /**
     * OTHER serializes as STV, not OTHER.
     */
    @JsonValue
    public String getValue() {
        return mValue;
    }
}
