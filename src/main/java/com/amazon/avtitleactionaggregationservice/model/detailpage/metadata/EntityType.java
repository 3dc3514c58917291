/*
 * Enum of three entity kinds, each carrying a string value that getValue returns and forValue maps
 * back to its constant by exact, case-sensitive match.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum EntityType implements NamedEnum {
    MOVIE("MOVIE"), EPISODE("EPISODE"), SEASON("SEASON");

    private final String strValue;

    private EntityType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    @Nullable
    public static EntityType forValue(@Nonnull final String strValue) {
        Preconditions.checkNotNull(strValue);

        for (final EntityType entityType: values()) {
            if (entityType.strValue.equals(strValue)) {
                return entityType;
            }
        }

        // An unknown string, such as lowercase "movie", yields null rather than an exception; only
        // a null argument throws.
        return null;
    }
}
