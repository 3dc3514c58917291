/*
 * Closed set of IVA v3 action kinds, each with a short wire code and a longer full name. Jackson
 * writes a constant as its short code and reads one back through fromShortName, while metrics
 * report it by its constant name.
 */
package com.amazon.avod.ads.parser.vast.iva.v3;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Enum that represents the set of supported IVALiveAd actions by the IVA protocol v3.
 */
public enum IvaLiveAdActionType implements MetricParameter {

    SEND_ME_MORE("SMM", "SendMeMore"),
    SEND_TO_PHONE("STP", "SendToPhone"),
    ADD_TO_CART("ATC", "AddToCart"),
    ;

    private final String mShortName;
    private final String mFullName;

    IvaLiveAdActionType(@Nonnull final String shortName, @Nonnull final String fullName) {
        mShortName = shortName;
        mFullName = fullName;
    }

    @JsonValue
    public String getShortName() {
        return mShortName;
    }

    public String getFullName() {
        return mFullName;
    }

    @JsonCreator
    public static IvaLiveAdActionType fromShortName(@Nonnull final String shortName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(shortName), "shortName can't be empty");

        // Matching ignores the case of the input: "stp" is upper-cased to "STP" and returns
        // SEND_TO_PHONE. Locale.US keeps the upper-casing independent of the device locale. Null,
        // empty or unknown codes throw IllegalArgumentException.
        final String shortNameUpperCase = shortName.toUpperCase(Locale.US);
        for (final IvaLiveAdActionType actionType : values()) {
            if (actionType.getShortName().equals(shortNameUpperCase)) {
                return actionType;
            }
        }

        throw new IllegalArgumentException(
                "Unrecognized short name for IVALiveActionType: " + shortName
        );
    }

    /**
     * Reports the constant name, for example SEND_TO_PHONE rather than STP.
     */
    @Override
    public String toReportableString() {
        return this.name();
    }
}
