package com.amazon.avod.media.ads.internal.syeeventreporting;

import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.playback.config.SyeLiveEventConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Error reporter class based to solve the problem of increasing errors.
 */
public class SyeLiveEventReporter {

    /**
     * Lazy loaded reporter helper to avoid loading prematurely.
     */
    @Nonnull
    public static SyeLiveEventReporter getInstance() {
        // The holder class loads on the first call, so the instance and its config are created
        // lazily. JVM class initialization ensures that only one instance is built, even under
        // concurrent calls.
        return SingletonHolder.INSTANCE;
    }

    private final SyePmetMetricReporter mPmetMetricReporter;
    private final AloysiusReportingExtensions mAloysiusReportingExtensions;
    private final boolean mReportSyeEventsToPmet;
    private final boolean mReportSyeEventsToRex;

    /**
     * Class as singleton to avoid initialization more than once.
     */
    private static class SingletonHolder {
        private static final SyeLiveEventReporter INSTANCE = new SyeLiveEventReporter();
    }

    /**
     * The shared instance takes its dependencies from their own singletons.
     */
    private SyeLiveEventReporter() {
        this(SyeLiveEventConfig.getInstance(),
                SyePmetMetricReporter.getInstance(),
                AloysiusReportingExtensions.getInstance()
        );
    }

    /**
     * Public so that callers can inject a config and reporters, for example in tests.
     */
    public SyeLiveEventReporter(
            @Nonnull final SyeLiveEventConfig config,
            @Nonnull final SyePmetMetricReporter pmetReporter,
            @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions) {
        mPmetMetricReporter = Preconditions.checkNotNull(pmetReporter, "PMET");
        mAloysiusReportingExtensions = Preconditions.checkNotNull(aloysiusReportingExtensions, "REX");
        // Both flags are read once here. A later config change does not affect an existing
        // instance, including the singleton.
        Preconditions.checkNotNull(config, "syeLiveEventConfig");
        mReportSyeEventsToPmet = config.shouldReportToPmet();
        mReportSyeEventsToRex = config.shouldReportToRex();
    }


    /**
     * Used for reporting SYE events that require logging at the REX level.
     *
     * @param type Type of counter reported by Aloysius REX
     * @param value Long value to report for the corresponding Aloysius REX counter.
     */
    public void reportCounterToRex(@Nonnull final AloysiusReportingExtensions.REXType type, @Nonnull final long value) {
        // When REX reporting is off, the value is dropped silently.
        if (mReportSyeEventsToRex) {
            mAloysiusReportingExtensions.report(type, value);
        }
    }

    /**
     * Report a Counter Metric with a single, specific Metric as a Value Parameter
     *
     * @param metric Enumerated Counter Metric Template to emit.
     * @param valueParameter MetricParameter to attach to the counter metric
     */
    public void reportSpecificCounterMetric(
            @Nonnull final SyeLiveEventMetrics metric,
            @Nonnull final MetricParameter valueParameter) {
        // When PMET reporting is off, nothing is built or emitted.
        if (mReportSyeEventsToPmet) {
            mPmetMetricReporter.emitCountMetricWithValueParameters(
                    metric,
                    valueParameter);
        }
    }
}
