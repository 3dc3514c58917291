/*
 * Classifies live lookback metadata into one of four reportable modes. The checks run in priority
 * order: unrestricted control wins first, then fixed root mode, then a zero start time, and
 * otherwise rolling.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.media.playback.util.LiveLookbackControl;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.media.playback.util.LiveLookbackRootMode;
import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public enum LiveLookbackMetrics implements MetricParameter {
    UNRESTRICTED,
    RESTRICTED_ROLLING,
    RESTRICTED_FIXED,
    DISABLED,
    ;

    @Nonnull
    public static final LiveLookbackMetrics getLiveLookbackMetricsFromMetadata(final LiveLookbackMetadata metadata, final long clock) {
        // metadata must be non-null because it is dereferenced before any check. calcStartTime is
        // the larger of the offset and clock: offset 0 with clock 0 gives DISABLED, and offset 0
        // with clock 500 gives RESTRICTED_ROLLING.
        final long calcStartTime = Math.max(metadata.getLiveLookbackOffsetMillis(), clock);

        if (metadata.getLiveLookbackControl() == LiveLookbackControl.UNRESTRICTED) {
            return UNRESTRICTED;
        } else if (metadata.getLiveLookbackRootMode() == LiveLookbackRootMode.FIXED) {
            return RESTRICTED_FIXED;
        } else if (calcStartTime == 0) {
            return DISABLED;
        } else {
            return RESTRICTED_ROLLING;
        }

    }

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
