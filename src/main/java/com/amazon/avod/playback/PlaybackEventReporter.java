package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.metrics.MetricsBuilder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports playback related events.
 */
public interface PlaybackEventReporter {

    /**
     * @return the ID of the current user watch session.
     */
    @Nonnull
    String getUserWatchSessionId();

    /**
     * @return the ID of the current primitive session to associate with metrics and error.
     */
    @Nonnull
    String getPrimitiveSessionId();

    /**
     * @return the id of the current and latest corresponding url set
     */
    @Nullable
    String getUrlSetId();

    /**
     * Creates a {@link MetricsBuilder} to be reported.
     *
     * @return MetricsBuilder object.
     */
    MetricsBuilder createMetricsBuilder();

    /**
     * Appends a tag to all reported metrics and errors.
     *
     * @param name the name of the tag.
     */
    void appendReportingTag(@Nonnull String name, @Nonnull String propagate, @Nonnull String action);

    /**
     * Appends a tag to all reported metrics and errors.
     *
     * @param name the name of the tag.
     */
    void appendReportingTag(@Nonnull String name, @Nonnull String propagate);

    /**
     * Records an occurrence of an error in the playback session for telemetry.
     *
     * @param playerType player type.
     * @param errorCode error code.
     * @param sourceLocation representing symbolic name of error's source.
     */
    void reportError(@Nonnull String playerType, @Nonnull String errorCode, @Nullable String sourceLocation);
    
    /**
     * Records an occurrence of an error in the playback session for telemetry.
     *
     * @param playerType player type.
     * @param errorCode error code.
     * @param sourceLocation representing symbolic name of error's source.
     * @param extraData extra information about the error
     * @param isTerminal if this is a terminal error.
     */
    void reportError(@Nonnull String playerType, @Nonnull String errorCode, @Nullable String sourceLocation, @Nonnull String extraData, boolean isTerminal);

    /**
     * Records an occurrence of a feature availability state in the playback session for telemetry.
     *
     * @param feature feature name.
     * @param isFeatureAvailable is the feature is enabled/disabled.
     * @see #appendReportingTag(String, String)
     */
    void reportFeatureAvailability(@Nonnull String feature, boolean isFeatureAvailable);

    /**
     * Records an metric in the playback session for telemetry.
     *
     * @param dataPointName data point name.
     * @param metricType data metric type.
     * @param eventDuration duration.
     * @param operation operation name.
     * @param status operation status.
     */
    void reportMetric(@Nonnull String dataPointName, @Nullable String metricType, @Nullable TimeSpan eventDuration, @Nullable String operation, @Nullable String status);
    
    /**
     * Records an metric in the playback session for telemetry.
     *
     * @param clazz class name.
     * @param metric metric name.
     * @param name event name.
     * @param operation operation name.
     * @param status operation status.
     * @param dimension1 dimension 1 for the metric.
     * @param dimension2 dimension 2 for the metric.
     * @param dimension3 dimension 3 for the metric.
     */
    void reportMetric(@Nonnull String clazz, @Nullable String metric, @Nonnull String name, @Nonnull String operation, @Nullable String status, @Nullable String dimension1, @Nullable String dimension2, @Nullable String dimension3);
    
    /**
     * Sends the specified {@code MetricsBuilder} upstream.
     */
    void reportMetric(@Nonnull final MetricsBuilder metricsEvent);
}
