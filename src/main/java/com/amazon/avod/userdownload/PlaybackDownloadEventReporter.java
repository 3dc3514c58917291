package com.amazon.avod.userdownload;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsLogType;
import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.PlaybackDownloadMetrics;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.userdownload.reporting.Cause;
import com.amazon.avod.userdownload.reporting.DrmRecordChangeType;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Class for handling reporting of time series events for user downloads</p>
 *
 * <p>These events are divided into two types: simple metrics and a note with metadata (qos note).
 *
 * <p>This class makes sure that the actual reporting takes places on a background thread.</p>
 */
public class PlaybackDownloadEventReporter {
    // Timeout for init lock
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * Every insight event and diagnostic note goes through this executor, so callers never wait on
     * the insights reporters. Counter metrics and the note-length counter are still reported on
     * the calling thread.
     */
    private final ExecutorService mExecutorService;
    private DownloadQoSReporter mDownloadQoSReporter;
    private final PlaybackDownloadsInsightsEventReporter mPlaybackDownloadsInsightsEventReporter;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    private final NetworkConnectionManager mNetworkConnectionManager;

    /**
     * This stays null until setAloysiusDownloadReporter is called. reportDownloadStateTransition
     * skips reporting while it is null, but reportDownload dereferences it directly.
     */
    private AloysiusDownloadEventReporter mAloysiusDownloadReporter;

    // Map from sessionId to percentage completed, used by reportDownload()
    private final Map<String, Integer> mAloysiusUpdateEventMap = new HashMap<String, Integer>();

    /**
     * Its QoS subtype blocklist is checked on the caller's thread, before anything is queued.
     */
    private final PlaybackDownloadQueueConfig mDownloadQueueConfig;

    /**
     * <p>Constructor for DownloadEventReporter.</p>
     *
     * @param downloadQueueConfig The Download configuration for DownloadReporter.
     * @param executorService The ThreadExecutor from DownloadReporter.
     */
    public PlaybackDownloadEventReporter(
            @Nonnull final PlaybackDownloadQueueConfig downloadQueueConfig,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final ExecutorService executorService) {
        this.mDownloadQueueConfig = Preconditions.checkNotNull(downloadQueueConfig, "downloadQueueConfig");
        this.mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        this.mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        // The production path uses the shared insights reporter; the package-private constructor
        // below lets tests inject one.
        this.mPlaybackDownloadsInsightsEventReporter = PlaybackDownloadsInsightsEventReporter.getInstance();
    }

    /**
     * Constructor for testing class
     */
    PlaybackDownloadEventReporter(
            @Nonnull final PlaybackDownloadQueueConfig downloadQueueConfig,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final ExecutorService executorService,
            @Nonnull final PlaybackDownloadsInsightsEventReporter playbackDownloadsInsightsEventReporter) {
        this.mDownloadQueueConfig =
                Preconditions.checkNotNull(downloadQueueConfig, "downloadQueueConfig");
        this.mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        this.mExecutorService =
                Preconditions.checkNotNull(executorService, "executorService");
        this.mPlaybackDownloadsInsightsEventReporter =
                Preconditions.checkNotNull(playbackDownloadsInsightsEventReporter, "playbackDownloadInsightsEventReporter");
    }

    /**
     * <p>Initialize the UserDownloadEventReporter object with the QoS reporter.</p>
     */
    public void initialize(@Nonnull final DownloadQoSReporter downloadQoSReporter) {
        // The latch is started before the QoS reporter is assigned and completed only after it,
        // with a 30-second timeout.
        mInitializationLatch.start(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        this.mDownloadQoSReporter = Preconditions.checkNotNull(downloadQoSReporter, "downloadEventReporter");

        mInitializationLatch.complete();
    }

    /**
     * <p>Report an operation for a {@link PlaybackDownload} for a particular {@link Cause}.  This is
     * used for metric reporting.</p>
     *
     * @param download The {@link PlaybackDownload}
     * @param cause The {@link Cause}.  Note that the report method associated with the cause is
     *        not used.
     */
    public void reportOperationWithCause(@Nonnull final PlaybackDownload download,
                                         @Nonnull final Cause cause) {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(cause, "cause");
        // Locale.US keeps the note formatting the same whatever the device locale is.
        final String qosNote = String.format(Locale.US, "Cause: %s, Download: %s",
                cause.getCauseMessage(), download.toQosNote());

        // The insight is queued before the counter metric is reported, and the cause's own report
        // method is never invoked.
        reportDownloadToInsights(download, cause.getEventSubType(), qosNote);

        new ValidatedCounterMetricBuilder(PlaybackDownloadMetrics.OPERATION)
                .addNameParameter(cause)
                .addValueParameters(getGenericTypes(download))
                .report();
    }

    /**
     * Reporting a persistence issue with a download that can't be persisted to disk.
     *
     * @param download PlaybackDownload for which a persistence failure occurred.
     * @param errorCode The error regarding the failure
     */
    public void reportDownloadPersistenceFailure(@Nonnull final PlaybackDownload download,
                                                 @Nullable final String errorCode) {
        Preconditions.checkNotNull(download, "download");
        final String qosNote = String.format(Locale.US, "Persistence failure, %s", download.toQosNote());
        // This is reported with severity 0 even when an error code is present.
        reportDownloadToInsights(download, "ErrorCondition", qosNote, errorCode, 0);
        new ValidatedCounterMetricBuilder(PlaybackDownloadMetrics.PERSISTENCE_FAILED)
                .addValueParameters(getGenericTypes(download))
                .report();
    }

    /**
     * Report a new DRM record for a single download
     *
     * @param previousDownload {@link PlaybackDownload} from before DrmRecord removal
     * @param newDownload Modified {@link PlaybackDownload} with modified {@link DrmRecord}
     */
    public void reportDrmRecordRemoved(@Nonnull final PlaybackDownload previousDownload,
                                       @Nonnull final PlaybackDownload newDownload) {
        // A single-element set, so reportDrmStateChange writes only the summary note ("DRM change,
        // 1 downloads...") and never the extended one.
        final ImmutableSet<PlaybackDownload> batchedDownload = ImmutableSet.of(previousDownload);
        reportDrmStateChange(DrmRecordChangeType.RECORD_REMOVED, previousDownload, newDownload, batchedDownload);
    }

    /**
     * Report a new DrmRecord for a set of downloads that has just been added or updated via an
     * insertOrUpdate transaction
     *
     * @param changeType The type of change that occurred
     * @param lastDownload {@link PlaybackDownload} most recently updated in the DB
     * @param lastUpdatedDownload The most recently updated PlaybackDownload, reflective of the new DRM state
     * @param downloads The complete set of downloads added or updated in the DB
     */
    public void reportDrmStateChange(@Nonnull final DrmRecordChangeType changeType,
                                     @Nonnull final PlaybackDownload lastDownload,
                                     @Nonnull final PlaybackDownload lastUpdatedDownload,
                                     @Nonnull final ImmutableSet<PlaybackDownload> downloads) {
        Preconditions.checkNotNull(changeType, "changeType");

        // Either record may be absent; a missing previous record prints as "null" in the note.
        final DrmRecord previousDrmRecord = lastDownload.getDrmRecord().orNull();
        final DrmRecord newDrmRecord = lastUpdatedDownload.getDrmRecord().orNull();
        // The error code is taken only from the new record, so a record whose error was cleared
        // reports no code.
        final String errorCode = (newDrmRecord != null && newDrmRecord.getErrorCode() != null)
                ? newDrmRecord.getErrorCode().toReportableString()
                : null;
        final String qosNote = String.format(Locale.US, "DRM change, %d downloads. From %s to %s",
                downloads.size(),
                previousDrmRecord != null ? previousDrmRecord.toQosNote() : null,
                lastUpdatedDownload.toQosNote());

        // The error code travels only with this summary event.
        reportDownloadToInsights(lastUpdatedDownload, changeType.getEventSubtype(), qosNote, errorCode, 0);

        // If multiple downloads are updated, also report detailed diagnostic details on those downloads
        if (downloads.size() > 1) {
            // Short notes keep the joined detail note smaller, but a large batch can still cross
            // the 475/500 length thresholds below.
            final ImmutableList.Builder<String> downloadsQosNotes = ImmutableList.builder();
            for (final PlaybackDownload download : downloads) {
                downloadsQosNotes.add(download.toShortQosNote());
            }

            final String extendedQosNote = String.format(Locale.US, "DRM change, %d downloads. Details: %s",
                    downloads.size(), Joiner.on(", ").join(downloadsQosNotes.build()));

            // This is a second event for the same download and subtype. Passing no error code
            // keeps the error counted once.
            reportDownloadToInsights(lastUpdatedDownload, changeType.getEventSubtype(), extendedQosNote, null, 0);
        }
    }

    /**
     * Report a transition in {@link UserDownloadState}.
     *  @param previousDownload PlaybackDownload before change
     *
     */
    public void reportDownloadStateTransition(@Nonnull final PlaybackDownload previousDownload,
                                 @Nonnull final PlaybackDownload download) {
        // Until setAloysiusDownloadReporter has been called, transitions are dropped without any
        // log.
        if (mAloysiusDownloadReporter != null) {
            switch (download.getState()) {
            case QUEUED:
                // A download resumed from a paused state is not reported as newly queued.
                if (previousDownload.getState() == UserDownloadState.PAUSED) {
                    break;
                } else {
                    reportDownload(AloysiusDownloadEventReporter.Action.Queue, download);
                    break;
                }
            case DOWNLOADING:
                reportDownload(AloysiusDownloadEventReporter.Action.Start, download);
                break;
            case DOWNLOADED:
                reportDownload(AloysiusDownloadEventReporter.Action.Complete, download);
                break;
            case ERROR:
                reportDownload(AloysiusDownloadEventReporter.Action.Error, download);
                break;
            case DELETED:
                reportDownload(AloysiusDownloadEventReporter.Action.Delete, download);
                break;
            case PAUSED:
                reportDownload(AloysiusDownloadEventReporter.Action.Stop, download);
                break;
            // Other states have no matching action. Update is never sent from here, only through
            // direct reportDownload calls.
            default:
                break;
            }
        }
    }

    /**
     * Report playback of a downloaded asset
     *
     * @param download PlaybackDownload being played back
     */
    public void reportDownloadPlayback(@Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(download, "download");
        new ValidatedCounterMetricBuilder(PlaybackDownloadMetrics.DOWNLOAD_PLAYBACK)
                .addValueParameter(getConnectivityParameter())
                .addValueParameters(getGenericTypes(download)).report();

        final String qosNote = String.format(Locale.US, "%s", download.toQosNote());
        reportDownloadToInsights(download, "DownloadPlayback", qosNote);
    }

    /**
     * Report that a {@link PlaybackDownload} is ready to watch.
     *
     * @param download {@link PlaybackDownload} that triggered an state transition to ready to watch
     */
    public void reportDownloadReadyToWatch(@Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(download, "download");
        new ValidatedCounterMetricBuilder(PlaybackDownloadMetrics.READY_TO_WATCH)
                .addValueParameters(getGenericTypes(download))
                .report();

        // Send readyToWatch insight without any errorCode or error severity.
        final String qosNote = String.format(Locale.US, "The following download is ready to watch, %s", download.toQosNote());
        reportDownloadToInsights(download, "ReadyToWatch", qosNote);
    }

    /**
     * Sends insight for any download related implementation.
     *
     * @param download contains attribute values for insight log.
     * @param eventSubType identifier of insight event.
     * @param qosNote additional information for insight log.
     */
    private void reportDownloadToInsights (@Nonnull final PlaybackDownload download,
                                           @Nonnull final String eventSubType,
                                           @Nonnull final String qosNote) {
        reportDownloadToInsights(download, eventSubType, qosNote, null, 0);
    }

    /**
     * Sends insight for any download related implementation.
     *
     * @param download contains attribute values for insight log.
     * @param eventSubType identifier of insight event.
     * @param qosNote additional information for insight log.
     * @param errorCode in case of error, code for the error.
     * @param errorSeverity severity level of any error.
     */
    private void reportDownloadToInsights (@Nonnull final PlaybackDownload download,
                                           @Nonnull final String eventSubType,
                                           @Nonnull final String qosNote,
                                           @Nullable final String errorCode,
                                           @Nonnegative final int errorSeverity) {
        // Report simple counter metric for number of characters in qos note
        final int qoSNoteLength = qosNote.length();
        // Thresholds on note length in characters: 475 to 499 reports a "Warning" counter, and 500
        // or more reports an "Exceeded" one. For example, a 480-character ReadyToWatch note yields
        // "DownloadQoSNoteLength:Warning:ReadyToWatch" with value 480. Shorter notes report
        // nothing.
        final int warningLevel = 475;
        final int criticalLevel = 500;
        if (qoSNoteLength >= warningLevel) {
            final SimpleCounterMetric counter =
                    new SimpleCounterMetric(
                            String.format(Locale.US, "DownloadQoSNoteLength:%s:%s",
                                    (qoSNoteLength >= criticalLevel) ? "Exceeded" : "Warning", eventSubType),
                            qoSNoteLength,
                            new MinervaEventData(
                                    MinervaEventData.MetricGroup.DOWNLOADS,
                                    MinervaEventData.MetricSchema.DOWNLOADS_SIMPLE_METRIC));
            // This is reported synchronously and before the blocklist check in queueMetric, so
            // blocklisted subtypes still produce length counters.
            Profiler.reportCounterMetric(counter);
        }
        // On this path the delivery type is always null.
        queueMetric(
                download.getAsin(),
                download.getSessionId().orNull(),
                download.getStoragePath(),
                null,
                eventSubType,
                qosNote,
                errorCode,
                errorSeverity);
    }

    /**
     * Add common parameters across all download related counter metrics.
     *
     * @param download The download of interest
     */
    private ImmutableList<MetricParameter> getGenericTypes(@Nonnull final PlaybackDownload download) {
        // Every download counter metric carries location and quality as value parameters, in this
        // order.
        return ImmutableList.of(download.getUserDownloadLocation(),
                download.getDownloadQuality());
    }

    /**
     * Queues a metric to be reported later.
     *
     * @param titleId The titleID of the download to report.
     * @param storagePath The storage path for the download.
     * @param deliveryType The delivery type for the download.
     * @param subtype The type for the download.
     * @param string The string to report.
     * @param errorMessage The string to report. A generated string to display the error.
     * @param errorSeverity once error occurs, severity level.
     */
    private void queueMetric(
            @Nonnull final String titleId,
            @Nullable final String sessionId,
            @Nullable final File storagePath,
            @Nullable final String deliveryType,
            @Nonnull final String subtype,
            @Nullable final String string,
            @Nullable final String errorMessage,
            final int errorSeverity) {
        // Blocklisted subtypes are dropped before they reach the executor; only a debug log
        // records the suppression.
        if (mDownloadQueueConfig.getQosReportingEventSubtypeBlocklist().contains(subtype)) {
            PlayerDLog.logf("DWNLD_SDK UserDownloadEventReporter: suppressing reporting for event_subtype=%s", subtype);
            return;
        }

        // The runnable captures the final parameters. The storage path is converted to a string
        // only when the task runs.
        final class ReportMetric implements Runnable {
            @Override
            public void run() {
                mPlaybackDownloadsInsightsEventReporter.reportDownloadEvent(
                        titleId,
                        subtype,
                        sessionId,
                        (storagePath != null) ? storagePath.toString() : null,
                        deliveryType,
                        string,
                        errorMessage,
                        errorSeverity);
            }
        }

        // Ordering between events depends on the executor supplied. If the executor rejects the
        // task, the exception surfaces here on the caller's thread.
        mExecutorService.execute(new ReportMetric());
    }

    /**
     * Gets the network connectivity mode parameter for QoS reporting
     *
     * @return OFFLINE if user does not have network connectivity, ONLINE otherwise.
     */
    private MetricParameter getConnectivityParameter() {
        // Anything short of full network access is reported as OFFLINE.
        if (mNetworkConnectionManager.getNetworkInfo().hasFullNetworkAccess()) {
            return PlaybackDownloadMetrics.ClientMode.ONLINE;
        }
        return PlaybackDownloadMetrics.ClientMode.OFFLINE;
    }

    /**
     * <p>Log a diagnostic message</p>
     *
     * @param subType Identifies the type of message to be logged
     * @param message The message to be logged
     */
    public void reportDiagnosticNote(@Nonnull final PlaybackInsightsLogType subType,
                                     @Nonnull final String message) {
        queueInformationMetric(subType, message);
    }

    /**
     * For Insights publication.  Pass the message type and message to the
     * background thread for reporting.
     *
     * @param subType Identifies the type of message to be logged
     * @param message Error message to be reported
     */
    private void queueInformationMetric(@Nonnull final PlaybackInsightsLogType subType,
                                        @Nonnull final String message) {
        // The insights singleton is looked up when the task runs. Lowercasing with Locale.US
        // avoids locale-specific case mapping, such as a dotless i under a Turkish locale.
        final class ReportInformationMetric implements Runnable {
            @Override
            public void run() {
                PlaybackInsightsEventReporter.getInstance().reportLogEvent(
                        null,
                        subType,
                        message.toLowerCase(Locale.US));
            }
        }
        mExecutorService.execute(new ReportInformationMetric());
    }

    /**
     * Set the Aloysius event reporter for use with the reportDownload function.
     *
     * @param aloysiusDownloadReporter The Aloysius event reporter used to report events to Aloysius
     */
    public void setAloysiusDownloadReporter(
            @Nonnull final AloysiusDownloadEventReporter aloysiusDownloadReporter) {
        // Replacing the reporter keeps the existing throttling map.
        this.mAloysiusDownloadReporter = Preconditions.checkNotNull(
                aloysiusDownloadReporter, "aloysiusDownloadReporter");
    }

    /**
     * Report the specified action with the download/consumption id.
     *
     * This method also throttles the rate of calls to reportDownload by not reporting update
     * events to Aloysius unless progress advanced by more than 25 percent since the last
     * reported update.
     *
     * @param action The action to report
     * @param download The download whose session id and percentage are reported
     */
    public void reportDownload(@Nonnull final AloysiusDownloadEventReporter.Action action,
                               @Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(action, "action");
        Preconditions.checkNotNull(download, "download");

        // The value is truncated, not rounded, so 99.9% reports as 99.
        final int percentageInt = (int)download.getPercentage();
        // Downloads without a session id all fall back to the same empty key, so they share one
        // throttle entry.
        final String consumptionId = download.getSessionId().or("");

        if (action == AloysiusDownloadEventReporter.Action.Update) {
            // A session with no recorded update starts from 0, so its first Update is reported
            // only once progress is above 25%.
            Integer percentageForConsumptionId = 0;
            if (mAloysiusUpdateEventMap.containsKey(consumptionId)) {
                percentageForConsumptionId = mAloysiusUpdateEventMap.get(consumptionId);
            }
            Preconditions.checkNotNull(percentageForConsumptionId, "percentageForConsumptionId");
            // An update is skipped unless progress grew by more than 25 points. With 10 stored, 35
            // is skipped (10 >= 10), while 36 is reported and 36 is stored.
            if (percentageForConsumptionId.compareTo(percentageInt - 25) >= 0) {
                return;
            }
            mAloysiusUpdateEventMap.put(consumptionId, percentageInt);
        }

        // Completion clears the entry so finished sessions are not kept. A later Update for the
        // same id starts again from 0.
        if (action == AloysiusDownloadEventReporter.Action.Complete) {
            mAloysiusUpdateEventMap.remove(consumptionId);
        }

        // This requires setAloysiusDownloadReporter to have been called. Every non-Update action
        // is forwarded without throttling.
        mAloysiusDownloadReporter.reportDownloadEvent(action, percentageInt, download.getSessionId().or(""));
    }
}
