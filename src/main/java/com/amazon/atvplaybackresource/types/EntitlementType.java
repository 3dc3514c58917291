/*
 * Names seven entitlement kinds, each carrying a wire string identical to its constant name that
 * getValue exposes.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum EntitlementType implements NamedEnum {
    THIRD_PARTY_SUBSCRIPTION("THIRD_PARTY_SUBSCRIPTION"), AD_SUPPORTED("AD_SUPPORTED"), RENTAL(
            "RENTAL"), A4K_SUBSCRIPTION("A4K_SUBSCRIPTION"), FREE("FREE"), PRIME_SUBSCRIPTION(
            "PRIME_SUBSCRIPTION"), PURCHASE("PURCHASE");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Scans all constants in declaration order; forValue("RENTAL") returns RENTAL, while
     * forValue("rental") returns null because matching is exact. Null input throws.
     */
    public static EntitlementType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final EntitlementType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
