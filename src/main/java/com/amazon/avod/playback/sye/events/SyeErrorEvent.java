/*
 * Immutable value carrying an SYE player error, its message, a fatal flag and an optional
 * consumption ID. The constructor rejects a null error or message with a NullPointerException from
 * Preconditions, while the consumption ID may be null.
 */
package com.amazon.avod.playback.sye.events;

import com.amazon.sye.PlayerError;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data class representing the Error event from SYE
 */
public class SyeErrorEvent {

    /**
     * Never null once construction succeeds, since the constructor checks it before anything else
     * is assigned.
     */
    private final PlayerError mPlayerError;
    private final String mErrorMessage;
    private final boolean mReportFatal;
    @Nullable
    private final String mConsumptionId;


    public SyeErrorEvent(@Nonnull final PlayerError playerError,
                         @Nonnull final String errorMessage,
                         final boolean reportFatal,
                         @Nullable final String consumptionId) {
        mPlayerError = Preconditions.checkNotNull(playerError, "playerError");
        // player error message
        mErrorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage");
        // whether this error is fatal and should cause playback to stop
        mReportFatal = reportFatal;
        // Stored as given; null is allowed and getConsumptionId returns it unchanged.
        mConsumptionId = consumptionId;
    }

    @Nonnull
    public PlayerError getPlayerError() {
        return mPlayerError;
    }

    @Nonnull
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isFatal() {
        return mReportFatal;
    }

    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }

}
