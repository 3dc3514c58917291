package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service Type for ContentTrait
 */
public enum ContentTrait implements NamedEnum {
    /**
     * Matching uses this literal string, not the constant name.
     */
    CUSTOMER_LOCATION_DEPENDENT("customerLocationDependent");

    @Nonnull
    private final String strValue;

    /**
     * Constructs a {@code ContentTrait} enum with the literal value
     */
    private ContentTrait(@Nonnull String strValue) {
        this.strValue = strValue;
    }

    /**
     * Returns the literal value associated with the enum
     */
    @Override
    @Nonnull
    public String getValue() {
        return this.strValue;
    }

    /**
     * Returns the {@code ContentTrait} associated with the literal value; otherwise returns {@code null}
     */
    @Nullable
    public static ContentTrait forValue(@Nonnull String value) {
        // A null value throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);
        for (ContentTrait type : values()) {
            // The match is exact and case-sensitive. Unknown values fall through to null.
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
