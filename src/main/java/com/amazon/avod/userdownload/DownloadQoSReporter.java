package com.amazon.avod.userdownload;

import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports QoS metrics related to downloading.
 */
public class DownloadQoSReporter {
    /**
     * Event type (i.e. "occurrence name") of an event that does not correspond to something that happened on the device.
     */
    private static final String INFO_EVENT_TYPE = QOSEventName.Information.name();

    /**
     * Subtypes in this set must come with a non-null error message and a positive severity, or
     * reportMetric throws before anything is reported.
     */
    public static final ImmutableSet<String> ERROR_SUBTYPES = ImmutableSet.of(
            "Errored", 
            "Broken");

    private final PlaybackEventReporter mEventReporter;
    private final String mEventType;

    /**
     * Create a new reporter which writes metrics with occurrence name corresponding to eventType, and reporting using eventReporter.
     * @param eventReporter the PlaybackEventReporter used as the logging mechanism
     * @param eventType the occurrence name (event type) to use for all metrics from the reporter
     */
    public DownloadQoSReporter(@Nonnull final PlaybackEventReporter eventReporter, 
            @Nonnull final DownloadQoSEventType eventType) {
        mEventReporter = Preconditions.checkNotNull(eventReporter, "eventReporter");
        mEventType = Preconditions.checkNotNull(eventType.mQOSEventName.name(), "eventType");
    }

    /**
     * Report a metric with the given subtype, title, occurrence name, and various other metadata.
     * @param eventSubtype the occurrence type for the metric
     * @param titleId the title id for the metric
     * @param urlSetId the url set id for the metric, or null if not applicable
     * @param url the url for the metric, or null if not applicable
     * @param networkId the networkId associated with the metric, or null if not applicable.
     * @param note extra information for the metric, or null if not applicable
     * @param errorMessage error message for the metric, or null if not applicable
     * @param errorSeverity positive value indicating severity for the metric, or 0 if not applicable
     */
    public void reportMetric(@Nonnull final String eventSubtype,
            @Nonnull final String titleId,
            final @Nullable String urlSetId,
            final @Nullable String url,
            final @Nullable String networkId,
            final @Nullable String note,
            final @Nullable String errorMessage,
            final int errorSeverity) {
        Preconditions.checkNotNull(eventSubtype, "eventSubtype");
        Preconditions.checkNotNull(titleId, "titleId");
        // Only error subtypes are checked further; any other subtype may pass a null errorMessage
        // and a severity of 0.
        if (ERROR_SUBTYPES.contains(eventSubtype)) {
            Preconditions.checkArgument(errorMessage != null, "errorMessage required for subtype %s", eventSubtype);
            // Zero or negative fails, so the documented "0 if not applicable" is rejected for
            // error subtypes. Locale.US keeps the message text the same whatever the device
            // locale.
            Preconditions2.checkPositive(errorSeverity, 
                    String.format(Locale.US, "errorSeverity required for subtype %s", eventSubtype));
        }
        // The builder is filled only after every check passes, so invalid input never reaches the
        // event reporter.
        final MetricsBuilder metricsBuilder = mEventReporter.createMetricsBuilder()
                .titleId(titleId)
                .eventType(mEventType)
                .eventSubtype(eventSubtype)
                .deliveryType(networkId)
                .urlSetId(urlSetId)
                .url(url)
                .note(note)
                .errorMessage(errorMessage)
                .errorSeverity(errorSeverity);
        mEventReporter.reportMetric(metricsBuilder);
    }

    /**
     * Report an informational metric with the given subtype and note.
     * @param eventSubtype the occurrence type for the metric, or null
     * @param note extra information for the metric, or null
     */
    public void reportInformationalMetric(
            final @Nullable String eventSubtype, 
            final @Nullable String note) {
        // No validation happens here: the event type is always Information, whatever type the
        // reporter was built with, and no title id is set.
        final MetricsBuilder metric = mEventReporter.createMetricsBuilder()
                .eventType(INFO_EVENT_TYPE)
                .eventSubtype(eventSubtype)
                .note(note);
        mEventReporter.reportMetric(metric);
    }

    /**
     * Constants describing the QoS event type to be reported for downloaded events in the download path.
     */
    public enum DownloadQoSEventType {
        /**
         * The trailing semicolon ends the constant list, so more constants go before it.
         */
        PLAYER_SDK_DOWNLOAD_EVENT(QOSEventName.PlayerSdkDownloadEvent), ;

        private QOSEventName mQOSEventName;

        /**
         * Associate this DownloadQoSEventType with an underlying QOSEventName.
         * @param qosEventName the underlying QOSEventName
         */
        private DownloadQoSEventType(final QOSEventName qosEventName) {
            mQOSEventName = qosEventName;
        }
    }
}
