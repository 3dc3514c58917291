/*
 * Reports content download events (CDN switches, slow fragments, download errors, content store
 * type, low memory) as QoS metrics through the base reporter, and keeps download state in the
 * shared reporter context. Audio track and adaptation-set switches take two steps: the context
 * must already show a switch in progress before a handle method runs, and the handle method then
 * finishes the switch on the context. Bitrate, CDN details, error count and download percentage
 * are written to the context rather than sent as metrics here.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.internal.AudioAdaptationSetSwitchContext;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ContentManagementEventReporter extends EventReporterBase {

    private static final String SLOW_FRAGMENT_DOWNLOAD_FORMAT = "Fragment download took %d ms";
    private static final String SLOW_FRAGMENT_DOWNLOAD_SUBTYPE = "SlowFragmentDownload";
    private final String mServerConfigVersion;

    public ContentManagementEventReporter(@Nonnull final QoSConfig qosConfig, @Nonnull final QoSMetricEventSender libNotesReporterProxy) {
        super(libNotesReporterProxy);
        mServerConfigVersion = qosConfig.getReportingConfigVersion();
    }

    public boolean isAudioTrackSwitching() {
        return getReporterContext().isAudioTrackSwitching();
    }

    public boolean isAudioAdaptationSetSwitching() {
        return getReporterContext().isAudioAdaptationSetSwitching();
    }

    public void handleAudioTrackSwitch() {
        // checkArgument throws IllegalArgumentException when no track switch is in progress, so
        // this must only follow whatever started the switch on the context.
        Preconditions.checkArgument(isAudioTrackSwitching());

        getReporterContext().finishAudioTrackSwitch();
    }

    public void handleAudioAdaptationSetSwitch(final String newAdaptationSetName, final int newBitrate) {
        Preconditions.checkArgument(isAudioAdaptationSetSwitching());

        // The pre-switch cause, bitrate, set name and selection params are read here, before the
        // switch is finished on the context, so the log can pair them with the new values.
        final AudioAdaptationSetSwitchContext switchContext =
                getReporterContext().getAudioAdaptationSetSwitchContext();
        final String cause = switchContext.getCause();
        final int oldBitrate = switchContext.getBitrate();
        final String oldAdaptationSetName = switchContext.getAdaptationSetName();
        final String streamSelectionParams = switchContext.getStreamSelectionParams();

        // Old and new values are logged side by side, e.g. bitrate 128 to 256, with the stored
        // stream selection params as the note.
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_AUDIO_BITRATE_CHANGED)
            .addMetric(PlaybackQAMetric.CAUSE, cause)
            .addMetric(PlaybackQAMetric.OLD_QUALITY, oldBitrate)
            .addMetric(PlaybackQAMetric.NEW_QUALITY, newBitrate)
            .addMetric(PlaybackQAMetric.OLD_ADAPTATION_SET, oldAdaptationSetName)
            .addMetric(PlaybackQAMetric.NEW_ADAPTATION_SET, newAdaptationSetName)
            .addMetric(PlaybackQAMetric.NOTE, streamSelectionParams)
            .send();

        getReporterContext().finishAudioAdaptationSetSwitching();
    }

    public void reportCdnSwitch(final String cdnName,
                                final String cdnStreamingSessionId,
                                final String subdomain,
                                final String cdnType,
                                final String streamingSessionId) {
        // Only the CDN type travels with the timestamped metric; the name, session ids and
        // subdomain are stored in the context instead.
        super.reportMetric(QOSEventName.CDNSwitch.name(), null, TimeSpan.now(), cdnType, null);
        getReporterContext().setCdnInfo(cdnName, cdnStreamingSessionId, subdomain, streamingSessionId);
    }

    /*
     *  Used to track current bitrate
     */
    public void reportCurrentBitrateKbps(final long currentBitrateInKilobits) {
        getReporterContext().updateCurrentBitrateKbps(currentBitrateInKilobits);
    }

    public void reportSlowFragmentDownload(final String url, final long durationMs) {
        final MetricsBuilder metricsBuilder = getMetricsBuilder();
        // Locale.US keeps the number formatting independent of the device locale, e.g. 2500 gives
        // "Fragment download took 2500 ms"; severity is fixed at 4.
        metricsBuilder.errorMessage(String.format(Locale.US, SLOW_FRAGMENT_DOWNLOAD_FORMAT, durationMs))
                .errorSeverity(4)
                .eventDuration(durationMs)
                .eventSubtype(SLOW_FRAGMENT_DOWNLOAD_SUBTYPE)
                .url(url);
        super.reportMetric(QoSMetric.DownloadException, metricsBuilder);
    }

    /*
     * Called when an error is encountered while downloading content.
     */
    public void onError(final String errorApi,
                        final String errorMessage,
                        final int severity,
                        final String durationInMilliseconds,
                        @Nullable final String url) {
        // Only severities of 2 or lower raise the context error count; e.g. severity 3 is still
        // reported but not counted.
        if (severity <= 2) {
            getReporterContext().incrementErrorCount();
        }

        MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.errorMessage(errorMessage)
                .errorSeverity(severity)
                .eventSubtype(errorApi)
                .note(durationInMilliseconds)
                .url(url);

        // The boolean passed to the base reporter is true only when a url was given.
        super.reportMetric(QoSMetric.DownloadException, metricsBuilder, url != null);
    }

    /*
     * Used to record the storage technology each stream is being served from.
     */
    public void reportContentStoreEvent(@Nonnull final String contentStoreType) {
        // A null store type fails fast with a NullPointerException naming contentStoreType.
        Preconditions.checkNotNull(contentStoreType, "contentStoreType");

        MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.eventSubtype("ContentStoreType").note(contentStoreType);
        super.reportMetric(QoSMetric.Information, metricsBuilder);
    }

    @Override
    public void reportLowMemory() {
        // Goes through the error path with severity 4, so it never raises the error count and
        // sends no message, duration or url.
        onError("LowMemory", null, 4, null, null);
    }

    public void setDownloadPercentage(final float percentage) {
        // The negated range test also rejects NaN, since every comparison with NaN is false; e.g.
        // -1 or 100.5 logs a warning and leaves the stored percentage unchanged.
        if (!(percentage >= 0.0f && percentage <= 100.0f)) {
            PlayerDLog.warnf("Qos got an unexpected error percentage %s, ignoring", percentage);
            return;
        }

        getReporterContext().setDownloadPercentage(percentage);
    }

    boolean isDownloadComplete() {
        // Exact float equality: only a stored value of exactly 100.0 counts as complete, so 99.99
        // does not.
        return getReporterContext().getDownloadPercentage() == 100.0f;
    }
}
