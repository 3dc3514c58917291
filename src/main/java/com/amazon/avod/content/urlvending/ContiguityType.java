/*
 * Enumerates whether content is contiguous, with one string form used for JSON in both directions.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nullable;

/**
 * Whether content is contiguous or non-contiguous.
 */
public enum ContiguityType {
    Contiguous("Contiguous"),
    Noncontiguous("Noncontiguous"),
    Unknown("Unknown");

    private final String strValue;

    ContiguityType(final String strValue) {
        this.strValue = strValue;
    }

    @JsonValue
    public String getValue() {
        return strValue;
    }

    @JsonCreator
    @Nullable
    public static ContiguityType forValue(final String value) {
        if (value == null) {
            return null;
        }
        for (ContiguityType type : ContiguityType.values()) {
            // Matching ignores case, so "contiguous" gives Contiguous; null or an unmatched string
            // such as "partial" gives null rather than Unknown.
            if (value.equalsIgnoreCase(type.getValue())) {
                return type;
            }
        }
        return null;
    }
}
