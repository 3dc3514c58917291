package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.metrics.MetricsBuilder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A default implementation of PlaybackEventReporter that does nothing.
 */
public class NoopPlaybackEventReporter extends PlaybackEventReporterBase {

    /**
     * Shared instance built with a null context and sender, so the inherited
     * reportMetric(MetricsBuilder) only logs and sends nothing.
     */
    public static final NoopPlaybackEventReporter INSTANCE = new NoopPlaybackEventReporter();

    @Nonnull
    @Override
    public String getUserWatchSessionId() {
        // Fixed placeholders keep the @Nonnull contract without a real session.
        return "NoopUserWatchSessionId";
    }

    @Nonnull
    @Override
    public String getPrimitiveSessionId() {
        return "NoopPrimitiveSessionId";
    }

    @Override
    public MetricsBuilder createMetricsBuilder() {
        // A new builder is returned on each call; passing it back to reportMetric drops it,
        // because this reporter has no context.
        return new MetricsBuilder();
    }

    @Override
    public void appendReportingTag(final String tagKey, final String tagValue) {
        // This method intentionally left empty.
    }

    @Override
    public void appendReportingTag(final String tagKey, final String tagValue, final String tagSubKey) {
        // This method intentionally left empty.
    }

    @Override
    public String getUrlSetId() {
        // Allowed by the interface, which marks the URL set id @Nullable.
        return null;
    }

    @Override
    public void reportError(final String playerType, final String errorCode, final String sourceLocation) {
        // This method intentionally left empty.
    }

    @Override
    public void reportError(@Nonnull String playerType, @Nonnull String errorCode, @Nullable String sourceLocation, @Nonnull String extraData, boolean terminal) {
        // This method intentionally left empty.
    }

    @Override
    public void reportFeatureAvailability(final String feature, final boolean available) {
        // This method intentionally left empty.
    }

    @Override
    public void reportMetric(final String dataPointName, final String metricType, final TimeSpan timeData, final String operation, final String status) {
        // This method intentionally left empty.
    }

    @Override
    public void reportMetric(
            @Nonnull final String clazz, @Nullable final String metric, @Nonnull final String name,
            @Nonnull final String value, @Nullable final String unit,
            @Nullable String dimension1, @Nullable String dimension2, @Nullable String dimension3) {
        // This method intentionally left empty.
    }
}
