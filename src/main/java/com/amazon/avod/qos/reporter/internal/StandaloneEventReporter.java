/*
 * Reports QoS metrics and errors that happen outside a playback session. Each report method gets a
 * MetricsBuilder from createMetricsBuilder, sets its own fields, and passes it with the context's
 * application session id to the shared QoSMetricEventSender. That sender filters the event and
 * queues it on its executor. Feature availability and other reporting tags go into a concurrent
 * map, and each new builder receives a copy of that map. A tag added after a builder is created is
 * therefore missing from that builder.
 */
package com.amazon.avod.qos.reporter.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventReporterBase;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.QOSMetaData;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.internal.QosCommonMetricsContext;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is used to support the LOREing and metrics tagging for metrics that accumulates outside of a Playback session.
 */
public class StandaloneEventReporter extends PlaybackEventReporterBase {
    /**
     * May be null; it is copied unchanged into every builder as the user watch session id.
     */
    private final String mUserWatchSessionId;
    /**
     * A random UUID created once per reporter instance. It fills the primitive, streaming and
     * download session ids of every builder, so all events from one reporter share the same value.
     */
    private final String mPrimitiveSessionId;
    /**
     * Keyed by tag name, so appending a tag under an existing name replaces the earlier value. The
     * concurrent map lets tags be added while another thread copies it in createMetricsBuilder.
     */
    private final Map<String, QosReportingTag<?>> mCustomTags = Maps.newConcurrentMap();

    public StandaloneEventReporter(@Nonnull final QosCommonMetricsContext commonMetricsContext,
                                   @Nullable final String userWatchSessionId,
                                   @Nonnull final QoSMetricEventSender qoSMetricEventSender) {
        super(commonMetricsContext, qoSMetricEventSender);

        mUserWatchSessionId = userWatchSessionId;
        mPrimitiveSessionId = UUID.randomUUID().toString();
    }

    @Override
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    @Override
    public String getPrimitiveSessionId() {
        return mPrimitiveSessionId;
    }

    @Override
    public String getUrlSetId() {
        // This reporter has no URL set id and always returns null.
        return null;
    }

    @Override
    public void reportFeatureAvailability(final String feature, final boolean isEnabled) {
        // Uses the mapped availability attribute when the feature has one, otherwise the feature
        // name itself. A null feature with no mapping throws, because firstNonNull needs one
        // non-null argument. The stored tag value is the text "true" or "false".
        final String attributeName = MoreObjects.firstNonNull(QOSMetaData.PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP.get(feature), feature);
        appendReportingTag(attributeName, Boolean.valueOf(isEnabled).toString());
    }



    @Override
    public void reportMetric(String metricName, String eventSubType, TimeSpan duration, String note, String languageTag) {
        Preconditions.checkNotNull(metricName, "metricName");
        // A null duration leaves the event duration null rather than zero; for example, a 1.5
        // second span becomes 1500.
        final Long eventDurationLong = duration != null ? duration.getTotalMilliseconds() : null;
        final MetricsBuilder metricsBuilder = createMetricsBuilder();
        metricsBuilder.eventSubtype(eventSubType).eventDuration(eventDurationLong).language(languageTag).note(note);
        mQoSMetricEventSender.send(metricName, mCommonMetricsContext.getApplicationSessionId(), metricsBuilder);
    }

    @Override
    public void reportMetric(@Nonnull String eventType, @Nullable String eventSubType, @Nonnull String deliveryType,
                             @Nonnull String asin, @Nullable String urlSetId, @Nullable String url,
                             @Nullable String note, @Nullable String errorMessage) {
        Preconditions.checkNotNull(eventType, "eventType");
        Preconditions.checkNotNull(deliveryType, "deliveryType");
        Preconditions.checkNotNull(asin, "asin");
        final MetricsBuilder metricsBuilder = createMetricsBuilder();
        metricsBuilder.asin(asin).deliveryType(deliveryType).urlSetId(urlSetId).url(url)
                      .eventSubtype(eventSubType).note(note).errorMessage(errorMessage);
        mQoSMetricEventSender.send(eventType, mCommonMetricsContext.getApplicationSessionId(), metricsBuilder);
    }

    /**
     * Sends a pre-created metric.
     */
    public void reportMetric(final String metricName, final MetricsBuilder metricsBuilder) {
        Preconditions.checkNotNull(metricName, "metricName");
        mQoSMetricEventSender.send(metricName, mCommonMetricsContext.getApplicationSessionId(), metricsBuilder);
    }

    public void reportError(final MetricsBuilder metricsBuilder) {
        // Sends under the PlaybackError event name, with whatever fields the caller already set on
        // the builder.
        reportMetric(QoSMetric.PlaybackError.getEventName().name(), metricsBuilder);
    }

    @Override
    public void reportError(final String eventSubtype, final String errorMessage, final String errorValue) {
        MetricsBuilder metricsBuilder = createMetricsBuilder();
        // Severity is fixed at 3 here, and errorValue travels in the note field. A null message or
        // subtype throws before anything is sent.
        metricsBuilder.errorMessage(Preconditions.checkNotNull(errorMessage))
                .eventSubtype(Preconditions.checkNotNull(eventSubtype)).errorSeverity(3).note(errorValue);
        mQoSMetricEventSender.send(QoSMetric.PlaybackError.getEventName().name(),
                mCommonMetricsContext.getApplicationSessionId(), metricsBuilder);
    }

    @Override
    public void reportError(@Nonnull String eventSubtype, @Nonnull String errorMessage, @Nullable String errorValue, @Nonnull String asin, boolean isCritical) {
        MetricsBuilder metricsBuilder = createMetricsBuilder();
        // Critical errors get severity 2 and all others get 3.
        metricsBuilder.errorMessage(Preconditions.checkNotNull(errorMessage))
                .eventSubtype(Preconditions.checkNotNull(eventSubtype)).errorSeverity(isCritical ? 2 : 3).asin(asin).note(errorValue);
        mQoSMetricEventSender.send(QoSMetric.PlaybackError.getEventName().name(), mCommonMetricsContext.getApplicationSessionId(), metricsBuilder);
    }

    @Override
    public void appendReportingTag(String tagName, String tagValue, String serverReportableMetaData) {
        innerAppendReportingTag(tagName, tagValue, Preconditions.checkNotNull(serverReportableMetaData));
    }

    @Override
    public void appendReportingTag(String tagName, String tagValue) {
        // Tags added without server metadata store null for it.
        innerAppendReportingTag(tagName, tagValue, null);
    }

    private void innerAppendReportingTag(String tagName, String tagValue, String serverReportableMetaData) {
        // Both checks run while the put arguments are evaluated, so a null name or value throws
        // before the map changes.
        mCustomTags.put(tagName, QosReportingTag.newStringTag(Preconditions.checkNotNull(tagName), Preconditions.checkNotNull(tagValue),
                serverReportableMetaData));
    }

    @Override
    public MetricsBuilder createMetricsBuilder() {
        MetricsBuilder metricsBuilder = new MetricsBuilder();

        mCommonMetricsContext.buildCommonMetrics(metricsBuilder);

        // ImmutableMap.copyOf takes a snapshot of the tags, so later appends do not change a
        // builder that was already handed out.
        metricsBuilder.primitiveSessionId(mPrimitiveSessionId).customTags(ImmutableMap.copyOf(mCustomTags))
                .streamingSessionId(mPrimitiveSessionId).downloadSessionId(mPrimitiveSessionId)
                .userWatchSessionId(mUserWatchSessionId);

        return metricsBuilder;
    }
}
