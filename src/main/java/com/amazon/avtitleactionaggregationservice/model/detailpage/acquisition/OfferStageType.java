package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines the possible offer stage types.
 *
 */
public enum OfferStageType implements NamedEnum {

    /**
     * Periodic stage
     */
    PERIODIC("PERIODIC"),

    /**
     * Specific end price date
     */
    FIXED_DATE("FIXED_DATE"),

    /**
     * The trailing comma before this semicolon is legal Java, so new constants can be added above
     * it without touching this line.
     */
    ;

    private final String strValue;

    OfferStageType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Get the enum value represented by a given String.
     * @return The enum value represented by the given String, or null if none exists.
     */
    public static OfferStageType forValue(final String value) {
        // A null argument throws NullPointerException. An unmatched or differently-cased string
        // returns null.
        Preconditions.checkNotNull(value);
        for (final OfferStageType i : OfferStageType.values()) {
            if (i.strValue.equals(value)) {
                return i;
            }
        }
        return null;
    }
}
