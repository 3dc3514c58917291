/*
 * Implements the playback event reporter base API by forwarding each call either to a QoS
 * PlaybackEventReporter or to a playback PlaybackEventReporter. Session identifiers come from two
 * sources: the URL set and primitive session IDs come from the QoS reporter, and the user watch
 * session ID comes from the client context. String metrics, errors, tags and feature availability
 * go to the QoS reporter. MetricsBuilder metrics are first stamped with both session IDs and then
 * passed to the playback reporter, which also creates the builders.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventReporterBase;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Forwards playback events to the QoS {@link PlaybackEventReporter} and the playback event reporter.
 */

public class DefaultPlaybackEventReporter extends PlaybackEventReporterBase {

    private final QosClientContext mClientContext;
    private final com.amazon.avod.qos.reporter.PlaybackEventReporter mQosReporter;
    private final com.amazon.avod.playback.PlaybackEventReporter mPlaybackEventReporter;

    /**
     * All three collaborators are checked for null up front, so a bad wiring fails at construction
     * rather than on the first report.
     */
    public DefaultPlaybackEventReporter(@Nonnull final QosClientContext clientContext,
                                        @Nonnull final com.amazon.avod.qos.reporter.PlaybackEventReporter qosReporter,
                                        @Nonnull final com.amazon.avod.playback.PlaybackEventReporter playbackEventReporter) {

        mClientContext = Preconditions.checkNotNull(clientContext, "clientContext");
        mQosReporter = Preconditions.checkNotNull(qosReporter, "qosReporter");
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
    }

    @Override
    public String getUrlSetId() {
        // Read from the QoS reporter on every call rather than cached, so it follows that
        // reporter's current value.
        return mQosReporter.getUrlSetId();
    }

    @Override
    public String getUserWatchSessionId() {
        // The user watch session ID lives in the client context, not in either reporter.
        return mClientContext.getUserWatchSessionId();
    }

    @Override
    public String getPrimitiveSessionId() {
        return mQosReporter.getPrimitiveSessionId();
    }

    @Override
    public void reportFeatureAvailability(@Nonnull final String interface_,
                                          final boolean isAvailable) {
        Preconditions.checkNotNull(interface_);

        // Feature availability is recorded on the QoS reporter as plugin availability for the
        // named interface.
        mQosReporter.setPluginAvailability(interface_, isAvailable);
    }

    @Override
    public void reportMetric(@Nonnull final String metric,
                             @Nullable final String mediaQuality,
                             @Nullable final TimeSpan value,
                             @Nullable final String detail1,
                             @Nullable final String detail2) {
        // A null metric name fails here; the nullable quality, value and detail fields pass
        // through unchanged.
        Preconditions.checkNotNull(metric);
        mQosReporter.reportMetric(metric, mediaQuality, value, detail1, detail2);
    }

    @Override
    public void reportMetric(@Nonnull final String metric,
                             @Nullable final String mediaQuality,
                             @Nonnull final String value,
                             @Nonnull final String unit,
                             @Nullable final String urlSetId,
                             @Nullable final String detail1,
                             @Nullable final String detail2,
                             @Nullable final String detail3) {
        mQosReporter.reportMetric(metric, mediaQuality, value, unit, urlSetId, detail1, detail2);
    }

    @Override
    public void reportError(@Nonnull final String subtype,
                            @Nonnull final String description,
                            @Nullable final String urlSetId) {
        Preconditions.checkNotNull(subtype);
        Preconditions.checkNotNull(description);
        // This overload allows a null urlSetId; the five-argument overload below requires one.
        mQosReporter.reportError(subtype, description, urlSetId);
    }

    @Override
    public void reportError(@Nonnull final String subtype,
                            @Nonnull final String description,
                            @Nullable final String failureCode,
                            @Nonnull final String urlSetId,
                            final boolean keepReporting) {
        Preconditions.checkNotNull(subtype);
        Preconditions.checkNotNull(description);
        Preconditions.checkNotNull(urlSetId);
        // Passes the optional failure code and the keepReporting flag through to the QoS reporter.
        mQosReporter.reportError(subtype, description, failureCode, urlSetId, keepReporting);
    }

    @Override
    public void appendReportingTag(@Nonnull final String tagGroup,
                                   @Nonnull final String tagName,
                                   @Nonnull final String value) {
        Preconditions.checkNotNull(tagGroup);
        Preconditions.checkNotNull(tagName);
        Preconditions.checkNotNull(value);

        // Builds a string tag from the group, name and value before appending it to the QoS
        // reporter.
        mQosReporter.appendReportingTag(QosReportingTag.newStringTag(tagGroup, tagName, value));
    }

    @Override
    public void appendReportingTag(@Nonnull final String tagName,
                                   @Nonnull final String value) {
        Preconditions.checkNotNull(tagName);
        Preconditions.checkNotNull(value);

        mQosReporter.appendReportingTag(QosReportingTag.newStringTag(tagName, value, null));
    }

    @Override
    public void reportMetric(@Nonnull final MetricsBuilder metricsBuilder) {
        // Mutates the caller's builder, setting its streaming session ID to the primitive session
        // ID and its user watch session ID, before handing it to the playback reporter.
        metricsBuilder.streamingSessionId(getPrimitiveSessionId())
                .userWatchSessionId(getUserWatchSessionId());
        mPlaybackEventReporter.reportMetric(metricsBuilder);
    }

    @Override
    public MetricsBuilder createMetricsBuilder() {
        // Builders come from the same playback reporter that later receives them through
        // reportMetric.
        return mPlaybackEventReporter.createMetricsBuilder();
    }
}
