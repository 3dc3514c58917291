/*
 * Sends the outcome of trickplay loading to a bound QoS MetricEventReporter, and sends scrubbing
 * summaries to QoS, Aloysius and PMET. The constructor reads every reporting switch once from
 * TrickplayEventReporterConfig. The load-outcome methods throw IllegalStateException until
 * bindEventReporter has been called. The scrubbing and interaction methods skip any channel whose
 * reporter is still unbound. For a load, the PluginLoadStatus is mapped to a Result.
 * reportLoadedMetric then sends availability and, on success, the download time. Failures also
 * send a plugin error whose note comes from TrickplayEventDataBuilder.
 */
package com.amazon.avod.playbackclient.trickplay.internal;

import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayLoadingResponse;
import com.amazon.avod.pmet.LiveTrickplayMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qahooks.TrickplayLogger;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Throwables2;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Performs the reporting of events associated with trickplay data to QoS, Aloysius and the
 * {@link PlaybackPmetMetricReporter}. In order to report loading events, a {@link MetricEventReporter} must first be
 * bound to the {@link TrickplayEventReporter}.
 */
public class TrickplayEventReporter {

    /**
     * Describes the possible states of completion for trickplay loading.
     */
    public enum Result {
        /**
         * determineResult never returns UNKNOWN, so no load report in this class carries it.
         */
        UNKNOWN,
        CANCELLED,
        FAILED,
        SUCCEEDED
    }

    /**
     * Plugin name passed on every availability, download-success and plugin-error call.
     */
    static final String TRICKPLAY_PLUGIN_NAME = "TrickPlay";

    // The aggregator for event data
    private final TrickplayEventDataBuilder mBuilder;

    // Pmet metrics reporter
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    // Reporter for QOS events
    private MetricEventReporter mEventReporter;

    // Reporter for Aloysius Diagnostic events
    private AloysiusDiagnosticsReporter mAloysiusDiagnosticsReporter;

    /**
     * Null until bindAloysiusReporters runs; the forced play and pause reports do nothing while it
     * is null.
     */
    private AloysiusInteractionReporter mAloysiusInteractionReporter;

    /**
     * Only gates the scrubbing QoS metrics; the load-outcome reports use mEventReporter without
     * checking this flag.
     */
    private final boolean mReportToQos;

    /**
     * Master PMET switch: each per-metric flag below has an effect only while this one is true.
     */
    private final boolean mReportToPmet;

    private final boolean mReportToAloysius;
    
    // Individual metric switches for Pmet
    private final boolean mReportImageLatencyToPmet;
    
    private final boolean mReportImageFidelityToPmet;
    
    private final boolean mReportImageUpdateFailurePctToPmet;
    
    /**
     * This flag and the next one apply only to LIVE_SYE events.
     */
    private final boolean mReportSyeNumImageQualityFlipToPmet;
    
    private final boolean mReportSyeAvgImageWidthToPmet;
    
    private final boolean mReportScrubbingDurationToPmet;
    
    private final boolean mReportPlaybackPositionChangeToPmet;
    
    private final boolean mReportTimeToFirstSeekToPmet;
    
    /**
     * Constructor for the plugin event reporter
     */
    public TrickplayEventReporter(@Nonnull final TrickplayEventDataBuilder builder) {
        mBuilder = builder;
        mPlaybackPmetMetricReporter = PlaybackPmetMetricReporter.getInstance();

        // The flags are copied once here, so later changes to the config are not seen by this
        // instance.
        TrickplayEventReporterConfig trickplayEventReporterConfig = TrickplayEventReporterConfig.getInstance();
        mReportToQos = trickplayEventReporterConfig.shouldReportToQos();
        mReportToPmet = trickplayEventReporterConfig.shouldReportToPmet();
        mReportToAloysius = trickplayEventReporterConfig.shouldReportToAloysius();
        mReportImageLatencyToPmet = trickplayEventReporterConfig.shouldReportImageLatencyToPmet();
        mReportImageFidelityToPmet = trickplayEventReporterConfig.shouldReportImageFidelityToPmet();
        mReportImageUpdateFailurePctToPmet = trickplayEventReporterConfig.shouldReportImageUpdateFailurePctToPmet();
        mReportSyeNumImageQualityFlipToPmet = trickplayEventReporterConfig.shouldReportSyeNumImageQualityFlipToPmet();
        mReportSyeAvgImageWidthToPmet = trickplayEventReporterConfig.shouldReportSyeAvgImageWidthToPmet();
        mReportScrubbingDurationToPmet = trickplayEventReporterConfig.shouldReportScrubbingDurationToPmet();
        mReportPlaybackPositionChangeToPmet = trickplayEventReporterConfig.shouldReportPlaybackPositionChangeToPmet();
        mReportTimeToFirstSeekToPmet = trickplayEventReporterConfig.shouldReportTimeToFirstSeekToPmet();
    }

    /**
     * Binds the actual event reporter. Must be called before any loading events can be reported.
     *
     * @param eventReporter The reporter for events
     */
    public void bindEventReporter(@Nonnull final MetricEventReporter eventReporter) {
        // A later call replaces the reporter that was bound before.
        mEventReporter = Preconditions.checkNotNull(eventReporter, "pluginReporter");
    }


    /**
     * Sets both Aloysius reporters together. Neither is needed for the load-outcome reports, only
     * for scrubbing diagnostics and forced play and pause.
     */
    public void bindAloysiusReporters(@Nonnull final PlaybackMediaEventReporters aloysiusReporters) {
        Preconditions.checkNotNull(aloysiusReporters, "aloysiusReporters");
        mAloysiusDiagnosticsReporter = aloysiusReporters.getDiagnosticsReporter();
        mAloysiusInteractionReporter = aloysiusReporters.getAloysiusInteractionReporter();
    }

    /**
     * Reports that a trickplay manifest was loaded successfully.
     *
     * @param loadingResponse The successful loading results
     * @param downloadTime    The amount of time it took to load
     */
    public void reportValidManifest(
            @Nonnull final TrickplayLoadingResponse loadingResponse,
            @Nonnull final TimeSpan downloadTime) {
        // Throws before anything is sent when an argument is null or no event reporter is bound.
        validateInputsAndState(loadingResponse, downloadTime);

        // SUCCEEDED is passed whatever the status is, but the availability flag is still taken
        // from the status inside reportLoadedMetric.
        reportLoadedMetric(loadingResponse, downloadTime, Result.SUCCEEDED);
    }

    /**
     * Reports that the loading was successful, in the sense that a trickplay index was
     * successfully downloaded, but the cache could not be initialized to store the image files therein.
     *
     * @param loadingResponse The successful loading results
     * @param downloadTime    The amount of time it took to load
     */
    public void reportCacheInitializationFailureWithValidManifest(
            @Nonnull final TrickplayLoadingResponse loadingResponse,
            @Nonnull final TimeSpan downloadTime
    ) {
        validateInputsAndState(loadingResponse, downloadTime);
        // With FAILED no download-success event is sent. If the status is LOADED, availability is
        // still reported as true, and then a RUNTIME plugin error follows.
        reportLoadedMetric(loadingResponse, downloadTime, Result.FAILED);

        reportFailure(loadingResponse, PluginErrorType.RUNTIME, "On-device Image cache failure.");
    }

    /**
     * Reports that the trickplay data could not be loaded.
     *
     * @param loadingResponse The result of the loading
     * @param downloadTime    The amount of time spent during the attempt
     * @throws NullPointerException  if either argument is {@code null}
     * @throws IllegalStateException if {@link #bindEventReporter(MetricEventReporter)} hasn't first been called
     */
    public void reportTrickplayUnavailable(
            final TrickplayLoadingResponse loadingResponse,
            final TimeSpan downloadTime) throws NullPointerException, IllegalStateException {
        validateInputsAndState(loadingResponse, downloadTime);

        final PluginLoadStatus status = loadingResponse.getLoadingStatus();
        // A LOADED status throws IllegalArgumentException here; successful loads belong in
        // reportValidManifest.
        Preconditions.checkArgument(status.getStatus() != PluginLoadStatus.Status.LOADED);

        final Result result = determineResult(status);
        // Cancellations for DISABLED_FROM_SERVER, NOT_APPLICABLE and CONTENT_UNAVAILABLE give
        // CANCELLED and send no error. NO_DATA_CONNECTION gives FAILED and sends one.
        Preconditions.checkState(result == Result.FAILED || result == Result.CANCELLED,
                                 "Unexpected result: %s", result);
        reportLoadedMetric(loadingResponse, downloadTime, result);

        if (result == Result.FAILED) {
            // A missing error type, as with a FAILED result that came from a cancellation, is
            // reported as RUNTIME.
            final PluginErrorType errorType = MoreObjects.firstNonNull(status.getErrorType(), PluginErrorType.RUNTIME);
            reportFailure(loadingResponse, errorType, "Trickplay manifest could not be loaded.");
        }
    }

    /**
     * Reports a forced pause interaction to Aloysius, if bound
     */
    public void reportInteractionPauseForcedInput() {
        if (mAloysiusInteractionReporter != null) {
            mAloysiusInteractionReporter
                    .reportEvent(AloysiusInteractionReporter.Source.PlayerUI, AloysiusInteractionReporter.Type.Pause,
                            AloysiusInteractionReporter.Input.Forced, null, null, null, null);
        }
    }

    /**
     * Reports a forced play interaction to Aloysius, if bound
     */
    public void reportInteractionPlayForcedInput() {
        if (mAloysiusInteractionReporter != null) {
            mAloysiusInteractionReporter
                    .reportEvent(AloysiusInteractionReporter.Source.PlayerUI, AloysiusInteractionReporter.Type.Play,
                            AloysiusInteractionReporter.Input.Forced, null, null, null, null);
        }
    }

    private void validateInputsAndState(@Nonnull final TrickplayLoadingResponse loadingResponse,
                                        @Nonnull final TimeSpan downloadTime) {
        Preconditions.checkNotNull(loadingResponse, "response");
        Preconditions.checkNotNull(downloadTime, "downloadTime");
        // Only the QoS reporter is required; the Aloysius reporters are optional for every method
        // here.
        Preconditions.checkState(mEventReporter != null,
                                 "Event reporter must be bound first to report this event.");
    }

    @Nonnull
    private static Result determineResult(@Nonnull final PluginLoadStatus status) {
        final Result result;
        if (status.getStatus() == PluginLoadStatus.Status.ERRORED) {
            result = Result.FAILED;
        } else if (status.getStatus() == PluginLoadStatus.Status.LOADED) {
            result = Result.SUCCEEDED;
        } else if (status.getStatus() == PluginLoadStatus.Status.CANCELLED) {
            result = determineCancelledResult(status);
        } else {
            result = Result.FAILED;
        }
        return result;
    }

    @Nonnull
    private static Result determineCancelledResult(@Nonnull final PluginLoadStatus status) {
        Preconditions.checkArgument(status.getStatus() == PluginLoadStatus.Status.CANCELLED);

        final PluginLoadStatus.CancellationReason reason = status.getCancellationReason();
        final Result result;
        // A null cancellation reason makes this enum switch throw NullPointerException.
        switch (reason) {
            case DISABLED_FROM_SERVER:
            case NOT_APPLICABLE:
            case CONTENT_UNAVAILABLE:
                // These cancellations are not treated as failures.
                result = Result.CANCELLED;
                break;
            case NO_DATA_CONNECTION:
                result = Result.FAILED;
                break;
            default:
                // Reasons not listed above go to Throwables2.propagateIfWeakMode, and if that call
                // returns they count as FAILED.
                Throwables2.propagateIfWeakMode("Trickplay", String.format(Locale.US,
                        "Unsupported cancellation reason found: %s.", reason));
                result = Result.FAILED;
                break;
        }
        return result;
    }

    private void reportFailure(
            @Nonnull final TrickplayLoadingResponse loadingResponse,
            @Nonnull final PluginErrorType errorType,
            @Nonnull final String errorMessage) {
        // The note is rebuilt from the response, so the error carries the same status and manifest
        // summary as the availability report.
        final String note = mBuilder.createNote(loadingResponse);
        PlayerDLog.warnf("Trickplay data failed to load: [%s (%s)]", errorMessage, note);
        mEventReporter.reportPluginError(TRICKPLAY_PLUGIN_NAME, errorType, errorMessage, note);
    }

    private void reportLoadedMetric(
            @Nonnull final TrickplayLoadingResponse loadingResponse,
            @Nonnull final TimeSpan downloadTime,
            @Nonnull final Result result) {
        final String note = mBuilder.createNote(loadingResponse);
        PlayerDLog.logf("Sending note: [%s (%s)]", result, note);

        // Availability follows the raw status, not the Result; a LOADED status paired with a
        // FAILED result still reports available.
        final boolean isAvailable = loadingResponse.getLoadingStatus().getStatus() == PluginLoadStatus.Status.LOADED;
        mEventReporter.reportPluginAvailability(TRICKPLAY_PLUGIN_NAME, isAvailable);
        if (result == Result.SUCCEEDED) {
            mEventReporter.reportPluginDownloadSuccessful(TRICKPLAY_PLUGIN_NAME, downloadTime, note);
        }

        // The QA hook runs only for a successful LOADED report and only in debug configuration.
        if (isAvailable && result.equals(Result.SUCCEEDED) && Framework.isDebugConfigurationEnabled()) {
            // QA logging when trickplay data is successfully loaded.
            TrickplayLogger.getInstance().onTrickplayDataReported(isAvailable);
        }
    }

    /**
     * Report time to first seek to PMET
     */
    public void reportTimeToFirstSeek(long timeToFirstSeek, @Nonnull TrickplayEventType trickplayEventType) {
        Preconditions.checkNotNull(trickplayEventType, "trickplayEventType");

        // Sent only when both the PMET master switch and its own switch are on; otherwise the call
        // does nothing beyond the null check.
        if (mReportToPmet && mReportTimeToFirstSeekToPmet) {
            mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                    LiveTrickplayMetrics.LiveTrickplayTimerMetrics.TIME_TO_FIRST_SEEK,
                    trickplayEventType.name(),
                    timeToFirstSeek
            );
        }
    }

    /**
     * Holds the six summary values that are written as JSON. The quality-flip count and image
     * width are sent as separate metrics.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    private static class ScrubbingMetrics {

        private long scrubbingDurationMillis;

        private long playbackPositionChangeMillis;

        private long medianImageFidelityMillis;

        private long medianImageLatencyMillis;

        private long finalImageFidelityMillis;

        private long imageUpdateFailurePct;

        private ScrubbingMetrics(long scrubbingDurationMillis,
                                 long playbackPositionChangeMillis,
                                 long medianImageFidelityMillis,
                                 long medianImageLatencyMillis,
                                 long finalImageFidelityMillis,
                                 long imageUpdateFailurePct) {
            this.scrubbingDurationMillis = scrubbingDurationMillis;
            this.playbackPositionChangeMillis = playbackPositionChangeMillis;
            this.medianImageFidelityMillis = medianImageFidelityMillis;
            this.medianImageLatencyMillis = medianImageLatencyMillis;
            this.finalImageFidelityMillis = finalImageFidelityMillis;
            this.imageUpdateFailurePct = imageUpdateFailurePct;
        }

        @Nonnull
        private String toJsonString() {
            final ObjectMapper om = new ObjectMapper();
            // Without field visibility set to ANY, Jackson would find no properties in this class,
            // which has only private fields and no getters.
            om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            try {
                // Writes each field under its own name, for example
                // {"scrubbingDurationMillis":4200,"playbackPositionChangeMillis":30000,...}.
                return om.writeValueAsString(this);
            } catch (final JsonProcessingException e) {
                PlayerDLog.warnf("TrickplayEventReporter ScrubbingMetrics toJsonString Exception: %s", e.getMessage());
                // On a serialization error the summary falls back to the
                // "ScrubbingMetrics{scrubbingDurationMillis=…, …}" text form, so a string is still
                // reported.
                return toString();
            }
        }

        @Override
        @Nonnull
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("scrubbingDurationMillis", scrubbingDurationMillis)
                    .add("playbackPositionChangeMillis", playbackPositionChangeMillis)
                    .add("medianImageFidelityMillis", medianImageFidelityMillis)
                    .add("medianImageLatencyMillis", medianImageLatencyMillis)
                    .add("finalImageFidelityMillis", finalImageFidelityMillis)
                    .add("imageUpdateFailurePct", imageUpdateFailurePct)
                    .toString();
        }
    }

    /**
     * Report all relevant scrubbing metrics
     */
    public void reportScrubbingMetrics(@Nonnull TimeSpan scrubbingDuration,
                                       long playbackPositionChangeMillis,
                                       long medianImageFidelityMillis,
                                       long medianImageLatencyMillis,
                                       long finalImageFidelityMillis,
                                       long imageUpdateFailurePct,
                                       long numImageQualityFlip,
                                       long imageWidth,
                                       @Nonnull TrickplayEventType trickplayEventType) {
        Preconditions.checkNotNull(scrubbingDuration, "scrubbingDuration");
        Preconditions.checkNotNull(trickplayEventType, "trickplayEventType");

        // The duration goes into the summary in milliseconds, while the QoS calls below also
        // receive the original TimeSpan.
        ScrubbingMetrics scrubbingMetrics = new ScrubbingMetrics(
                scrubbingDuration.getTotalMilliseconds(),
                playbackPositionChangeMillis,
                medianImageFidelityMillis,
                medianImageLatencyMillis,
                finalImageFidelityMillis,
                imageUpdateFailurePct
        );
        final String scrubbingMetricsString = scrubbingMetrics.toJsonString();

        // report scrubbing metrics to QoS
        if (mReportToQos && mEventReporter != null) {
            // QoS gets the summary only when its switch is on and a reporter is bound; unlike the
            // load reports, an unbound reporter is skipped without an exception.
            PlayerDLog.devf("LiveTrickplayFeature reportScrubbingMetrics to QoS " + scrubbingMetricsString);
            mEventReporter.reportMetric(
                    QOSEventName.Information.toString(),
                    LiveTrickplayMetrics.LiveTrickplayTimerMetrics.TRICKPLAY_SCRUBBING_SUMMARY.toReportableString(),
                    scrubbingDuration,
                    scrubbingMetricsString,
                    null
            );
            // Only LIVE_SYE events also send the quality-flip count and image width, each as its
            // own QoS metric.
            if(trickplayEventType == TrickplayEventType.LIVE_SYE) {
                PlayerDLog.devf("LiveTrickplayFeature report numImageQualityFlip to QoS " + numImageQualityFlip);
                mEventReporter.reportMetric(
                        QOSEventName.Information.toString(),
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.NUM_IMAGE_QUALITY_FLIP.toReportableString(),
                        scrubbingDuration,
                        String.valueOf(numImageQualityFlip),
                        null
                );
                PlayerDLog.devf("LiveTrickplayFeature report averageImageWidth to QoS " + imageWidth);
                mEventReporter.reportMetric(
                        QOSEventName.Information.toString(),
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_WIDTH.toReportableString(),
                        scrubbingDuration,
                        String.valueOf(imageWidth),
                        null
                );
            }
        }

        // report scrubbing metrics to Aloysius
        if (mReportToAloysius && mAloysiusDiagnosticsReporter != null) {
            // Aloysius receives the same JSON summary as a Discrete diagnostic event, plus the two
            // LIVE_SYE values as separate events.
            PlayerDLog.devf("LiveTrickplayFeature reportScrubbingMetrics to Aloysius " + scrubbingMetricsString);
            mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent(
                    LiveTrickplayMetrics.LiveTrickplayTimerMetrics.TRICKPLAY_SCRUBBING_SUMMARY.toReportableString(),
                    scrubbingMetricsString,
                    AloysiusDiagnosticsState.Discrete));
            if(trickplayEventType == TrickplayEventType.LIVE_SYE) {
                PlayerDLog.devf("LiveTrickplayFeature report numImageQualityFlip to Aloysius " + numImageQualityFlip);
                mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.NUM_IMAGE_QUALITY_FLIP.toReportableString(),
                        String.valueOf(numImageQualityFlip),
                        AloysiusDiagnosticsState.Discrete));
                PlayerDLog.devf("LiveTrickplayFeature report averageImageWidth to Aloysius " + imageWidth);
                mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_WIDTH.toReportableString(),
                        String.valueOf(imageWidth),
                        AloysiusDiagnosticsState.Discrete));
            }
        }

        // report individually enabled metrics to PMET
        if (mReportToPmet) {
            // PMET gets individual numbers tagged with the event type name, never the JSON
            // summary. Fidelity is sent as the final value, and the median fidelity appears only
            // in the summary.
            if (mReportScrubbingDurationToPmet) {
                mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.SCRUBBING_DURATION,
                        trickplayEventType.name(),
                        scrubbingDuration.getTotalMilliseconds()
                );
            }
            if (mReportPlaybackPositionChangeToPmet) {
                mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.PLAYBACK_POSITION_CHANGE,
                        trickplayEventType.name(),
                        playbackPositionChangeMillis
                );
            }
            if (mReportImageLatencyToPmet) {
                mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_LATENCY,
                        trickplayEventType.name(),
                        medianImageLatencyMillis
                );
            }
            if (mReportImageFidelityToPmet) {
                mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_FIDELITY,
                        trickplayEventType.name(),
                        finalImageFidelityMillis
                );
            }
            if (mReportImageUpdateFailurePctToPmet) {
                mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                        LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_UPDATE_FAILURE_PCT,
                        trickplayEventType.name(),
                        imageUpdateFailurePct
                );
            }
            // The SYE-only metrics need both the event type and their own switch, besides the
            // master PMET switch.
            if (trickplayEventType == TrickplayEventType.LIVE_SYE) {
                if (mReportSyeNumImageQualityFlipToPmet) {
                    mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                            LiveTrickplayMetrics.LiveTrickplayTimerMetrics.NUM_IMAGE_QUALITY_FLIP,
                            trickplayEventType.name(),
                            numImageQualityFlip
                    );
                }
                if (mReportSyeAvgImageWidthToPmet) {
                    mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(
                            LiveTrickplayMetrics.LiveTrickplayTimerMetrics.IMAGE_WIDTH,
                            trickplayEventType.name(),
                            imageWidth
                    );
                }
            }
        }
    }
}
