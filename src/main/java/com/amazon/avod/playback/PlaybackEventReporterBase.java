/*
 * Base for playback reporters that sends MetricsBuilder events through a QoS sender, stamped with
 * the application session ID from a shared metrics context. Subclasses supply every other
 * reporting method.
 */
package com.amazon.avod.playback;

import com.amazon.avod.qos.internal.metrics.Metrics;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.internal.QosCommonMetricsContext;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base implementation to report metrics to QOS Pipeline
 */
public abstract class PlaybackEventReporterBase implements PlaybackEventReporter {

    protected final QosCommonMetricsContext mCommonMetricsContext;
    protected final QoSMetricEventSender mQoSMetricEventSender;

    /**
     * With neither a context nor a sender, reportMetric only logs and never sends.
     */
    public PlaybackEventReporterBase() {
        this(null, null);
    }

    public PlaybackEventReporterBase(@Nullable final QosCommonMetricsContext commonMetricsContext, @Nullable final QoSMetricEventSender qoSMetricEventSender) {
        mCommonMetricsContext = commonMetricsContext;
        mQoSMetricEventSender = qoSMetricEventSender;
    }

    @Override
    public void reportMetric(@Nonnull final MetricsBuilder metricsEvent) {
        // Both are needed: the built metrics supply the event type and the context supplies the
        // session ID. The builder itself, not the built result, is what gets passed to the sender.
        if (mCommonMetricsContext != null && mQoSMetricEventSender != null) {
            final Metrics metrics = metricsEvent.build();
            mQoSMetricEventSender.send(metrics.getEventType(), mCommonMetricsContext.getApplicationSessionId(), metricsEvent);
        } else {
            PlayerDLog.logf("Logging context is missing. Not reporting anything.");
        }
    }
}
