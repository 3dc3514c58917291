package com.amazon.avod.media.error;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * a handful of error codes that we can reject to return within our PrsV2 errors which occur during GetStreamingState or any of the
 * lifecycle calls like es/heartbeat et al. These are somewhat similar in nature to ServiceErrorCodes except that these have very static scope
 * and hence it's more reasonable to define these in an enum rather than have an individual class for each error code requirement.
 */
public enum Prsv2ErrorCode {
    /**
     * Each constant maps to one exact server string. Dotted strings such as
     * "Denied.ConcurrencyLimitBreached" match only as a whole, not by prefix.
     */
    Denied          ("Denied" ),
    ConcurrencyLimitBreached
                    ("Denied.ConcurrencyLimitBreached" ),
    Fault           ("Fault" ),
    Timeout         ("Fault.Timeout" ),

    Invalid         ("Invalid" ),
    PlaybackEnvelopeExpired     ("PlaybackEnvelope.Expired" ),
    PlaybackEnvelopeInvalid     ("PlaybackEnvelope.Invalid" ),
    HandoffMismatch ("Handoff.PromiseMismatch" );

    private final String mValue;

    Prsv2ErrorCode(final String value) {
        mValue = value;
    }

    @Nonnull
    public static Prsv2ErrorCode fromString(@Nullable final String value) {
        // Linear, case-sensitive comparison. value is the argument to equals, so a null input does
        // not throw.
        for (final Prsv2ErrorCode code : Prsv2ErrorCode.values()) {
            if (code.mValue.equals(value)) {
                return code;
            }
        }
        // Null, unknown or differently cased input all fall back to Invalid, so the result is
        // never null.
        return Prsv2ErrorCode.Invalid;
    }

}
