/*
 * Turns pause-ad metric templates and timer readings into reported metrics. Plain counters from
 * emitCounterMetric pass through the injected consumer, which the shared instance wires to
 * Profiler. Counters with a value parameter are built and reported by
 * ValidatedCounterMetricBuilder itself, outside that consumer. Timers go straight to Profiler,
 * tagged with fixed pause-ads event data.
 */
package com.amazon.avod.media.ads.internal.pauseads.reporting;

import androidx.core.util.Consumer;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;

import javax.annotation.Nonnull;

/**
 * Reports various pause ads metrics
 */
public class PauseAdsMetricReporter {

    /**
     * Only emitCounterMetric sends metrics here, so a consumer passed to the constructor sees no
     * value-parameter counters and no timers.
     */
    private final Consumer<ValidatedCounterMetric> mCounterMetricReporter;

    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PAUSE_ADS, MinervaEventData.MetricSchema.PAUSE_ADS_SIMPLE_METRIC);

    public PauseAdsMetricReporter(@Nonnull final Consumer<ValidatedCounterMetric> counterMetricReporter)
    {
        mCounterMetricReporter = counterMetricReporter;
    }

    /**
     * The nested holder defers building the shared instance until the class is first touched,
     * normally by getInstance.
     */
    public static class SingletonHolder {
        private static final PauseAdsMetricReporter INSTANCE = new PauseAdsMetricReporter(
                metric -> Profiler.reportCounterFromValidatedCounterMetric(metric));
    }

    public static PauseAdsMetricReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void emitCounterMetric(@Nonnull final PauseAdsMetrics pauseAdsMetric)
    {
        mCounterMetricReporter.accept(pauseAdsMetric.format());
    }

    public void emitCounterMetricValueParameters(@Nonnull final PauseAdsMetrics pauseAdsMetric,
                                                  @Nonnull final MetricParameter valueParameter)
    {
        // The builder reports on its own, so the result skips mCounterMetricReporter.
        new ValidatedCounterMetricBuilder(pauseAdsMetric, false)
                .addValueParameter(valueParameter)
                .report();
    }

    public void emitCounterMetricValueParameters(@Nonnull final PauseAdsMetrics pauseAdsMetric,
                                                  @Nonnull final MetricParameter valueParameter, final long incrementValue)
    {
        // PauseAdsReporter passes 1 or 0 as the increment for IMPRESSION_AVAILABILITY, so success
        // and failure can be told apart by the counted value.
        new ValidatedCounterMetricBuilder(pauseAdsMetric, false)
                .addValueParameter(valueParameter)
                .setIncrementValue(incrementValue)
                .report();
    }

    public void emitTimeMetric(@Nonnull final String requestTimerMetric, long timeRequestStarted)
    {
        // The end time is read when this runs. Callers going through PauseAdsReporter's executor
        // therefore get a span that also includes any time the task waited in the queue.
        Profiler.reportTimerMetric(new SimpleTimerMetric(requestTimerMetric,
                System.currentTimeMillis(), timeRequestStarted, EVENT_DATA));
    }

}
