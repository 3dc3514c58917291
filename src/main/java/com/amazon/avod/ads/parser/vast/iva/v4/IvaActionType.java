package com.amazon.avod.ads.parser.vast.iva.v4;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The action type allows Amazon Video to know what type of action it is
 */
public enum IvaActionType implements MetricParameter {
    /**
     * Trigger a send me more overlay.
     */
    SEND_ME_MORE("SMM", "SendMeMore"),
    /**
     * Trigger a send to phone overlay.
     */
    SEND_TO_PHONE("STP", "SendToPhone"),
    /**
     * Attempt to add an item to cart.
     */
    ADD_TO_CART("ATC", "AddToCart"),
    /**
     * Trigger a "learn more" overlay.
     */
    LEARN_MORE("LM", "LearnMore");

    /**
     * Both names are non-null for every constant, so the getters never return null.
     */
    private final String mShortName;
    private final String mFullName;

    IvaActionType(@Nonnull final String shortName, @Nonnull final String fullName) {
        mShortName = Preconditions.checkNotNull(shortName, "shortName can't be null");
        mFullName = Preconditions.checkNotNull(fullName, "fullName can't be null");
    }

    /**
     * The short name, used as the serialized value
     */
    @JsonValue
    public String getShortName() {
        return mShortName;
    }

    /**
     * The full name of the interaction
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Make corresponding {@link com.amazon.avod.ads.parser.vast.iva.v4.IvaActionType} from String
     */
    @JsonCreator
    public static IvaActionType fromShortName(@Nonnull final String shortName) {
        // Null or empty input fails here with IllegalArgumentException before toUpperCase is
        // reached.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(shortName), "shortName can't be empty");
        // Locale.US keeps uppercasing independent of the device locale. Stored short names are
        // uppercase, so "smm" matches SEND_ME_MORE.
        final String upperCasedShortName = shortName.toUpperCase(Locale.US);
        for (final IvaActionType interactionType : IvaActionType.values()) {
            if (interactionType.getShortName().equals(upperCasedShortName)) {
                return interactionType;
            }
        }
        // Unknown names throw instead of returning null, so Jackson deserialization of an
        // unrecognized value fails.
        throw new IllegalArgumentException("Unrecognized short name for IVALiveActionType: " + shortName);
    }

    /**
     * Reports the constant name, e.g. "SEND_ME_MORE", not the serialized "SMM". Renaming a
     * constant changes the metric value.
     */
    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
