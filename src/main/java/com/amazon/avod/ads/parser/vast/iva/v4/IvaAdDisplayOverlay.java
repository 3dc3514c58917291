/*
 * Enum of ad display overlay hints whose serialized form is the string held by each constant, not
 * its name.
 */
package com.amazon.avod.ads.parser.vast.iva.v4;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The class represents ad display overlay hint
 */
public enum IvaAdDisplayOverlay {
    PAF("DEFAULT"),
    MAF("MINIMAL");

    private final String mValue;

    IvaAdDisplayOverlay(@Nonnull final String value) {
        mValue = Preconditions.checkNotNull(value, "value can't be null");
    }

    /**
     * PAF serializes as DEFAULT and MAF as MINIMAL.
     */
    @JsonValue
    public String getValue() {
        return mValue;
    }
}
