/*
 * Immutable event for a mid-stream fallback, holding the original player error (which may be
 * null), a fatal flag, an optional consumption ID and a required error history list. Only the list
 * is null-checked.
 */
package com.amazon.avod.playback.sye.events;

import com.amazon.sye.PlayerError;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeFallbackMidStreamEvent {

    @Nullable
    private final PlayerError mOriginalPlayerError;
    private final boolean mReportFatal;
    @Nullable
    private final String mConsumptionId;
    /**
     * The list reference is kept as passed and getErrorHistory returns that same reference, so
     * later changes the caller makes to the list are visible through the event.
     */
    private final List<String> mErrorHistory;

    public SyeFallbackMidStreamEvent(@Nullable final PlayerError originalPlayerError,
                                     final boolean reportFatal,
                                     @Nullable final String consumptionId,
                                     @Nonnull final List<String> errorHistory) {
        // Null is accepted here, unlike the error history.
        mOriginalPlayerError = originalPlayerError;

        // whether this error is fatal and should cause playback to stop
        mReportFatal = reportFatal;

        mConsumptionId = consumptionId;

        // list of errors from SYE
        mErrorHistory = Preconditions.checkNotNull(errorHistory, "errorHistory");
    }

    @Nullable
    public PlayerError getOriginalPlayerError() {
        return mOriginalPlayerError;
    }

    public boolean isFatal() {
        return mReportFatal;
    }

    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }

    @Nonnull
    public List<String> getErrorHistory() {
        return mErrorHistory;
    }
}
