/*
 * Forwards lifecycle profiler durations to the playback metric reporter. Each non-null duration is
 * sent twice: once as a plain TTFF trace timer and once pivoted by content type.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.playback.LifecycleProfilerReporter;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

public class PmetLifecycleProfilerReporter implements LifecycleProfilerReporter {
    private final PlaybackPmetMetricReporter mReporter;

    public PmetLifecycleProfilerReporter() {
        this(PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Package-private so that a different reporter can be supplied; the public constructor uses
     * the shared singleton instead.
     */
    PmetLifecycleProfilerReporter(@Nonnull final PlaybackPmetMetricReporter reporter) {
        mReporter = Preconditions.checkNotNull(reporter, "reporter");
    }

    @Override
    public void reportMetric(@Nonnull final Map<LifecycleProfilerMetrics, Long> metrics,
                             @Nonnull final ContentTypePivot pivot) {
        for (final Map.Entry<LifecycleProfilerMetrics, Long> entry : metrics.entrySet()) {
            final Long duration = entry.getValue();
            // Entries with a null duration are skipped, so an empty or all-null map reports
            // nothing.
            if (duration != null) {
                mReporter.reportTtffTracesTimerMetric(entry.getKey(), duration);
                mReporter.reportTtffTracesTimerMetricByContentType(entry.getKey(),
                                duration,
                                pivot);
            }
        }
    }
}
