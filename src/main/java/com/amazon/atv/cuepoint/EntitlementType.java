/*
 * Enumeration of entitlement kinds. Each constant carries a fixed string used as its value in
 * JSON.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tells why a customer can access the resource.
 */
public enum EntitlementType implements NamedEnum {

    Subscription3P("THIRD_PARTY_SUBSCRIPTION"),

    Purchase("PURCHASE"),

    A4KSubscription("A4K_SUBSCRIPTION"),

    Rental("RENTAL"),

    PrimeSubscription("PRIME_SUBSCRIPTION"),

    Free("FREE"),

    AdSupported("AD_SUPPORTED");

    /**
     * Wire string for this constant, returned by getValue and matched by forValue.
     */
    private final String strValue;

    private EntitlementType(final String value) {
        strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans the constants in declaration order and returns the first whose string matches exactly
     * and case-sensitively. forValue("RENTAL") gives Rental, while "rental" or an unknown string
     * gives null. A null argument throws NullPointerException.
     */
    @Nullable
    public static EntitlementType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);

        for (final EntitlementType element : values()) {
            if (element.strValue.equals(value)) {
                return element;
            }
        }

        return null;
    }
}
