/*
 * Reports one batch of lifecycle profiler timings in two ways. First it sends a single Information
 * metric named PlayersTTFFTraces with zero duration, whose note packs every trace. Then it reports
 * each entry separately through the reporting extensions. The note is built by formatting each
 * entry as name:value, sorting those strings and joining them with commas, so an identical map
 * always yields an identical note.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.playback.LifecycleProfilerReporter;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@link LifecycleProfilerReporter} for the QoS library. It dispatches through a
 * {@link com.amazon.avod.playback.PlaybackEventReporter} using a sorted, comma-separated
 * list of name:value traces as the note.
 */
public class QosLifecycleProfilerReporter implements LifecycleProfilerReporter {
    private final com.amazon.avod.playback.PlaybackEventReporter mReporter;
    private final AloysiusReportingExtensions mREX;

    /**
     * Construct a {@link LifecycleProfilerReporter} of the reporter and REX library.
     *
     * @param reporter The preconfigured playback reporter.
     * @param rex The preconfigured reporting extension.
     */
    public QosLifecycleProfilerReporter(@Nonnull final com.amazon.avod.playback.PlaybackEventReporter reporter,
                                        @Nonnull final AloysiusReportingExtensions rex) {
        mReporter = reporter;
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    @Override
    public void reportMetric(@Nonnull final Map<LifecycleProfilerMetrics, Long> metrics,
                             @Nonnull final ContentTypePivot contentTypePivot) {
        // The summary metric is sent before the per-entry reports and carries no language.
        mReporter.reportMetric(QOSEventName.Information.toString(),
                "PlayersTTFFTraces",
                TimeSpan.ZERO,
                serializeTracesToNoteField(metrics),
                /* language= */ null);

        for (final Map.Entry<LifecycleProfilerMetrics, Long> metric : metrics.entrySet()) {
            mREX.report(metric.getKey().toREXEvent(), metric.getValue());
        }
    }

    private String serializeTracesToNoteField(@Nonnull final Map<LifecycleProfilerMetrics, Long> metrics) {
        final List<String> traces = new ArrayList<>(metrics.size());
        for (final Map.Entry<LifecycleProfilerMetrics, Long> metric : metrics.entrySet()) {
            final String traceName = metric.getKey().toReportableString();
            final Long value = metric.getValue();
            // A null value is written as "Invalid" rather than "null". For example, traces a→null
            // and b→20 give the note "a:Invalid,b:20".
            final String traceValue = (value == null) ? "Invalid" : Long.toString(value);
            traces.add(String.format(Locale.US, "%s:%s", traceName, traceValue));
        }
        // Sorting whole strings makes the note independent of the map's iteration order, and it
        // orders entries by trace name first.
        Collections.sort(traces);

        return Joiner.on(",").useForNull("").join(traces);
    }
}
