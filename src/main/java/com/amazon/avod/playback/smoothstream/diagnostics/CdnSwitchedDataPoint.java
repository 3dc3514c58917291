/*
 * Records a change of CDN during playback, keeping the old and new CDN names and the failover rule
 * id exactly as given, any of which may be null.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data point recorded when playback switches from one CDN to another.
 */
public class CdnSwitchedDataPoint extends DataPoint {

    private final String mOldCdn;
    private final String mNewCdn;
    private final String mFailoverRuleId;

    /**
     * Package-private, so only this package creates switch points; no string is checked, and a
     * null reaches the getters unchanged, so DiagnosticToastView's format prints it as "null".
     */
    CdnSwitchedDataPoint(@Nonnull final TimeSpan timeStamp, @Nullable final String oldCdn, @Nullable final String newCdn,
            @Nullable final String failoverRuleId) {
        super(timeStamp);
        mOldCdn = oldCdn;
        mNewCdn = newCdn;
        mFailoverRuleId = failoverRuleId;
    }

    @Nullable
    public String getOldCdn() {
        return mOldCdn;
    }

    @Nullable
    public String getNewCdn() {
        return mNewCdn;
    }

    /**
     * @return The id of the failover rule that caused the switch, e.g. "qoe".
     */
    @Nullable
    public String getFailoverRuleId() {
        return mFailoverRuleId;
    }
}
