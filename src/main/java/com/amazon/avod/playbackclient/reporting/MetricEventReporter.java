package com.amazon.avod.playbackclient.reporting;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.download.plugin.reporting.SubtitleChangeEvent;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackEventReporterBase;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Any subsystem that wants to report Minerva metric event should use this class.
 */
public class MetricEventReporter extends PlaybackEventReporterBase {

    /**
     * Factory for {@link MetricEventReporter} instances.
     */
    public static class Factory {
        /**
         * Creates a new {@link MetricEventReporter}.
         */
        public MetricEventReporter createMetricEventReporter(@Nonnull final PlaybackEventReporter playbackEventReporter) {
            return new MetricEventReporter(playbackEventReporter);
        }
    }

    /**
     * Combined with the dialog type as "Dialog:" plus the type, so dialog type "Error" is reported
     * as "Dialog:Error".
     */
    private static final String DIALOG_QOS_EVENT_SUBTYPE = "Dialog";
    /**
     * Package-visible event type shared by every plugin event sent through reportPluginEvent.
     */
    static final String PLUGIN_QOS_EVENT_TYPE = "PlaybackPlugin";
    private final PlaybackEventReporter mPlaybackEventReporter;

    /**
     * Package-private, so code outside this package gets instances only through Factory.
     */
    MetricEventReporter(@Nonnull final PlaybackEventReporter playbackEventReporter) {
        // Fails at construction with a NullPointerException instead of on the first report.
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
    }

    /**
     * Reports the metric through the wrapped playback event reporter.
     *
     * @param eventType The type of metric to report
     * @param eventSubtype Metric subtype to report
     * @param timeElapsed If defined then value reported with the metric
     * @param eventDetails Event details to report
     * @param language Associated language code if applicable.
     */
    @Override
    public void reportMetric(final @Nonnull String eventType, final @Nullable String eventSubtype,
            final @Nullable TimeSpan timeElapsed, final @Nullable String eventDetails,
            final @Nullable String language) {
        mPlaybackEventReporter.reportMetric(eventType, eventSubtype, timeElapsed, eventDetails, language);
    }

    /**
     * Reports the metric through the wrapped playback event reporter.
     */
    @Override
    public void reportMetric(final @Nonnull String context, final @Nullable String reason,
            final @Nonnull String eventType, final @Nonnull String message,
            final @Nullable String urlset, final @Nullable String asin, final @Nullable String dtid,
            final @Nullable String details) {
        mPlaybackEventReporter.reportMetric(context, reason, eventType, message, urlset, asin, dtid, details);

    }

    /**
     * Report Dialog Shown Metric. Reported by a base eventSubType "Dialog" and appended with the
     * dialogType.
     *
     * @param dialogType The dialog that is shown.
     * @param elapsedPlaybackTime The current playhead position during which the dialog is shown.
     * @param language The TitleData language.
     * @param asin The current video asin being played.
     */
    public void reportDialogShown(final @Nonnull String dialogType, final @Nonnull String elapsedPlaybackTime, @Nullable final String language,@Nullable final String asin) {
        // The asin decides which overload runs. With an asin, the five-argument reportError
        // receives it as the message and is always non-terminal. Without one, the three-argument
        // form is used.
        if (asin != null) {
            reportError(DIALOG_QOS_EVENT_SUBTYPE + ":" + dialogType,
                    elapsedPlaybackTime,
                    language,
                    asin,
                    false);
        } else {
            reportError(DIALOG_QOS_EVENT_SUBTYPE + ":" + dialogType,
                    elapsedPlaybackTime,
                    language);
        }
    }

    /**
     * Reports a nonfatal error.
     */
    @Override
    public void reportError(final @Nonnull String eventType, final @Nonnull String eventDetails,
            final @Nullable String language) {
        mPlaybackEventReporter.reportError(eventType, eventDetails, language);
    }

    /**
     * Reports an error and possible termination.
     */
    @Override
    public void reportError(final @Nonnull String eventType, final @Nonnull String eventDetails,
            final @Nullable String language, final @Nonnull String message,
            final boolean isTerminal) {
        mPlaybackEventReporter.reportError(eventType, eventDetails, language, message, isTerminal);
    }

    /**
     * Reports the availability of a multimedia feature.
     */
    @Override
    public void reportFeatureAvailability(final @Nonnull String featureName, final boolean isFeatureAvailable) {
        mPlaybackEventReporter.reportFeatureAvailability(featureName, isFeatureAvailable);
    }

    /**
     * Appends the reporting tag of the currently active playback reporting mode.
     *
     * @param tagKey The tag key.
     * @param tagValue The new value for tag.
     */
    @Override
    public void appendReportingTag(@Nonnull final String tagKey, @Nonnull final String tagValue) {
        mPlaybackEventReporter.appendReportingTag(tagKey, tagValue);
    }

    /**
     * Appends the qos reporting tag in the named request.
     *
     * @param name The name of the request that the tag value should be added to. Must be non-null.
     * @param tagKey The tag key. Must be non-null.
     * @param tagValue The new value for tag.
     */
    @Override
    public void appendReportingTag(final @Nonnull String name, final @Nonnull String tagKey,
            @Nonnull final String tagValue) {
        mPlaybackEventReporter.appendReportingTag(name, tagKey, tagValue);
    }

    /**
     * Returns the corresponding user watch session id.
     *
     * @return The corresponding user watch session id.
     */
    @Override
    @Nonnull
    public String getUserWatchSessionId() {
        return mPlaybackEventReporter.getUserWatchSessionId();
    }

    /**
     * Returns the corresponding primitive session id.
     *
     * @return The corresponding primitive session id.
     */
    @Override
    @Nonnull
    public String getPrimitiveSessionId() {
        return mPlaybackEventReporter.getPrimitiveSessionId();
    }

    /**
     * Returns the url set id.
     */
    @Override
    @Nullable
    public String getUrlSetId() {
        return mPlaybackEventReporter.getUrlSetId();
    }

    /**
     * Returns the metrics builder.
     */
    @Override
    public MetricsBuilder createMetricsBuilder() {
        return mPlaybackEventReporter.createMetricsBuilder();
    }

    /**
     * Reports the availability of a plugin.
     *
     * @param pluginName The plugin name that is reporting it's availability.
     * @param isAvailable true if the plugin is available, otherwise false.
     */
    public void reportPluginAvailability(@Nonnull final String pluginName, final boolean isAvailable) {
        // Plugin availability goes through the same feature-availability call, so plugin names and
        // feature names share one namespace.
        mPlaybackEventReporter.reportFeatureAvailability(pluginName, isAvailable);
    }

    /**
     * Reports when a plugin has downloaded a file.
     *
     * @param pluginName The plugin name that is reporting the download.
     * @param downloadTime The time it takes to download.
     * @param language The subtitle language.
     */
    public void reportPluginDownloadSuccessful(@Nonnull final String pluginName,
            @Nonnull final TimeSpan downloadTime, @Nullable final String language) {
        // A null download time fails here with the message "elapsedTime" before anything is
        // reported.
        Preconditions.checkNotNull(downloadTime, "elapsedTime");
        mPlaybackEventReporter.reportMetric(pluginName, "DownloadSuccessful",
                downloadTime, language, null);
    }

    /**
     * Reports when a subtitle state changes.
     *
     * @param pluginName The plugin name that is reporting the change.
     * @param changeEvent Information about the subtitle property that was changed.
     * @param language The subtitle language.
     */
    public void reportSubtitleChange(@Nonnull final String pluginName,
            @Nonnull final SubtitleChangeEvent changeEvent,
            @Nullable final String language) {
        Preconditions.checkNotNull(changeEvent, "changeEvent");
        // The tag is appended only while subtitles are enabled. A disable event leaves the last
        // tag in place. An absent language is tagged as "unknown".
        if (changeEvent.isEnabled()) {
            mPlaybackEventReporter.appendReportingTag("subtitleLanguage", changeEvent.getLanguage().or("unknown"));
        }
        // The metric is sent for both enable and disable events, with the event's own subtype.
        mPlaybackEventReporter.reportMetric(pluginName, changeEvent.getEventSubtype(),
                null, language, null);
    }

    /**
     * Reports to QoS on any plugin related error (download, parse failure, etc.).
     *
     * @param pluginName The plugin name that is reporting an error.
     *
     * @param errorType The kind of error, its subtype is appended to the plugin name.
     *
     * @param elapsedTime The error details reported with the event.
     *
     * @param language If the error is language specific this is the ietf language code
     */
    public void reportPluginError(@Nonnull final String pluginName, @Nonnull final PluginErrorType errorType,
            @Nonnull final String elapsedTime, @Nullable final String language) {
        Preconditions.checkNotNull(pluginName, "eventType");
        Preconditions.checkNotNull(errorType, "errorType");
        // Plugin name and error subtype are joined with no separator, for example "TimedText"
        // followed directly by the subtype.
        final String qosPluginEventType = pluginName + errorType.getEventSubtype();
        mPlaybackEventReporter.reportError(qosPluginEventType, elapsedTime, language);
    }

    /**
     * Reports plugin event.
     */
    public void reportPluginEvent(@Nonnull final String pluginName, @Nonnull final PluginEventType pluginEventType,
            @Nullable final TimeSpan timeElapsed, @Nullable final String details) {
        Preconditions.checkNotNull(pluginName, "pluginName");
        Preconditions.checkNotNull(pluginEventType, "pluginEventType");
        // The event type is always "PlaybackPlugin". The subtype is the plugin name followed
        // directly by the event name, with no separator.
        reportMetric(PLUGIN_QOS_EVENT_TYPE, pluginName + pluginEventType.getEventName(), timeElapsed, details, null);
    }

    /**
     * Defines plugin event types.
     */
    public interface PluginEventType {

        /**
         * Gets name for this event type.
         */
        @Nonnull
        String getEventName();
    }
}
