package com.amazon.avod.ads.parser.vast.iva.v4;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum IvaInteractiveCreativeFramework {
    /**
     * JSIDF is a VPAID wrapper that can be used to load both SIMID and JSON creatives
     */
    JS_IDF("JSIDF"),
    /**
     * SIMID is a VPAID wrapper that can be used only to load SIMID creatives
     */
    SIMID("SIMID"),
    /**
     * JSON is a VPAID wrapper that always accepts a configuration describing loading a proprietary creative - JSCC
     */
    JSON("JSON"),
    /**
     * SFX is a proprietary solution
     */
    SFX("SFX");

    private final String mValue;

    /**
     * Unlike the sibling enums, the value is not null-checked. Every constant passes a non-null
     * literal.
     */
    IvaInteractiveCreativeFramework(@Nonnull final String shortName) {
        mValue = shortName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Lookup ignores case, so "simid" yields SIMID. Null, empty or unknown input throws
     * IllegalArgumentException rather than returning null.
     */
    @JsonCreator
    public static IvaInteractiveCreativeFramework fromValue(@Nonnull final String value) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value can't be empty");

        // Locale.US keeps the comparison independent of the device locale.
        final String upperCasedValue = value.toUpperCase(Locale.US);
        for (final IvaInteractiveCreativeFramework interactionType : IvaInteractiveCreativeFramework.values()) {
            if (interactionType.getValue().equals(upperCasedValue)) {
                return interactionType;
            }
        }
        throw new IllegalArgumentException("Unrecognized short name for IvaInteractiveCreativeFramework: " + value);
    }
}
