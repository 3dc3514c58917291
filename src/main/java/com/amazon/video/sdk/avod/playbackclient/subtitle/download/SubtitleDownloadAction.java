/*
 * Downloads the queued subtitle files one language per call to call(). Each call removes the head
 * of the list and resolves its target file under the plugin's storage path. It reuses a new-style
 * or legacy file already on disk, or else downloads it over the network. Each outcome is recorded
 * in the response holder's log builder, and the optional listener is told about each file
 * obtained. The action sets itself as the next action until the list is empty, then moves the
 * holder to LOADED, so setSubtitleList and the plugin context must both be set before call() runs.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.DownloadData;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.action.RetriablePluginDownloader;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleLanguageLog;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLog;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginResponseHolder;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.URLUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Downloads subtitle files, one language per call, to the plugin's storage path.
 */
class SubtitleDownloadAction extends RetriablePluginDownloader {
    private static final String METRIC_NAME = "Subtitles-Download-PlayerTime";
    /**
     * Passed as the start value of the timer metric, with the measured player download time as its
     * duration.
     */
    private static final long START_TIME = -1;
    /**
     * Download time reported to the listener when the file was found on disk and no download took
     * place.
     */
    private static final long SUBTITLE_DOWNLOAD_NO_EFFORT_TIME = 0;

    // estimated size in bytes, used to reserve free space for downloading a subtitle.
    private static final int ESTIMATED_SUBTITLE_SIZE = (int) DataUnit.KILOBYTES.toBytes(200f);

    // the max time allocated for a single subtitle language download
    private static final TimeSpan SUBTITLE_DOWNLOAD_TIMEOUT = TimeSpan.fromMinutes(5);

    /**
     * Event data attached to every download-time metric built in reportPlayersDownloadTime.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
        MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES,
        MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID);

    private final NetworkConnectionManager mNetworkConnectionManager;
    private final StorageHelper mStorageHelper;
    private final SubtitleConfig mSubtitleConfig;
    /**
     * Shared across all calls of this action: its log builder gathers one per-language log per
     * call, and its status is set to LOADED once the list runs out.
     */
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;

    /**
     * The language download listener to be notified when a language download completes.
     * May be null, in which case nothing is notified.
     */
    @Nullable
    private LanguageDownloadListener mLanguageDownloadListener;

    /**
     * Consumed from the front by call(). It is null until setSubtitleList runs, so calling call()
     * earlier throws a NullPointerException.
     */
    private List<Subtitle> mSubtitleList;

    /**
     * Production constructor; it takes the storage, config and connectivity collaborators from
     * their singletons.
     */
    SubtitleDownloadAction(@Nonnull final DownloadService downloadService,
                           @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        this(downloadService,
             StorageHelper.getInstance(),
             SubtitleConfig.getInstance(),
             NetworkConnectionManager.getInstance(),
             subtitlePluginResponseHolder);
    }

    @VisibleForTesting
    SubtitleDownloadAction(@Nonnull final DownloadService downloadService,
                           @Nonnull final StorageHelper storageHelper,
                           @Nonnull final SubtitleConfig subtitleConfig,
                           @Nonnull final NetworkConnectionManager networkConnectionManager,
                           @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        super(downloadService);
        mStorageHelper = checkNotNull(storageHelper, "storageHelper");
        mSubtitleConfig = checkNotNull(subtitleConfig, "subtitleConfig");
        mNetworkConnectionManager = checkNotNull(networkConnectionManager, "networkConnectionManager");
        mSubtitlePluginResponseHolder = checkNotNull(subtitlePluginResponseHolder, "subtitlePluginResponseHolder");
    }

    /**
     * Keeps the caller's list itself, so each call() removes an entry from that same list and the
     * list must support remove(0).
     */
    public void setSubtitleList(@Nonnull final List<Subtitle> subtitleList) {
        mSubtitleList = checkNotNull(subtitleList, "subtitleList");
    }

    /**
     * May be changed or cleared between calls; with null, downloads and disk hits are still logged
     * but nobody is notified.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        mLanguageDownloadListener = languageDownloadListener;
    }

    /**
     * Handles exactly one subtitle per call, or finishes when none are left. For example, a list
     * of two languages takes three calls: two that each handle one language, and a third that sets
     * no next action and reports success.
     */
    @Override
    public ContentPluginActionResult call() {

        final ContentFetcherPluginContext context = getPluginContext();

        // Throws IllegalStateException before anything is removed from the list if the plugin
        // context was never set.
        Preconditions.checkState(context != null, "Must initialize the plugin context");

        // The empty case ends the chain and marks the whole load as LOADED, even if earlier
        // languages failed.
        if (mSubtitleList.isEmpty()) {
            // Nothing left to download
            setNextAction(null);
            mSubtitlePluginResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
            return createSuccessfulResult("All subtitle languages downloaded");
        }

        // Run this action again for the next subtitle in the list
        setNextAction(this);

        // The stopwatch covers the whole call, including file resolution, and is read only on the
        // successful download path.
        final SubtitlePluginLog.Builder subtitleLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
        final Stopwatch timer = Stopwatch.createStarted(Tickers.androidTicker());

        // get next subtitle
        final Subtitle subtitle = mSubtitleList.remove(0);
        final String subtitleLanguageCode = subtitle.getLanguageCode();
        final SubtitleLanguage subtitleLanguage = new SubtitleLanguage(subtitle);
        // The trailer or content URL type picks the file names for both the new and the legacy
        // file, so a trailer never reuses a content file.
        final UrlType urlType = context.isTrailer()
                ? UrlType.TRAILER
                : UrlType.CONTENT;
        final SubtitleLanguageLog.SubtitleLanguageLogBuilder subtitleLanguageLogBuilder = SubtitleLanguageLog.newBuilder(subtitleLanguage);

        File subtitleDirectory = new File(context.getStoragePath(), "subtitles");
        final File subtitleFile = mSubtitleConfig.getSubtitleFileForTitle(subtitleDirectory, subtitleLanguage, urlType);
        // Existence is checked once here; the same result later chooses which file the disk branch
        // hands to the listener.
        final boolean newSubtitleFileExists = subtitleFile.exists();

        final File oldNarrativeFile = mSubtitleConfig.getLegacySubtitleFile(subtitleDirectory, subtitleLanguage, urlType);
        // A download happens only when neither file exists. For example, if only the legacy file
        // exists, the code takes the disk branch and reports a download time of 0.
        if (!newSubtitleFileExists && !oldNarrativeFile.exists()) {

            // Without a data connection the missing file cannot be downloaded
            if (!mNetworkConnectionManager.hasDataConnection()) {
                // Used only to word the warning for forced-narrative versus normal subtitles.
                final String type = subtitle.isForcedNarrative() ? "Narrative" : "Subtitle";

                PlayerDLog.warnf("%s file for language %s does not exist and we do not have a data connection to download it", type, subtitleLanguageCode);
                subtitleLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLogBuilder
                        .withSubtitleFileDownloadError(PluginLogConstants.DownloadError.NO_DATA_CONNECTION)
                        .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                        .build());
                // This subtitle has already been removed from the list, so a later call of this
                // action does not pick it up again.
                return createFailedResult(String.format("No data connection, cannot download subtitle"));
            }

            final String formattedSubtitleUrl;
            // Any exception from encoding the URL is caught, logged against this language as a
            // network-source failure, and turned into a failed result.
            try {
                // Ensure subtitle URL is properly encoded before attempting to download
                formattedSubtitleUrl = URLUtils.createEncodedURL(subtitle.getURL());
            } catch (final Exception e) {
                PlayerDLog.exceptionf(e, "DWNLD_SDK Failed to download subtitles due to invalid URL: %s", subtitle);

                subtitleLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLogBuilder.withSubtitleFileDownloadException(e)
                        .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                        .build());
                return createFailedResult(String.format("Failed to download subtitles due to invalid URL: %s", subtitle));
            }

            PlayerDLog.logf("DWNLD_SDK SubtitleDownloadAction downloading subtitle: %s", subtitleLanguageCode);

            final DownloadData<File> downloadData;
            // Both branches use the 5-minute timeout and reserve 200 KB. The retriable setting
            // only decides whether the download request names the AUXILIARY_REQUIRED priority
            // tier.
            if (mSubtitleConfig.isRetriableSubtitleDownloadsEnabled()) {
                downloadData = downloadFileDataFromURL(subtitleFile, formattedSubtitleUrl, SUBTITLE_DOWNLOAD_TIMEOUT, ESTIMATED_SUBTITLE_SIZE);
            } else {
                downloadData
                        = downloadFileDataFromURL(subtitleFile, formattedSubtitleUrl, SUBTITLE_DOWNLOAD_TIMEOUT, ESTIMATED_SUBTITLE_SIZE,
                        PriorityTier.AUXILIARY_REQUIRED);

            }

            final File subtitleReturnFile = downloadData.getDownloadData();

            // The player download time is reported before the null check, so failed downloads also
            // produce a metric.
            final long playerDownloadTime = downloadData.getDownloadTime();
            reportPlayersDownloadTime(playerDownloadTime);

            // A null file from the download service is the only download failure checked here.
            if (subtitleReturnFile == null) {
                PlayerDLog.warnf("DWNLD_SDK Subtitle file failed to download for language %s", subtitleLanguageCode);
                subtitleLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLogBuilder.withSubtitleFileDownloadError(PluginLogConstants.DownloadError.NULL_FILE)
                        .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                        .build());
                return createFailedResult(String.format("Subtitle file failed to download for subtitle: %s", subtitle));
            }

            // The stopwatch is stopped only on this path; the early returns leave it running and
            // discard it.
            final TimeSpan downloadSubtitleFileTimeSpan = new TimeSpan(timer.stop());
            // The listener receives the wall time of this whole call, not the player download time
            // reported as a metric.
            notifyDownloadedListener(subtitle, downloadSubtitleFileTimeSpan.getTotalMilliseconds(), subtitleReturnFile);
            // The logged size is read from the requested target path, not from the file the
            // download service returned.
            subtitleLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLogBuilder
                    .withSubtitleFileSize(subtitleFile.length())
                    .withSubtitleFileDownloadTime(downloadSubtitleFileTimeSpan.getTotalMilliseconds())
                    .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                    .build());
            return createSuccessfulResult(String.format("Subtitle file %s downloaded", subtitle));
        } else {
            // When both exist, the new-style file wins over the legacy one.
            final File resolvedSubtitleFile = newSubtitleFileExists ? subtitleFile : oldNarrativeFile;
            PlayerDLog.logf("Subtitle file %s already exists, skipping download", subtitleLanguageCode);
            notifyDownloadedListener(subtitle, SUBTITLE_DOWNLOAD_NO_EFFORT_TIME, resolvedSubtitleFile);
            subtitleLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLogBuilder
                    .withSubtitleFileSource(PluginLoadStatus.Source.DISK)
                    .withSubtitleFileSize(resolvedSubtitleFile.length())
                    .build());
            return createSuccessfulResult(String.format("Subtitle file %s already exists, skipping download", subtitle));
        }
    }

    /**
     * Reads the field once, so the null check and the call use the same listener even if it is
     * replaced in between.
     */
    private void notifyDownloadedListener(@Nonnull final Subtitle subtitle, long downloadTime, @Nonnull File subsFile) {
        final LanguageDownloadListener languageDownloadListener = mLanguageDownloadListener;
        if (languageDownloadListener != null) {
            languageDownloadListener.onLanguageDownload(subtitle, downloadTime, subsFile);
        }
    }

    private void reportPlayersDownloadTime(final long downloadTime) {
        // Builds a timer metric from the fixed name, the fixed start value and the given duration,
        // and hands it to the profiler.
        final SimpleTimerMetric simpleTimerMetric = new SimpleTimerMetric(METRIC_NAME, START_TIME, downloadTime, EVENT_DATA);
        Profiler.reportTimerMetric(simpleTimerMetric);
    }
}
