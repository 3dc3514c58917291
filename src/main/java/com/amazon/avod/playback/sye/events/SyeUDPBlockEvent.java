/*
 * Immutable event for a UDP block, holding a fatal flag and an optional consumption ID; the
 * constructor checks neither value.
 */
package com.amazon.avod.playback.sye.events;

import javax.annotation.Nullable;

public class SyeUDPBlockEvent {

    private final boolean mReportFatal;
    @Nullable
    private final String mConsumptionId;

    public SyeUDPBlockEvent(final boolean reportFatal,
                           @Nullable final String consumptionId) {
        // whether this error is fatal and should cause playback to stop
        mReportFatal = reportFatal;

        // May be null; getConsumptionId returns it as stored.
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
