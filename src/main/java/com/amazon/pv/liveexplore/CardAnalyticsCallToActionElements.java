package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * CardContent elements available for Analytics event tagging - CTA's (call to actions).
 */
public enum CardAnalyticsCallToActionElements implements NamedEnum {
    /**
     * The string in parentheses is the value that forValue matches and getValue returns, so
     * changing it changes what is accepted and emitted.
     */
    KEY_MOMENTS_CALL_TO_ACTION("keymomentsCTA"),

    PLAYER_STATS_CALL_TO_ACTION("playerstatsCTA"),

    SHOP_SEND_TO_PHONE_CALL_TO_ACTION("shopsendtophoneCTA");

    /** The most common String representation of this enum as it would be expected in JSON. */
    private final String strValue;

    /**
     * Creates an enum with the associated value.
     *
     * @param strValue The standard String value of this enum.
     */
    private CardAnalyticsCallToActionElements(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Fetches an enum based on the string value of that {@link CardAnalyticsCallToActionElements}.
     *
     * @param value The value of the enum to lookup.
     * @return The {@link CardAnalyticsCallToActionElements} for the given string, or {@code null} if not found.
     */
    public static CardAnalyticsCallToActionElements forValue(final String value) {
        // A null value throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(value);

        for (final CardAnalyticsCallToActionElements gte : CardAnalyticsCallToActionElements.values()) {
            if (gte.strValue.equals(value)) {
                return gte;
            }
        }

        // An unknown or differently cased string gives null, so callers must handle that result.
        return null;
    }
}
