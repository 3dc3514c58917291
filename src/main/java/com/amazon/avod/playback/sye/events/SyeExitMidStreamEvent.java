/*
 * Immutable event holding a fatal flag and an optional consumption ID for a mid-stream exit;
 * neither argument is checked, so the ID may be null.
 */
package com.amazon.avod.playback.sye.events;

import javax.annotation.Nullable;

public class SyeExitMidStreamEvent {

    private final boolean mReportFatal;
    @Nullable
    private final String mConsumptionId;

    public SyeExitMidStreamEvent(final boolean reportFatal,
                                 @Nullable final String consumptionId) {
        // whether this error is fatal and should cause playback to stop
        mReportFatal = reportFatal;

        // Null passes straight through to getConsumptionId.
        mConsumptionId = consumptionId;
    }

    public boolean isFatal() {
        return mReportFatal;
    }

    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }

}
