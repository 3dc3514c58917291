package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * description: Enum for treatments for offers
 */
public enum TreatmentEnum implements NamedEnum {

    SUBSCRIPTION("SUBSCRIPTION"),

    RENTAL("RENTAL"),

    DISCOUNT("DISCOUNT"),

    ;

    private final String strValue;


    private TreatmentEnum(@Nonnull    final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Parse the provided string, and return the matching enum value, or
     * null if none match.
     * @return matching value, or null.
     */
    @Nullable
    public static TreatmentEnum forValue(@Nonnull final String value) {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);

        // Linear scan with exact, case-sensitive matching. For example, "rental" returns null,
        // while "RENTAL" returns RENTAL.
        final TreatmentEnum[] values = values();
        for (final TreatmentEnum current : values) {
            if (current.strValue.equals(value)) {
                return current;
            }
        }

        return null;
    }
}
