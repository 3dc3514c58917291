package com.amazon.avod.media.ads.internal.syeeventreporting;

import androidx.core.util.Consumer;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TimerMetric;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Error reporter class based to solve the problem of increasing errors.
 */
public class SyePmetMetricReporter {

    private final Consumer<ValidatedCounterMetric> mCounterMetricReporter;
    private final Consumer<TimerMetric> mTimerMetricReporter;

    /**
     * Lazy loaded reporter helper to avoid loading prematurely.
     */
    public static SyePmetMetricReporter getInstance() {
        // The holder defers creating the instance until first use, and class initialization makes
        // that creation happen once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Class as singleton to avoid initialization more than once.
     */
    public static class SingletonHolder {
        /**
         * The timer consumer comes first, then the counter consumer, matching the constructor's
         * parameter order. Both forward to Profiler.
         */
        private static final SyePmetMetricReporter INSTANCE = new SyePmetMetricReporter(
                (TimerMetric metric) -> Profiler.reportTimerMetric(metric),
                (ValidatedCounterMetric metric) -> Profiler.reportCounterFromValidatedCounterMetric(metric));
    }

    /**
     * Package-private so that tests in this package can pass their own consumers.
     */
    SyePmetMetricReporter(
            @Nonnull final Consumer<TimerMetric> timerConsumer,
            @Nonnull final Consumer<ValidatedCounterMetric> counterConsumer) {
        mCounterMetricReporter = Preconditions.checkNotNull(counterConsumer);
        mTimerMetricReporter = Preconditions.checkNotNull(timerConsumer);
    }


    /**
     * Report a Counter Metric with a single, specific Metric as a Value Parameter
     *
     * @param metric Enumerated Counter Metric Template to emit.
     * @param valueParameter MetricParameter to attach to the counter metric
     */
    public void emitCountMetricWithValueParameters(
            @Nonnull final SyeLiveEventMetrics metric,
            @Nonnull final MetricParameter valueParameter) {
        // Each call reports one increment of the metric, with valueParameter as its only value
        // parameter.
        new ValidatedCounterMetricBuilder(metric, false)
                .addValueParameter(valueParameter)
                .report();
    }

}
