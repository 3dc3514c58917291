/*
 * Translates PRSv2 error codes into the ContentError values used by content exceptions. It does
 * this through a fixed, immutable map that is built once when the class is initialized.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.error.Prsv2ErrorCode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This utility is to lookup {@link ContentException.ContentError}s from {@link Prsv2ErrorCode}s.
 */
public class Prsv2ErrorLookup {
    /**
     * Filled during static initialization and never changed afterwards, so concurrent lookups
     * share it without locking.
     */
    private static final Map<Prsv2ErrorCode, ContentException.ContentError> PRSV2_ERROR_CODE = buildPrsErrorCodes();

    private static Map<Prsv2ErrorCode, ContentException.ContentError> buildPrsErrorCodes() {
        // ImmutableMap.Builder makes build() throw if the same key is put twice, so each
        // Prsv2ErrorCode may appear at most once below. ConcurrencyLimitBreached is the one code
        // mapped to a non-PRS-named error.
        final ImmutableMap.Builder<Prsv2ErrorCode, ContentException.ContentError> builder = new ImmutableMap.Builder<>();
        builder.put(Prsv2ErrorCode.Denied, ContentException.ContentError.PRS_DENIED)
               .put(Prsv2ErrorCode.ConcurrencyLimitBreached, ContentException.ContentError.NO_AVAILABLE_ONLINE_STREAMS)
               .put(Prsv2ErrorCode.Fault, ContentException.ContentError.PRS_FAULT)
               .put(Prsv2ErrorCode.Timeout, ContentException.ContentError.PRS_TIMEOUT)
               .put(Prsv2ErrorCode.Invalid, ContentException.ContentError.PRS_INVALID_REQUEST)
               .put(Prsv2ErrorCode.PlaybackEnvelopeExpired, ContentException.ContentError.EXPIRED_PLAYBACK_ENVELOPE)
               .put(Prsv2ErrorCode.PlaybackEnvelopeInvalid, ContentException.ContentError.INVALID_PLAYBACK_ENVELOPE)
               .put(Prsv2ErrorCode.HandoffMismatch, ContentException.ContentError.HANDOFF_PROMISE_MISMATCH);

        return builder.build();
    }

    /**
     * Returns null for any code that has no entry above, so callers must handle a null
     * ContentError rather than assume every code is mapped.
     */
    public static ContentException.ContentError fromPrsv2ErrorCode(@Nonnull final Prsv2ErrorCode errorCode) {
        // Fails fast with a NullPointerException carrying the message "errorCode", instead of
        // letting a null key reach the map lookup.
        Preconditions.checkNotNull(errorCode, "errorCode");

        return PRSV2_ERROR_CODE.get(errorCode);
    }
}
