package com.amazon.avod.qos.reporter.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.LowMemoryReporter;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metadata.QOSMetaData;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the base class for all Smooth Streaming Event Reporters. It contains the
 * logic common to all Reporter implementations.
 * All event reporter classes should inherit from this one.
 */
public abstract class EventReporterBase implements LowMemoryReporter {

    private final QoSMetricEventSender mSender;
    /**
     * Null until initialize is called; every method that reads the context throws
     * NullPointerException before then.
     */
    private ReporterContext mReporterContext;

    /**
     * Constructor that is inherited by all sub-classes.
     * Sub classes must call initialize to supply the reporter context.
     *
     * @param sender The sender used to deliver the metrics.
     */
    public EventReporterBase(@Nonnull final QoSMetricEventSender sender) {
        mSender = Preconditions.checkNotNull(sender, "sender");
    }

    @Override
    public void reportLowMemory() {
        // Severity 4 stays above the fatal threshold in processErrorEvent, so low memory never
        // increments the error count.
        processErrorEvent(TimeSpan.now(),
                          4,
                          "LowMemory",
                          null,
                          null,
                          null);
    }

    /**
     * Initializes the reporter context with the supplied reporter context.
     *
     * @param reporterContext the reporter context with which to initialize the context Cannot be null.
     */
    public void initialize(final ReporterContext reporterContext) {
        // May be called again; later calls replace the context for all subsequent reports.
        mReporterContext = Preconditions.checkNotNull(reporterContext);
    }

    /**
     * Called when the player plugin initializes the reporter to indicate whether a
     * particular codec, drm, or other plugin is available and supported on this device.
     * @param pluginName the canonical name of the plugin.
     * @param isAvailable whether the plugin is supported.
     */
    public void setPluginAvailability(final String pluginName, final boolean isAvailable) {
        // Plugin names without a mapped attribute are used as the tag name as they are.
        final String tagName = MoreObjects.firstNonNull(QOSMetaData.PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP.get(pluginName),
                pluginName);
        appendReportingTag(QosReportingTag.<Boolean>newBooleanTag(tagName, isAvailable, null));
    }

    /**
     * Appends the specified reporting tag to the previously appended tags.
     *
     * @param reportingTag the reportingTag tag to append.
     */
    public void appendReportingTag(final QosReportingTag<?> reportingTag) {
        mReporterContext.setReportingTag(reportingTag);
    }

    /**
     * Sets the video duration.
     *
     * @param duration the {@link TimeSpan} of the video.
     */
    public void setDuration(final TimeSpan duration) {
        mReporterContext.setVideoDuration(duration);
    }

    /**
     * Sets the delivery type of the video.
     *
     * @param value the {@link DeliveryType} which is valid at this moment in the playback.
     */
    public void setDeliveryType(final DeliveryType value) {
        mReporterContext.setDeliveryType(value);
    }

    /**
     * Sets the audio language code.
     *
     * @param language the audio language code which is valid at this moment in the playback
     */
    public void setAudioLanguage(String language) {
        mReporterContext.setAudioLanguage(language);
    }

    /**
     * Sets video content metadata.
     *
     * @param deliveryType  the {@link DeliveryType} which is valid at this moment in the playback.
     * @param duration the {@link TimeSpan} of the video.
     */
    public void setContentMetadata(final DeliveryType deliveryType, final TimeSpan duration) {
        setDeliveryType(deliveryType);
        setDuration(duration);
    }

    /**
     * Sets main CDN connection data.
     *
     * @param cdnName CDN name.
     * @param response URL response header
     * @param cdnUrl requested URL (without query parameters)
     * @param cdnId CDN id
     */
    public void setInitialCdnConnection(final String cdnName, final String response, final String cdnUrl, final String cdnId) {
        mReporterContext.setCdnInfo(cdnName, response, cdnUrl, cdnId);
    }

    /** @return The primitive session ID to aid in correlating events. */
    public String getPrimitiveSessionId() {
        return mReporterContext.getPrimitiveSessionId();
    }

    /**
     * Reports a metric event.
     *
     * @param eventType the {@link String} indicating the type of event.
     * @param eventName the {@link String} indicating the name of the event.
     * @param duration A complimentary metric for the event.
     * @param note Extra notes on the event.
     * @param language the language associated with the event.
     */
    public void reportMetric(final String eventType,
                             final String eventName,
                             final TimeSpan duration,
                             final String note,
                             final String language) {

        final MetricsBuilder builder = getMetricsBuilder();
        // A null duration is sent as a null event duration, not as zero.
        builder.eventDuration((null != duration) ? duration.getTotalMilliseconds() : null);
        builder.eventSubtype(eventName);
        builder.note(note);
        builder.language(language);

        // No URL override, so the URL comes from the reporter context.
        sendMetric(eventType, builder, false);
    }

    /**
     * Reports a metric for the given content, with an optional URL set id, URL and note.
     */
    public void reportMetric(@Nonnull final String eventType,
                              @Nullable final String eventName,
                              @Nonnull final String deliveryType,
                              @Nonnull final String asin,
                              @Nullable final String urlSetId,
                              @Nullable final String url,
                              @Nullable final String note) {

        // These arguments are checked before a builder is created, so a null one throws without
        // sending anything.
        Preconditions.checkNotNull(eventType, "eventType");
        Preconditions.checkNotNull(deliveryType, "deliveryType");
        Preconditions.checkNotNull(asin, "asin");

        final MetricsBuilder builder = getMetricsBuilder();
        builder.asin(asin)
                .deliveryType(deliveryType)
                .urlSetId(urlSetId)
                .url(url)
                .eventSubtype(eventName)
                .note(note);
        sendMetric(eventType, builder, false);
    }

    /**
     * Sends an error event that may be further classified with a note.
     *
     * @param errorName The error message name.
     * @param errorMessage The actual error message.
     * @param note Classification note.
     */
    public void reportError(String errorName,
                            String errorMessage,
                            String note) {
       // Severity 3 is reported but is not counted as fatal.
       processErrorEvent(TimeSpan.now(), 3, errorName, errorMessage, note, null);
    }

    /**
     * Sends a player error event that may be further classified with a
     * severity and a note.
     *
     * @param errorName The error message name.
     * @param errorMessage The actual error message.
     * @param note Classification note.
     * @param errorSeverity The severity of the error, from 2 to 4.
     */
    public void reportError(String errorName,
                            String errorMessage,
                            String note,
                            int errorSeverity) {
       // Accepts only 2 to 4 inclusive and otherwise throws IllegalArgumentException. Passing 2
       // counts the error as fatal.
       Preconditions.checkArgument(errorSeverity >= 2 &&
             errorSeverity <= 4);
       processErrorEvent(TimeSpan.now(), errorSeverity, errorName, errorMessage, note, null);
    }

    /**
     * Sends a player error event that may be further classified with a
     * severity and a note.
     *
     * @see MetricsBuilder
     *
     * @param eventSubtype The event subtype name.
     * @param errorMessage The actual error message.
     * @param note Classification note.
     * @param asin The ASIN of the content.
     * @param isRetryable whether the player will retry.
     */
    public void reportError(@Nonnull final String eventSubtype,
                            @Nonnull final String errorMessage,
                            @Nullable final String note,
                            @Nonnull final String asin,
                            final boolean isRetryable) {
        // Retryable gives severity 3 and non-retryable gives 2; see processErrorEvent for how
        // severity 2 is treated.
        final int errorSeverity =
                isRetryable ? 3 : 2;
        processErrorEvent(TimeSpan.now(), errorSeverity, eventSubtype, errorMessage, note, asin);
    }

    /** @return the current reporter context. */
    protected ReporterContext getReporterContext() {
        return mReporterContext;
    }

    /** Returns a new {@link MetricsBuilder}; subclasses may override. */
    protected MetricsBuilder getMetricsBuilder() {
        // A fresh builder for each metric keeps fields from one event out of the next.
        return new MetricsBuilder();
    }

    /**
     * Reports metrics to the QOS platform
     *
     * @param metric The metric type to report.
     * @param metricsBuilder The builder containing the metric data.
     */
    protected void reportMetric(@Nonnull final QoSMetric metric, @Nonnull final MetricsBuilder metricsBuilder) {
        reportMetric(metric, metricsBuilder, false);
    }

    /**
     * Reports metrics to the QOS platform
     *
     * @param metric The metric type to report.
     * @param metricsBuilder The builder containing the metric data.
     * @param overrideUrl Whether to override URL with data from the metricsBuilder (no override if false).
     */
    protected void reportMetric(@Nonnull final QoSMetric metric,
                                @Nonnull final MetricsBuilder metricsBuilder,
                                final boolean overrideUrl) {
        sendMetric(metric.getEventName().name(), metricsBuilder, overrideUrl);
    }

    /**
     * Processes an error event and reports it as a PlaybackError metric.
     *
     * @param errorSeverity The notification severity.
     * @param errorName The error message name.
     * @param errorMessage The actual error message.
     * @param note Classification note.
     */
    protected void processErrorEvent(final TimeSpan now,
                                     final int errorSeverity,
                                     final String errorName,
                                     final String errorMessage,
                                     final String note,
                                     @Nullable final String asin) {
        processErrorEvent(now, errorSeverity, errorName, errorMessage, note, asin, null);
    }

    /**
     * Processes an error event and reports it as a PlaybackError metric.
     *
     * @param errorSeverity The notification severity.
     * @param errorName The error message name.
     * @param errorMessage The actual error message.
     * @param note Classification note.
     */
    protected void processErrorEvent(final TimeSpan now,
                                     final int errorSeverity,
                                     final String errorName,
                                     final String errorMessage,
                                     final String note,
                                     @Nullable final String asin,
                                     @Nullable final String contentUrl) {

        // Severity 2 or lower increments the context error count and emits a fatal-error event
        // before the QoS metric is sent.
        if (errorSeverity <= 2) {
            mReporterContext.incrementErrorCount();
            PlaybackPmetMetricReporter.getInstance()
                    .reportPlaybackFatalErrorEvent(
                            getContentType(),
                            getCdn(),
                            getOrigin(),
                            getTitleId());
        }

        final MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.errorMessage(errorMessage)
                .asin(asin)
                .eventSubtype(errorName)
                .errorSeverity(errorSeverity)
                .millisecondsStreamed(mReporterContext.getPlayedDuration(now))
                .note(note)
                .url(contentUrl);
        // The URL is overridden only when a content URL was supplied; otherwise the context URL is
        // kept.
        reportMetric(QoSMetric.PlaybackError, metricsBuilder, null != contentUrl);
    }

    @Nonnull
    protected ContentTypePivot getContentType() {
        // Live is checked first, so live content with a recap request still reports LIVE.
        if (ContentType.isLive(mReporterContext.getContentType())) {
            return ContentTypePivot.LIVE;
        } else if (mReporterContext.isRapidRecapRequested()) {
            return ContentTypePivot.RECAP;
        } else { // behave like VOD for an unspecified content type
            return ContentTypePivot.VOD;
        }
    }

    @Nullable
    protected String getCdn() {
        return mReporterContext.getCdnName();
    }

    @Nullable
    protected String getOrigin() {
        return mReporterContext.getOrigin();
    }

    @Nullable
    protected String getTitleId() {
        return mReporterContext.getTitleId();
    }

    /**
     * Sends metric based upon content url override property.
     * @param eventType QoSMetric event type.
     * @param metricsBuilder  QoSMetric.
     * @param overrideContentUrl to override content url.
     */
    private void sendMetric(final String eventType,
                            final MetricsBuilder metricsBuilder,
                            final boolean overrideContentUrl) {

        // Common context fields are added at send time, so context values set after the caller
        // filled the builder still go out.
        mReporterContext.buildCommonMetrics(metricsBuilder, overrideContentUrl);
        PlayerDLog.logf(PlayerDLog.sanitize_avod_message(
                String.format(Locale.US, "Sending QoS metric: type: %s subtype: %s, note: %s, error_message: %s",
                eventType,
                metricsBuilder.eventSubtype,
                metricsBuilder.note,
                metricsBuilder.errorMessage)));
        // The token key may be null when the session had no account id.
        mSender.send(eventType,
                     mReporterContext.getApplicationSessionId(),
                     metricsBuilder,
                     mReporterContext.getAuthenticationTokenKey());
    }

    public String getUrlSetId() {
        return mReporterContext.getUrlSetId();
    }
}
