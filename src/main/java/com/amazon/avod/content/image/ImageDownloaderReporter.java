/*
 * Sends image downloader lifecycle events to up to three sinks: QoS metrics through the playback
 * event reporter, Aloysius diagnostic events posted on the content management event bus, and PMET
 * metrics. Each sink is gated by flags copied from a shared config at construction, so a later
 * config change does not affect an existing reporter. Start, cancel, trim and error events go only
 * to QoS and Aloysius, as a string payload. Prepared, finished, quality and disposed events also
 * go to PMET, and reportDisposed splits its PMET output across six per-metric flags. As a
 * downloader listener, readiness updates are routed into reportPrepared.
 */
package com.amazon.avod.content.image;

import static com.amazon.avod.qos.metadata.QOSEventName.Information;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.pmet.LiveTrickplayMetrics.ImageDownloaderCounterMetrics;
import com.amazon.avod.pmet.LiveTrickplayMetrics.ImageDownloaderTimerMetrics;
import com.amazon.avod.pmet.LiveTrickplayMetrics.LiveTrickplayTimerMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Reports the information collected by an image downloader.
 */
public class ImageDownloaderReporter implements ImageDownloader.ImageDownloaderListener {
    /**
     * QoS sink; every event here is sent under the Information event type with a metric name and a
     * text payload.
     */
    @Nonnull
    private final PlaybackEventReporter mReporter;
    /**
     * Bus that carries the Aloysius diagnostic events; getContentManagementEventBus also exposes
     * it.
     */
    @Nonnull
    private final  ContentManagementEventBus mContentManagementEventBus;
    /**
     * PMET sink; events are tagged with the strategy name as their dimension.
     */
    @Nonnull
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * Master switches, one per sink, copied once from the config.
     */
    private final boolean mReportToQos;
    private final boolean mReportToAloysius;
    private final boolean mReportToPmet;
    /**
     * Per-metric PMET switches, consulted only inside reportDisposed and only when mReportToPmet
     * is also true.
     */
    private final boolean mReportTotalDownloadToPmet;
    private final boolean mReportFailedDownloadToPmet;
    private final boolean mReportCancelledDownloadToPmet;
    private final boolean mReportThroughputToPmet;
    private final boolean mReportDownloadTimeToPmet;
    private final boolean mReportLatencyToPmet;

    /**
     * Each dependency is rejected with NullPointerException if null, before any config is read.
     */
    public ImageDownloaderReporter(@Nonnull final PlaybackEventReporter playbackEventReporter,
                                   @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                   @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter) {
        mReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");

        // Flags are read once here rather than on each event, so every report made by this
        // instance sees the same settings.
        final ImageDownloaderReporterConfig config = ImageDownloaderReporterConfig.getInstance();
        mReportToQos = config.mReportImageDownloaderEventsToQos.getValue();
        mReportToAloysius = config.mReportImageDownloaderEventsToAloysius.getValue();
        mReportToPmet = config.mReportImageDownloaderEventsToPmet.getValue();
        mReportTotalDownloadToPmet = config.mReportImageDownloaderTotalDownloadToPmet.getValue();
        mReportFailedDownloadToPmet = config.mReportImageDownloaderFailedDownloadToPmet.getValue();
        mReportCancelledDownloadToPmet = config.mReportImageDownloaderCancelledDownloadToPmet.getValue();
        mReportThroughputToPmet = config.mReportImageDownloaderThroughputToPmet.getValue();
        mReportDownloadTimeToPmet = config.mReportImageDownloaderDownloadTimeToPmet.getValue();
        mReportLatencyToPmet = config.mReportImageDownloaderLatencyToPmet.getValue();
    }

    /**
     * startParams is sent unchanged as the payload under the fixed name ImageDownloaderStarted;
     * nothing goes to PMET for this event.
     */
    public void reportStarted(@Nonnull final String startParams) {
        Preconditions.checkNotNull(startParams, "startParams");
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), "ImageDownloaderStarted", null, startParams, null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent("ImageDownloaderStarted", startParams, AloysiusDiagnosticsState.Discrete));
        }
    }

    /**
     * Reports how long a downloader took to become ready. QoS gets the TimeSpan plus its
     * milliseconds as text, Aloysius gets the milliseconds text, and PMET gets the milliseconds
     * tagged with the strategy name. The debug log line is written whatever the flags say.
     */
    public void reportPrepared(@Nonnull final TimeSpan timeToPrepare,
                               @Nonnull final ImageDownloadStrategy imageDownloadStrategy) {
        Preconditions.checkNotNull(timeToPrepare, "timeToPrepare");
        Preconditions.checkNotNull(imageDownloadStrategy, "imageDownloadStrategy");
        PlayerDLog.logf("ImageDownloader %s ready in %s milliseconds", imageDownloadStrategy.name(), timeToPrepare.getTotalMilliseconds());
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), ImageDownloaderTimerMetrics.TIME_TO_READY.toReportableString(), timeToPrepare, String.valueOf(timeToPrepare.getTotalMilliseconds()), null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent(ImageDownloaderTimerMetrics.TIME_TO_READY.toReportableString(), String.valueOf(timeToPrepare.getTotalMilliseconds()), AloysiusDiagnosticsState.Discrete));
        }
        if (mReportToPmet) {
            mPlaybackPmetMetricReporter.reportImageDownloaderTimerMetric(
                    ImageDownloaderTimerMetrics.TIME_TO_READY,
                    imageDownloadStrategy.name(),
                    timeToPrepare.getTotalMilliseconds());
        }
    }

    /**
     * Mirrors reportPrepared under TIME_TO_FINISH; for example, 2500 ms is sent as the text "2500"
     * to QoS and Aloysius and as the number 2500 to PMET.
     */
    public void reportFinished(@Nonnull final TimeSpan timeToFinish,
                               @Nonnull final ImageDownloadStrategy imageDownloadStrategy) {
        Preconditions.checkNotNull(timeToFinish, "timeToFinish");
        Preconditions.checkNotNull(imageDownloadStrategy, "imageDownloadStrategy");
        PlayerDLog.logf("ImageDownloader %s backward finished in %s milliseconds", imageDownloadStrategy.name(), timeToFinish.getTotalMilliseconds());
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), ImageDownloaderTimerMetrics.TIME_TO_FINISH.toReportableString(), timeToFinish, String.valueOf(timeToFinish.getTotalMilliseconds()), null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent(ImageDownloaderTimerMetrics.TIME_TO_FINISH.toReportableString(), String.valueOf(timeToFinish.getTotalMilliseconds()), AloysiusDiagnosticsState.Discrete));
        }
        if (mReportToPmet) {
            mPlaybackPmetMetricReporter.reportImageDownloaderTimerMetric(
                    ImageDownloaderTimerMetrics.TIME_TO_FINISH,
                    imageDownloadStrategy.name(),
                    timeToFinish.getTotalMilliseconds());
        }
    }

    /**
     * Reports the width of the chosen image level under a live trickplay metric rather than an
     * image downloader metric, so its PMET dimension differs from the other reports.
     */
    public void reportQualitySelected(final long imageWidth, @Nonnull final ImageDownloadStrategy imageDownloadStrategy) {
        Preconditions.checkNotNull(imageDownloadStrategy, "imageDownloadStrategy");
        PlayerDLog.logf("ImageDownloader %s selected imageWidth %s", imageDownloadStrategy.name(), imageWidth);

        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), LiveTrickplayTimerMetrics.IMAGE_WIDTH.toReportableString(),
                    null, String.valueOf(imageWidth), null);
        }

        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent(LiveTrickplayTimerMetrics.IMAGE_WIDTH.toReportableString(),
                    String.valueOf(imageWidth), AloysiusDiagnosticsState.Discrete));
        }

        if (mReportToPmet) {
            // MULTIPASS maps to LIVE_MULTIPASS; every other strategy, SERIAL included, maps to
            // LIVE_SERIAL.
            final String pmetStrategyName = (imageDownloadStrategy == ImageDownloadStrategy.MULTIPASS) ? "LIVE_MULTIPASS" : "LIVE_SERIAL";
            mPlaybackPmetMetricReporter.reportLiveTrickplayTimerMetric(LiveTrickplayTimerMetrics.IMAGE_WIDTH, pmetStrategyName, imageWidth);
        }

    }

    /**
     * Summarizes a downloader's lifetime when it is disposed. The six values are serialized once
     * to JSON, which is logged and used as the QoS and Aloysius payload. PMET instead gets each
     * value as its own metric, each behind its own flag.
     */
    public void reportDisposed(final int downloadCount, final int failedCount, final int cancelledCount,
                               final int downloadThroughputKbps, final long medianDownloadTimeMillis, final long medianDownloadLatencyMillis,
                               @Nonnull final ImageDownloadStrategy imageDownloadStrategy) {
        Preconditions.checkNotNull(imageDownloadStrategy, "imageDownloadStrategy");
        // If JSON serialization fails, toJsonString falls back to the toString form, so the
        // payload is still a non-null string.
        final String jsonString = new ImageDownloaderAggregates(downloadCount, failedCount, cancelledCount, downloadThroughputKbps,
                medianDownloadTimeMillis, medianDownloadLatencyMillis).toJsonString();
        PlayerDLog.logf("ImageDownloader %s disposed aggregate stats %s", imageDownloadStrategy.name(), jsonString);

        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), ImageDownloaderTimerMetrics.IMAGE_DOWNLOAD_SUMMARY.toReportableString(),
                    null, jsonString, null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent(ImageDownloaderTimerMetrics.IMAGE_DOWNLOAD_SUMMARY.toReportableString(),
                    jsonString, AloysiusDiagnosticsState.Discrete));
        }
        if (mReportToPmet) {
            // The total counts every attempt whatever its outcome: 40 downloaded, 3 failed and 2
            // cancelled report 45.
            if (mReportTotalDownloadToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderCounterMetric(
                        ImageDownloaderCounterMetrics.TOTAL_DOWNLOAD,
                        imageDownloadStrategy.name(),
                        downloadCount + failedCount + cancelledCount);
            }
            if (mReportFailedDownloadToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderCounterMetric(
                        ImageDownloaderCounterMetrics.FAILED_DOWNLOAD,
                        imageDownloadStrategy.name(),
                        failedCount);
            }
            if (mReportCancelledDownloadToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderCounterMetric(
                        ImageDownloaderCounterMetrics.CANCELLED_DOWNLOAD,
                        imageDownloadStrategy.name(),
                        cancelledCount);
            }
            // Throughput and the two medians go through the timer-metric call, while the three
            // counts above go through the counter-metric call.
            if (mReportThroughputToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderTimerMetric(
                        ImageDownloaderTimerMetrics.THROUGHPUT,
                        imageDownloadStrategy.name(),
                        downloadThroughputKbps);
            }
            if (mReportDownloadTimeToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderTimerMetric(
                        ImageDownloaderTimerMetrics.DOWNLOAD_TIME,
                        imageDownloadStrategy.name(),
                        medianDownloadTimeMillis);
            }
            if (mReportLatencyToPmet) {
                mPlaybackPmetMetricReporter.reportImageDownloaderTimerMetric(
                        ImageDownloaderTimerMetrics.LATENCY,
                        imageDownloadStrategy.name(),
                        medianDownloadLatencyMillis);
            }
        }
    }

    /**
     * The payload is the enum constant name of the cancellation cause; PMET is not told of
     * cancellations.
     */
    public void reportCancelled(@Nonnull final LiveTrickplayCancellationCause cancellationCause) {
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), "ImageDownloaderCancelled", null, cancellationCause.name(), null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent("ImageDownloaderCancelled", cancellationCause.name(), AloysiusDiagnosticsState.Discrete));
        }
    }

    /**
     * trimParams is forwarded as-is under ImageDownloaderTrimmed.
     */
    public void reportTrimmed(@Nonnull final String trimParams) {
        Preconditions.checkNotNull(trimParams, "trimParams");
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), "ImageDownloaderTrimmed", null,trimParams, null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent("ImageDownloaderTrimmed", trimParams, AloysiusDiagnosticsState.Discrete));
        }
    }

    /**
     * Sent under the Information type like every other event here; only the metric name
     * ImageDownloaderError marks it as an error.
     */
    public void reportError(@Nonnull final String errorNote) {
        Preconditions.checkNotNull(errorNote, "errorNote");
        if (mReportToQos) {
            mReporter.reportMetric(Information.toString(), "ImageDownloaderError", null, errorNote, null);
        }
        if (mReportToAloysius) {
            mContentManagementEventBus.postEvent(new AloysiusDiagnosticEvent("ImageDownloaderError", errorNote, AloysiusDiagnosticsState.Discrete));
        }
    }

    /**
     * Only a ready status is reported, through reportPrepared; a not-ready update is dropped along
     * with its timeToReady.
     */
    @Override
    public void onStatusUpdated(final boolean isReady,
                                @Nonnull final TimeSpan timeToReady,
                                @Nonnull final ImageDownloadStrategy imageDownloadStrategy) {
        if (isReady) {
            reportPrepared(Preconditions.checkNotNull(timeToReady, "timeToReady"), Preconditions.checkNotNull(imageDownloadStrategy));
        }
    }

    /**
     * Returns the same bus this reporter posts Aloysius events to.
     */
    @Nonnull
    public  ContentManagementEventBus getContentManagementEventBus() {
        return mContentManagementEventBus;
    }

    /**
     * Holds the six values that reportDisposed serializes; it has no getters, so toJsonString must
     * make Jackson read the private fields directly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ImageDownloaderAggregates {
        private int downloadCount;
        private int failedCount;
        private int cancelledCount;
        private int downloadThroughputKbps;
        private long medianDownloadTimeMillis;
        private long medianDownloadLatencyMillis;

        private ImageDownloaderAggregates(final int downloadCount, final int failedCount, final int cancelledCount,
                                          final int downloadThroughputKbps, final long medianDownloadTimeMillis, final long medianDownloadLatencyMillis) {
            this.downloadCount = downloadCount;
            this.failedCount = failedCount;
            this.cancelledCount = cancelledCount;
            this.downloadThroughputKbps = downloadThroughputKbps;
            this.medianDownloadTimeMillis = medianDownloadTimeMillis;
            this.medianDownloadLatencyMillis = medianDownloadLatencyMillis;
        }

        @Nonnull
        private String toJsonString() {
            // A new ObjectMapper is built per call. FIELD visibility ANY is what exposes the
            // private fields; without it Jackson finds no properties, and its default setting
            // rejects empty beans, sending every call to the fallback.
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
            try {
                return objectMapper.writeValueAsString(this);
            } catch (final JsonProcessingException e) {
                // The failure is only logged; the caller still gets a usable payload from
                // toString.
                PlayerDLog.warnf("ImageDownloader AggregateMetrics toJsonString Exception: %s", e.getMessage());
                return toString();
            }
        }

        @Nonnull
        @Override
        public String toString() {
            // Produces the class name followed by each name=value pair in braces, for example
            // ImageDownloaderAggregates{cancelledCount=2, downloadCount=40, ...}.
            return MoreObjects.toStringHelper(this)
                    .add("cancelledCount", cancelledCount)
                    .add("downloadCount", downloadCount)
                    .add("downloadThroughputKbps", downloadThroughputKbps)
                    .add("failedCount", failedCount)
                    .add("medianDownloadLatencyMillis", medianDownloadLatencyMillis)
                    .add("medianDownloadTimeMillis", medianDownloadTimeMillis)
                    .toString();
        }
    }

    /**
     * Holds the switches the reporter copies in its constructor; one shared instance is created
     * lazily through the holder below.
     */
    private static class ImageDownloaderReporterConfig extends MediaConfigBase {
        // Flags to control sending state information to QoS and Aloysius
        private final ConfigurationValue<Boolean> mReportImageDownloaderEventsToQos =
                newBooleanConfigValue("playback_reportImageDownloaderEventsToQos", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderEventsToAloysius =
                newBooleanConfigValue("playback_reportImageDownloaderEventsToAloysius", true);
        // Flags to control sending metrics to PMET
        private final ConfigurationValue<Boolean> mReportImageDownloaderEventsToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderEventsToPmet", true);
        // Individual metrics, reported to PMET only when PMET reporting is enabled
        private final ConfigurationValue<Boolean> mReportImageDownloaderTotalDownloadToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderTotalDownloadToPmet", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderFailedDownloadToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderFailedDownloadToPmet", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderCancelledDownloadToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderCancelledDownloadToPmet", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderThroughputToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderThroughputToPmet", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderDownloadTimeToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderDownloadTimeToPmet", true);
        private final ConfigurationValue<Boolean> mReportImageDownloaderLatencyToPmet =
                newBooleanConfigValue("playback_reportImageDownloaderLatencyToPmet", true);

        /**
         * Private so getInstance is the only way to get the config.
         */
        private ImageDownloaderReporterConfig() {
        }

        private static ImageDownloaderReporterConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private static final class SingletonHolder {
            private static final ImageDownloaderReporterConfig INSTANCE = new ImageDownloaderReporterConfig();
        }
    }
}
