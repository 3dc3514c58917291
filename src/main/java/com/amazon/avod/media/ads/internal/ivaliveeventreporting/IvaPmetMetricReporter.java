/*
 * Turns IVA events into PMET counter and timer metrics. Plain counters and timers go through two
 * injected consumers, which the singleton wires to Profiler. Counters that carry a value parameter
 * are built and reported directly through ValidatedCounterMetricBuilder, bypassing the injected
 * counter consumer.
 */
package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import androidx.core.util.Consumer;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.perf.TimerMetric;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Service class to report interactive video ads counter and timer metrics to PMET.
 */
public class IvaPmetMetricReporter {
    /**
     * Shared metric group and schema attached to every timer built by emitTimeMetric.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.INTERACTIVE_VIDEO_ADS,
            MinervaEventData.MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC);
    private final Consumer<ValidatedCounterMetric> mCounterMetricReporter;
    private final Consumer<TimerMetric> mTimerMetricReporter;

    /*package*/ IvaPmetMetricReporter(@Nonnull final Consumer<TimerMetric> timerMetricReporter,
                                      @Nonnull final Consumer<ValidatedCounterMetric> counterMetricReporter) {
        // Both consumers are required, so a null fails here at construction rather than later at
        // the first accept call.
        mCounterMetricReporter = checkNotNull(counterMetricReporter);
        mTimerMetricReporter = checkNotNull(timerMetricReporter);
    }

    public static IvaPmetMetricReporter getInstance() {
        return IvaPmetMetricReporter.SingletonHolder.INSTANCE;
    }

    /**
     * Reports an IVA metric to minerva.
     *
     * @param metric instance of IvaLiveEventMetric
     */
    public void emitCountMetric(@Nonnull final IvaLiveEventMetrics metric) {
        // format() turns the enum value into the validated counter that the injected consumer
        // receives.
        this.mCounterMetricReporter.accept(metric.format());
    }

    public void emitCountMetricWithValueParameters(@Nonnull final IvaLiveEventMetrics metric,
                                                   @Nonnull final MetricParameter metricParameter) {
        // Reporting goes through the builder's own report() call, so consumers passed to the
        // constructor never see these counters.
        new ValidatedCounterMetricBuilder(metric, false)
                .addValueParameter(metricParameter)
                .report();
    }

    /**
     * Reports an IVA timer to minerva.
     *
     * @param metricName      name of the timer metric
     * @param timeElapsedMSec elapsed time in milliseconds
     */
    public void emitTimeMetric(@Nonnull final String metricName, final long timeElapsedMSec) {
        // The current wall-clock time and the caller's elapsed milliseconds are passed with
        // EVENT_DATA, and no time is measured here.
        final TimerMetric timerMetric = new SimpleTimerMetric(metricName, System.currentTimeMillis(),
                timeElapsedMSec, EVENT_DATA);

        this.mTimerMetricReporter.accept(timerMetric);
    }

    public static class SingletonHolder {
        /**
         * Connects the production consumers to Profiler, while the package-private constructor
         * lets code in this package supply other consumers.
         */
        private static final IvaPmetMetricReporter INSTANCE = new IvaPmetMetricReporter(
                metricTimer -> Profiler.reportTimerMetric(metricTimer),
                metricCounter -> Profiler.reportCounterFromValidatedCounterMetric(metricCounter));
    }
}
