/*
 * Maps the text of a TTML overflow attribute to a constant. isValid tests text without failing,
 * and lookup converts it but throws on anything else, so callers check with isValid first.
 */
package com.amazon.avod.playbackclient.subtitle.internal.attributes;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The TTML {@code tts:overflow} attribute: whether text that doesn't fit its region is shown or clipped.
 */
public enum Overflow {
    VISIBLE("visible"),
    HIDDEN("hidden");

    /**
     * Exact lowercase attribute text. Matching against it is case-sensitive, so "Hidden" is
     * rejected.
     */
    private final String mValue;

    Overflow(@Nonnull final String value) {
        mValue = value;
    }

    /**
     * @param possibleOverflowString the attribute value to check.
     * @return {@code true} if the value names an overflow, {@code false} otherwise.
     */
    public static boolean isValid(@Nullable final String possibleOverflowString) {
        if (possibleOverflowString == null) {
            return false;
        }
        for (final Overflow overflow : values()) {
            // Only the input is trimmed, so " visible " matches, while an empty or blank string
            // never does.
            if (overflow.mValue.equals(possibleOverflowString.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param overflowString an attribute value for which {@link #isValid(String)} holds.
     * @return the overflow it names.
     */
    @Nonnull
    public static Overflow lookup(@Nonnull final String overflowString) {
        Preconditions.checkNotNull(overflowString, "overflowString");
        for (final Overflow overflow : values()) {
            if (overflow.mValue.equals(overflowString.trim())) {
                return overflow;
            }
        }
        // Reached for any text that isValid would reject.
        throw new IllegalArgumentException("Unknown overflow: " + overflowString);
    }

    @Override
    public String toString() {
        // Returns the attribute text, not the constant name, so lookup(x.toString()) gives x back.
        return mValue;
    }
}
