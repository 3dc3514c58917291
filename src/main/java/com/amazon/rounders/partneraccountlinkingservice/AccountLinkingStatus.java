package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The possible linking statuses that the PartnerAccountLinkingService supports.
 */
public enum AccountLinkingStatus implements NamedEnum {
    /**
     * Each constant's string equals its own name, so getValue(), forValue() and valueOf() all
     * accept the same text.
     */
    LINKED("LINKED"),
    UNLINKED("UNLINKED"),
    EXPIRED("EXPIRED");

    @Nonnull
    private final String strValue;

    private AccountLinkingStatus(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Find the enum whose {@link #getValue()} matches the specified {@code value}
     * argument.
     *
     *<br><strong>NOTE</strong>:<br>
     * This can be useful when trying to coerce an arbitrary string to one of
     * the enums in this class.  But, regular use-code should just rely on
     * the usual {@link #valueOf(String)} method (which is auto-generated
     * by the JRE).
     *
     * @param value - The string representation of the enum to return.
     * @return The enum (or {@code null})
     */
    @Nullable
    public static AccountLinkingStatus forValue(@Nonnull final String value) {
        // Null input throws here. A string that matches no constant returns null instead of
        // throwing as valueOf() does.
        Preconditions.checkNotNull(value);
        for (final AccountLinkingStatus enumValue : AccountLinkingStatus.values()) {
            // The match is exact and case-sensitive, so "linked" finds nothing.
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
