/*
 * Runs a download-only content session that fetches a title's whole streams to local storage
 * through a background download service. initialize() must be called first to supply the spec,
 * URLs, storage root, DRM scheme and parser. begin() then resolves a content URL, acquires the
 * manifest and selects video, audio and subtitle streams. It builds the session context and a
 * composite download task, starts that task, and records the protection header if the manifest is
 * encrypted. begin() and end() share a mutex and the cancelled/active flags, so once a session has
 * become active or has ended, further begin() calls do nothing. Progress queries read byte counts
 * from the download task, and most playback-oriented ContentSession operations throw
 * UnsupportedOperationException.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.PlayerBindState;
import com.amazon.avod.content.SmoothStreamingContentSessionEventTranslator;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualityPair;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.event.ContentEventSessionEnding;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.ContentMetadataAcquiredEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.PeriodAwareStreamIndex;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.StartAudioBitrateSelectionMode;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.StreamSelector;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeaderWithValidation;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.PsshFragmentAcquirer;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.VideoResolutionFilter;
import com.amazon.avod.content.smoothstream.storage.WriterScopedContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileStoreUtils;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.ContentUrlSelectorFactory;
import com.amazon.avod.content.urlvending.ContentUrlSwitchingPolicyFactory;
import com.amazon.avod.content.urlvending.QoeConfig;
import com.amazon.avod.content.urlvending.QoeEvaluator;
import com.amazon.avod.content.urlvending.QoeEvaluatorFactory;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.MultiPeriodTimelineManager;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation of ContentSession, which handles the ContentSession lifecycle step for downloading - using a background download service.
 */
public class BackgroundDownloadContentSession implements ContentSession {

    /**
     * Used as the first-period index when collecting allowed resolutions, and as both indices when
     * picking a subtitle stream's quality level.
     */
    private static final int ZERO_INDEX = 0;

    /**
     * Held for the whole of begin() and end(), so a teardown cannot interleave with a
     * half-finished begin and the cancelled/active flags change together.
     */
    private final Object mStartStopMutex = new Object();

    @Nonnull
    private final NetworkHistoryManager mNetworkHistoryManager;

    @Nonnull
    private final ContentManagementEventBus mContentEventDispatcher;

    @Nonnull
    private final ManifestAcquirerInterface mManifestAcquirer;

    @Nonnull
    private final PsshFragmentAcquirer mPsshFragmentAcquirer;

    @Nonnull
    private final StreamSelector mStreamSelector;

    @Nonnull
    private final WriterScopedContentStore mScopedContentStore;

    @Nonnull
    private final QualityLevelClamperFactory mClamperFactory;

    @Nonnull
    private final PlaybackNativeLibrariesLoader mLibraryLoader;

    /**
     * Not annotated, but the constructor still rejects null for it like the other dependencies.
     */
    private final DownloadService mDownloadService;

    @Nonnull
    private final MediaQualityConfig mMediaQualityConfig;

    /**
     * Created unstarted with the Android ticker and handed to the session context in
     * initializeModels.
     */
    private final Stopwatch mManifestAcquiryStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());

    @Nonnull
    private final SmoothStreamingContentSessionEventTranslator mEventTranslator;

    @Nonnull
    private final ContentUrlSelectorFactory mContentUrlSelectorFactory;

    @Nonnull
    private final ContentUrlSwitchingPolicyFactory mContentUrlSwitchingPolicyFactory;

    @Nonnull
    private final SmoothStreamingPlaybackConfig mConfig;

    @Nonnull
    private final LifecycleProfiler mLifecycleProfiler;

    private final int mAppUid;

    @Nonnull
    private final PlaybackEventReporter mPlaybackEventReporter;

    private final QoeEvaluator mQoeEvaluator;

    private final ManifestCapturerInterface mManifestCapturer;

    private final MultiPeriodTimelineManager mMultiPeriodTimelineManager;

    private final HeuristicsConfigStore mHeuristicsConfigStore;

    /**
     * Null until begin() creates it; getConsumptionId() and getContentUrlSelector() can therefore
     * return null before begin.
     */
    private ContentUrlSelector mContentUrlSelector = null;

    private File mStoragePath;

    private AudioVideoUrls mAudioVideoUrls;

    private VideoSpecification mVideoSpecification;

    /**
     * Assigned only in initializeModels. On the first begin() it is passed to the content store
     * before that assignment, so the store receives null there.
     */
    private ContentSessionContext mContext;

    private Manifest mManifest;

    private PlayableContent mPlayableContent;

    private StreamSelections mSelectedStreams;
    
    private ManifestParser mManifestParser;

    /**
     * Read and written only under mStartStopMutex; end() sets it and nothing clears it, so an
     * ended session can never begin again.
     */
    private boolean mIsCancelled = false;

    /**
     * Volatile because isActive() reads it without taking the mutex.
     */
    private volatile boolean mIsActive = false;

    /**
     * This flag and the next are only created here and handed to the manifest acquirer during
     * begin().
     */
    private final AtomicBoolean mIsAcquiringManifest = new AtomicBoolean(false);

    private final AtomicBoolean mIsParsingManifest = new AtomicBoolean(false);

    private DrmScheme mDrmScheme = null;

    /**
     * Built in initializeModels; stays null if begin() fails before that point, which is why end()
     * null-checks it.
     */
    private DownloadTask mContentDownloader;

    /**
     * Null until initializeModels succeeds, so getReadyToWatch() returns null before that.
     */
    private ReadyToWatch mReadyToWatch;

    /**
     * Read once from the MediaQualityConfig singleton, not from the injected mMediaQualityConfig.
     * When true, allowed resolutions are gathered across all periods instead of only the first.
     */
    private final boolean mScanAllPeriodsForHighestBitrate;

    public BackgroundDownloadContentSession(@Nonnull final NetworkHistoryManager networkHistoryManager,
            @Nonnull final ContentManagementEventBus eventBus,
            @Nonnull final ManifestAcquirerInterface manifestAcquirer,
            @Nonnull final PsshFragmentAcquirer psshFragmentAcquirer,
            @Nonnull final StreamSelector streamSelector,
            @Nonnull final WriterScopedContentStore contentStore,
            @Nonnull final QualityLevelClamperFactory clampFactory,
            @Nonnull final PlaybackNativeLibrariesLoader libraryLoader,
            @Nonnull final ContentUrlSelectorFactory contentUrlSelectorFactory,
            @Nonnull final ContentUrlSwitchingPolicyFactory contentUrlSwitchingPolicyFactory,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final LifecycleProfiler lifecycleProfiler,
            final DownloadService downloadService,
            @Nonnull final MediaQualityConfig mediaQualityConfig,
            @Nonnull final SmoothStreamingContentSessionEventTranslator smoothStreamingContentSessionEventTranslator,
            final int appUid,
            @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final ManifestCapturerInterface manifestCapturer,
            @Nonnull final HeuristicsConfigStore heuristicsConfigStore) {
        // Every injected dependency is null-checked here, so a missing one fails at construction
        // with a NullPointerException that names the argument, rather than later during begin().
        mNetworkHistoryManager = Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        mContentEventDispatcher = Preconditions.checkNotNull(eventBus, "eventBus");
        mManifestAcquirer = Preconditions.checkNotNull(manifestAcquirer, "manifestAcquirer");
        mPsshFragmentAcquirer = Preconditions.checkNotNull(psshFragmentAcquirer, "psshFragmentAcquirer");
        mStreamSelector = Preconditions.checkNotNull(streamSelector, "streamSelector");
        mScopedContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mClamperFactory = Preconditions.checkNotNull(clampFactory, "clamperFactory");
        mLibraryLoader = Preconditions.checkNotNull(libraryLoader, "libraryLoader");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mEventTranslator = Preconditions.checkNotNull(smoothStreamingContentSessionEventTranslator, "smoothStreamingContentSessionEventTranslator");
        mContentUrlSelectorFactory = Preconditions.checkNotNull(contentUrlSelectorFactory, "contentUrlSelectorFactory");
        mContentUrlSwitchingPolicyFactory = Preconditions.checkNotNull(
                contentUrlSwitchingPolicyFactory, "contentUrlSwitchingPolicyFactory");
        mConfig = Preconditions.checkNotNull(config, "config");
        mLifecycleProfiler = Preconditions.checkNotNull(lifecycleProfiler, "lifecycleProfiler");
        mAppUid = appUid;
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        // The QoE evaluator and timeline manager are built here rather than injected; the timeline
        // manager stays empty until initializeModels feeds it period durations.
        mQoeEvaluator = QoeEvaluatorFactory.INSTANCE.newQoeEvaluator(QoeConfig.INSTANCE);
        mManifestCapturer = Preconditions.checkNotNull(manifestCapturer, "manifestCapturer");
        mMultiPeriodTimelineManager = new MultiPeriodTimelineManager();
        mHeuristicsConfigStore = Preconditions.checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
        mScanAllPeriodsForHighestBitrate = MediaQualityConfig.INSTANCE.getScanAllPeriodsForHighestBitrate();
    }

    /**
     * Supplies the per-download inputs that begin() depends on, and must be called before it.
     * Calling it again simply replaces the stored values.
     */
    public void initialize(
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final AudioVideoUrls audioVideoUrls,
            @Nonnull final File rootDirectoryPath,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final ManifestParser manifestParser) {
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpec");
        mStoragePath = Preconditions.checkNotNull(rootDirectoryPath, "storagePath");
        mAudioVideoUrls = Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls");
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mManifestParser = Preconditions.checkNotNull(manifestParser, "manifestParser");
    }

    @Override
    public void setListener(final ContentSessionEventListener listener) {
        // The translator owns the listener; this session only forwards it and brackets the
        // translator with begin() and end().
        mEventTranslator.setListener(listener);
    }

    @Override
    public void begin() throws MediaException {
        synchronized (mStartStopMutex) {
            // A second begin after success, or any begin after end, returns silently without work
            // or error.
            if (mIsCancelled || mIsActive) {
                return;
            }

            // This runs outside the try, so a library-load failure throws without a fatal event or
            // teardown and leaves the flags untouched, allowing a later begin() to retry.
            waitForNativeLibrariesInitialization();

            // Started before the try so that end(), called from the catch, can end it on any
            // ContentException below.
            mEventTranslator.begin();

            try {
                // A NullPointerException from this check is not a ContentException, so the catch
                // below does not handle it.
                Preconditions.checkNotNull(mAudioVideoUrls, "must call initialize before calling begin");

                // The selector first gets a manifest switching policy; initializeModels replaces
                // it with a fragment policy once the manifest is in hand.
                mContentUrlSelector = mContentUrlSelectorFactory.newContentUrlSelector(mAudioVideoUrls,
                        mContentEventDispatcher,
                        false,
                        false,
                        false,
                        null);

                mContentUrlSelector.setContentUrlSwitchingPolicy(mContentUrlSwitchingPolicyFactory.newContentUrlSwitchingPolicyForManifest());

                PlayerDLog.logf("Starting Download ContentSession for %s using url %s, session type %s",
                        mVideoSpecification,
                        mContentUrlSelector.getCurrentContentUrl(),
                        ContentSessionType.DOWNLOAD);

                mPlayableContent = PlayableContent.newPlayableContent(mVideoSpecification);

                // The store begins before the manifest is fetched, so end() must end it whenever
                // mPlayableContent was created.
                mScopedContentStore.begin(mPlayableContent, ContentSessionType.DOWNLOAD,
                        mContentEventDispatcher, mContext);

                // Blocks until the manifest is fetched and parsed. The two AtomicBooleans let the
                // acquirer expose which phase it is in.
                mManifest = mManifestAcquirer.getManifestFromUrl(
                        mContentUrlSelector,
                        mAudioVideoUrls.getEncodeId(),
                        mStoragePath,
                        mPlayableContent,
                        ContentSessionType.DOWNLOAD,
                        false,
                        mDrmScheme,
                        mLifecycleProfiler,
                        null,
                        mVideoSpecification.getContentType(),
                        mContentEventDispatcher,
                        mIsAcquiringManifest,
                        mIsParsingManifest);

                // Order matters: initializeModels builds mContext and mContentDownloader, and both
                // start() and setProtectionHeader() depend on them. Because downloading starts
                // before the header is resolved, a header failure must stop the running task,
                // which end() does from the catch.
                initializeModels();
                mContentDownloader.start();
                setProtectionHeader();

                // Set only after every step above succeeds. A failed begin releases what it had
                // started in the catch below.
                mIsActive = true;
            } catch (final ContentException e) {
                // The consumption id comes from the selector and is null if begin() failed before
                // the selector existed; mPlayableContent may likewise still be null.
                mContentEventDispatcher.postEvent(new FatalContentEventError(mPlayableContent, ContentSessionType.DOWNLOAD, e, getConsumptionId(), ContentSessionType.DOWNLOAD));
                // Marked active so that end() stops the downloader and shuts down what was started.
                mIsActive = true;
                // end(false) stops the downloader, ends the store and shuts down the event bus and
                // acquirer. It also sets mIsCancelled, so this session cannot be begun again after
                // the exception is rethrown.
                end(false);
                throw e;
            }
        }
    }

    /**
     * waitForInitialization() returns false when loading failed, and that result is turned into a
     * ContentException with a dedicated error code.
     */
    private void waitForNativeLibrariesInitialization() throws ContentException {
        if (!mLibraryLoader.waitForInitialization()) {
            final String errorMessage = "Failed to load the playback native libraries!";
            PlayerDLog.errorf(errorMessage);
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES, errorMessage);
        }
    }

    @Override
    public void refreshManifest() throws MediaException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void end(final boolean override) {
        synchronized (mStartStopMutex) {
            // Posted before the state check, so every call posts a session-ending event, including
            // repeated calls or calls made before begin() succeeded.
            mContentEventDispatcher.postEvent(new ContentEventSessionEnding(mPlayableContent, ContentSessionType.DOWNLOAD));

            if (mIsCancelled || !mIsActive) {
                return;
            }

            // Both flags flip before any teardown step, so isActive() reports false at once and a
            // concurrent begin() sees a cancelled session.
            mIsCancelled = true;
            mIsActive = false;

            if (mContentDownloader != null) {
                mContentDownloader.stop();
            }

            mEventTranslator.end();

            // A store failure is only logged, so the event bus, acquirer, manifest and parser
            // below are still shut down.
            try {
                if (mPlayableContent != null) {
                    mScopedContentStore.end(ContentSessionType.DOWNLOAD, mPlayableContent, mAudioVideoUrls.getEncodeId());
                }
            } catch (final ContentException e) {
                PlayerDLog.errorf(e.getMessage());
            }

            // Shut down after the session-ending event above has been posted on it.
            mContentEventDispatcher.shutdown();
            mManifestAcquirer.shutdown();

            // The manifest and parser are non-null only if begin() got far enough to obtain them.
            if (mManifest != null) {
                mManifest.release();
            }
            if (mManifestParser != null) {
                mManifestParser.reset();
            }
        }
    }

    /**
     * Builds, in order: stream selection, a resolution clamp, the session context, the timeline,
     * the download URI list, the download task and the ready-to-watch tracker. It finishes with a
     * disk-space check that can fail begin() with DISK_FULL.
     */
    private void initializeModels() throws ContentException {
        final MediaQuality mediaQuality = mVideoSpecification.getMediaQuality();

        mSelectedStreams = mStreamSelector.selectStreams(true,
                mManifest,
                ContentSessionType.DOWNLOAD,
                mVideoSpecification.getAudioFormat(),
                mVideoSpecification.getAudioLanguage(),
                mVideoSpecification.getAudioTrackIds(),
                mVideoSpecification.getPreferredAudioTrackIds(),
                mVideoSpecification.getPrimaryAudioTrackId(),
                mNetworkHistoryManager,
                null,
                StartAudioBitrateSelectionMode.AUDIO_FORMAT_BASED,
                mStoragePath,
                mAudioVideoUrls.getEncodeId(),
                mPlayableContent,
                mediaQuality,
                mVideoSpecification.getContentType());
        PlayerDLog.logf("Selected streams: %s", mSelectedStreams);

        final StreamIndex videoStreamIndex = mSelectedStreams.getVideoStream();
        // The clamper comes from server-configurable rules for this manifest; the filter applies
        // it to the chosen video stream to yield the resolutions the context will allow.
        final QualityLevelClamper clamper =
                mClamperFactory.newServerConfigurableQualityLevelClamper(mManifest);
        final VideoResolutionFilter filter = new VideoResolutionFilter(clamper, videoStreamIndex);
        // The downloader writes single files, so the download store is expected to be a file
        // store.
        Preconditions2.checkArgumentWeakly(
                mScopedContentStore.getContentStoreType(ContentSessionType.DOWNLOAD) == ContentStoreType.FILESTORE,
                "Content Store type doesn't match BackgroundDownloadContentStore type");
        // For example, with three periods this either merges resolutions from all three or takes
        // only period 0's list.
        VideoResolution[] allowedResolutions = mScanAllPeriodsForHighestBitrate ? filter.getAllResolutions()
                : filter.getResolutions(ZERO_INDEX);

        // Bandwidth stats are either the process-wide shared instance or a fresh instance keyed by
        // the app uid, depending on config.
        mContext = ContentSessionContext.create(
                mPlayableContent,
                mVideoSpecification,
                ContentSessionType.DOWNLOAD,
                mManifest,
                mAudioVideoUrls,
                mSelectedStreams,
                allowedResolutions,
                mConfig,
                null,
                mManifestAcquiryStopwatch,
                LiveStreamingPlaybackConfig.getInstance(),
                mStoragePath,
                mNetworkHistoryManager,
                null,
                mConfig.useSharedBandwidthStatsInstance() ?
                        MediaSystemSharedDependencies.getInstance().getBandwidthStats() :
                        BandwidthStats.newInstance(mAppUid),
                mContentUrlSelector,
                mPlaybackEventReporter,
                mClamperFactory,
                clamper,
                PlayerBindState.UNATTACHED,
                mQoeEvaluator,
                mScopedContentStore,
                DownloadStoreType.SINGLE_FILE,
                mHeuristicsConfigStore);
        // Feeds each period's duration in milliseconds into the timeline manager returned by
        // getMultiPeriodTimelineManager().
        mMultiPeriodTimelineManager.init(mManifest.getPeriodDurationsInMs());

        // From here on, URL switching follows the fragment policy, which covers the downloads that
        // follow.
        mContentUrlSelector.setContentUrlSwitchingPolicy(mContentUrlSwitchingPolicyFactory.newContentUrlSwitchingPolicyForFragment());

        // Picks one video quality level for the whole download: the closest level at or under the
        // download bitrate cap for the spec's media quality, the context's max resolution and the
        // stream's codec, also limited to that resolution.
        final VideoQualityLevel videoLevel =
                videoStreamIndex.getClosestQualityLevelWithResolutionCap(
                        0,
                        mMediaQualityConfig.getVideoDownloadBitrateCap(
                                mediaQuality, mContext.getMaxResolution(), videoStreamIndex.getFourCC()),
                        mContext.getMaxResolution());

        // Multi-period manifests need per-period URIs matched by asset id; a single-period
        // manifest needs one URI per selected stream.
        final List<SmoothStreamingURI> downloadableFiles = mManifest.isMultiPeriod() ?
                getMultiPeriodStreamsToDownload(videoLevel) : getSinglePeriodStreamsToDownload(videoLevel);
        final SingleFileDownloadConfig downloadConfig = SingleFileDownloadConfig.getInstance();
        try {
            // An IOException while preparing the task becomes DISK_ERROR, carrying only its
            // message.
            mContentDownloader = CompositeDownloader.newDownloadTask(downloadableFiles, mDownloadService,
                    mStoragePath, mContentEventDispatcher, mContentUrlSelector, mPlayableContent, downloadConfig, mScopedContentStore, mContext);
        } catch (final IOException e) {
            throw new ContentException(ContentException.ContentError.DISK_ERROR, e.getMessage());
        }
        // Ready-to-watch is judged from the downloader's progress against the content duration,
        // with a configured percentage delta.
        mReadyToWatch = new SingleFileDownloaderReadyToWatch(mContentDownloader, mContext.getDuration(),
                mConfig.getSingleFileReadyToWatchDeltaPercentage());

        final long totalFreeBytes = DiskUtils.getDiskSpace(mStoragePath.getAbsolutePath());
        final long currentDownloadedBytes = mContentDownloader.getDownloadedSizeBytes();
        final long remainingBytesToDownload = mContentDownloader.getTotalSizeBytes() - currentDownloadedBytes;
        final long reservedSpaceBytes = DataUnit.MEGABYTES.toBytes(downloadConfig.getReservedSizeMegaBytes());
        // Disk full condition is true if there are still bytes remaining to download and total free disk space has fallen below
        // a certain threshold.
        if (remainingBytesToDownload > 0 && remainingBytesToDownload + reservedSpaceBytes >= totalFreeBytes) {
            throw new ContentException(ContentException.ContentError.DISK_FULL);
        }
    }

    @Nonnull
    private List<SmoothStreamingURI> getSinglePeriodStreamsToDownload(@Nonnull final QualityLevel videoLevel) {
        final List<SmoothStreamingURI> downloadableFiles = Lists.newArrayList();
        downloadableFiles.add(new SmoothStreamingURI(mSelectedStreams.getVideoStream(), videoLevel,
                mSelectedStreams.getVideoStream().getNumChunks() - 1));

        for (final AudioStreamAndQualityPair audioStreamAndQualityPair :
                mSelectedStreams.getAudioStreamAndQualityPairs()) {

            final StreamIndex audioStream = audioStreamAndQualityPair.getAudioStream();
            downloadableFiles.add(new SmoothStreamingURI(audioStream,
                    audioStreamAndQualityPair.getAudioQualityLevel(), audioStream.getNumChunks() - 1));
        }
        return downloadableFiles;
    }

    @Nonnull
    private List<SmoothStreamingURI> getMultiPeriodStreamsToDownload(@Nonnull final QualityLevel videoLevel) throws ContentException {
        final List<SmoothStreamingURI> downloadableFiles = Lists.newArrayList();
        for (final PeriodView.Period p : ((PeriodAwareStreamIndex)mSelectedStreams.getVideoStream()).getPeriodView().getPeriods()) {

            final StreamIndex videoStream = p.getStreamIndex();
            SmoothStreamingURI videoUri = new SmoothStreamingURI(videoStream, videoLevel, videoStream.getNumChunks() - 1);
            // The video URI is validated first, so its asset id is non-null when it is compared
            // against audio and subtitles.
            validateMultiPeriodUriToDownload(videoUri);
            downloadableFiles.add(videoUri);

            for (final AudioStreamAndQualityPair audioStreamAndQualityPair : mSelectedStreams.getAudioStreamAndQualityPairs()) {

                // Every audio period is scanned for every video period, so the work grows as video
                // periods × audio pairs × audio periods.
                for (final PeriodView.Period audioPeriod : ((PeriodAwareStreamIndex) audioStreamAndQualityPair.getAudioStream()).getPeriodView().getPeriods()) {

                    final StreamIndex audioStream = audioPeriod.getStreamIndex();
                    final SmoothStreamingURI audioUri = new SmoothStreamingURI(audioStream, audioStreamAndQualityPair.getAudioQualityLevel(),
                            audioStream.getNumChunks() - 1);
                    //Include Audio if there is matching Video Id
                    if (Objects.equals(SingleFileStoreUtils.getAssetId(videoUri.getStream(), videoUri.getChunkIndex()),
                            SingleFileStoreUtils.getAssetId(audioUri.getStream(), audioUri.getChunkIndex()))) {
                        validateMultiPeriodUriToDownload(audioUri);
                        // Relies on SmoothStreamingURI equality to keep a shared audio asset from
                        // being queued twice; subtitle URIs below get no such check.
                        if (!downloadableFiles.contains(audioUri)) {
                            downloadableFiles.add(audioUri);
                        }
                    }
                }
            }

            if (mSelectedStreams.getSubtitleStreamList() != null) {
                for (final StreamIndex streamIndex: mSelectedStreams.getSubtitleStreamList()) {
                    final PeriodAwareStreamIndex subtitleStream = (PeriodAwareStreamIndex)streamIndex;
                    if (subtitleStream != null) {
                        for (final PeriodView.Period subtitlePeriod : subtitleStream.getPeriodView().getPeriods()) {

                            final StreamIndex subtitleStreamIndex = subtitlePeriod.getStreamIndex();
                            // Subtitles have no chosen level, so the quality level at indices (0,
                            // 0) is used.
                            final SmoothStreamingURI subtitleUri = new SmoothStreamingURI(subtitleStreamIndex, subtitleStreamIndex.getQualityLevel(ZERO_INDEX, ZERO_INDEX),
                                    subtitleStreamIndex.getNumChunks() - 1);
                            //Include Subtitle if there is matching Video Id
                            if (Objects.equals(SingleFileStoreUtils.getAssetId(videoUri.getStream(), videoUri.getChunkIndex()),
                                    SingleFileStoreUtils.getAssetId(subtitleUri.getStream(), subtitleUri.getChunkIndex()))) {
                                validateMultiPeriodUriToDownload(subtitleUri);
                                downloadableFiles.add(subtitleUri);
                            }
                        }
                    }
                }
            }
        }
        return downloadableFiles;
    }

    /**
     * Each multi-period URI must map to an asset id, since matching and storage depend on it; a
     * null id fails begin() as MALFORMED_MANIFEST with the URI in the message.
     */
    private void validateMultiPeriodUriToDownload(@Nonnull final SmoothStreamingURI uri) throws ContentException {
        if (SingleFileStoreUtils.getAssetId(uri.getStream(), uri.getChunkIndex()) == null) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST,
                    String.format(Locale.US, "Null content id for multi period download, uri: %s", uri));
        }
    }

    /**
     * Does nothing for clear content. Otherwise it takes the header from the manifest, falls back
     * to reading it from a PSSH fragment if the manifest has none, and optionally wraps it for
     * validation. It stores the header in the context state and announces its base64 data with a
     * metadata event.
     */
    private void setProtectionHeader() throws ContentException {
        if (mManifest.isEncrypted()) {
            ProtectionHeader ph = mManifest.getProtectionHeader();
            if (ph == null) {
                 ph = mPsshFragmentAcquirer.getProtectionHeaderFromFragment(
                         -1, mContentUrlSelector, mContext, true, null);
            }

            if (mConfig.shouldValidateProtectionHeaderBeforeUsing()) {
                ph = ProtectionHeaderWithValidation.fromRawProtectionHeader(ph);
            }

            try {
                // A header that fails to parse surfaces as CDN_ERROR, keeping the IOException as
                // its cause.
                mContext.getState().setProtectionHeaderIfUnset(ph, null);
            } catch (final IOException e) {
                throw new ContentException(ContentException.ContentError.CDN_ERROR, "Error parsing the PSSH: ", e);
            }
            mContentEventDispatcher.postEvent(new ContentMetadataAcquiredEvent(mContext.getContent(), mContext.getSessionType(), ph.getBase64EncodedData()));
        }
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean isBeginInProgress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentManagementEventBus getEventDispatcher() {
        return this.mContentEventDispatcher;
    }

    @Override
    public boolean isEncryptedContent() {
        // mContext is non-null only after initializeModels ran.
        Preconditions.checkState(mContext != null, "Must call begin() before isEncryptedContent()!");
        return mContext.getManifest().isEncrypted();
    }

    @Override
    @Nullable
    public byte[] getVideoDefaultKeyId() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public byte[] getAudioDefaultKeyId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEncodedEncryptionHeader() throws ContentException {
        Preconditions.checkState(mContext != null, "Must call begin() before getEncodedEncryptionHeader()!");
        // Returns null when no video header was recorded, for example for unencrypted content
        // where setProtectionHeader() stores nothing.
        final ProtectionHeader videoPH = mContext.getState().getVideoProtectionHeader();
        if (videoPH == null) {
            return null;
        }
        return videoPH.getBase64EncodedData();
    }

    @Override
    public ContentSessionContext getContext() {
        Preconditions.checkState(mContext != null, "Must call begin() before getContext()!");
        return mContext;
    }

    @Override
    public ReadyToWatch getReadyToWatch() {
        return mReadyToWatch;
    }

    @Override
    public PlaybackSessionProtocol getProtocol() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMediaQuality(final MediaQuality quality) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVideoQualityOverride(@Nullable final QualityLevel qualityLevel) {
        throw new UnsupportedOperationException("setVideoQualityOverride");
    }

    @Override
    public void setMaxResolution(final VideoResolution.ResolutionBand maxResolutionBand) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPlaybackPerformanceReport(final PlaybackPerformanceReport playbackPerformanceReport) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPlaybackRestrictedToBufferedContent(final boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWANStreamingStatus(final boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDownloadedTimeAfterPositionInNanos(final long currentPosition) {
        // Estimates downloaded playback time by assuming bytes map linearly to duration.
        Preconditions.checkState(mContext != null, "Must call begin() before getDownloadedTimeAfterPositionInNanos()!");

        // Example: a one-hour title is 3.6e12 ns. With 25% of bytes downloaded that gives 9e11 ns,
        // and at position 3e11 the result is 6e11 ns. The double cast avoids integer division; 0/0
        // bytes yields NaN, which the long cast turns into 0.
        final double availableTimeInNanos = mContext.getDuration().getTotalNanoSeconds() * (mContentDownloader.getDownloadedSizeBytes() /
                (double) mContentDownloader.getTotalSizeBytes());

        // Negative when the position is beyond the portion estimated as downloaded.
        return (long) (availableTimeInNanos - currentPosition);
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long nanos) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        // Example: 500 MB total with 120 MB downloaded returns the bytes for 380 MB. A finished
        // download returns 0.
        Preconditions.checkState(mContentDownloader != null, "Must call begin() before getRemainingNeededSizeInBytes()!");
        final long totalSizeBytes = mContentDownloader.getTotalSizeBytes();
        final long availableSizeBytes = mContentDownloader.getDownloadedSizeBytes();
        return totalSizeBytes - availableSizeBytes;
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        Preconditions.checkState(mContentDownloader != null, "Must call begin() before getTotalNeededSizeInBytes()!");
        return mContentDownloader.getTotalSizeBytes();
    }

    @Override
    public TimeSpan getLastAvailableTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nonnull
    public Set<String> getAvailableAudioLanguages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getTimeWindowStartMillis() throws ContentException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getTimeWindowEndMillis() throws ContentException {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public String getCurrentAudioLanguage() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public String getCurrentAudioTrackId() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public ContentUrlSelector getContentUrlSelector() {
        return mContentUrlSelector;
    }

    /**
     * The context is created UNATTACHED and this session ignores later bind-state changes.
     */
    @Override
    public void notifyPlayerBindStateChange(@Nonnull PlayerBindState playerBindState) {
        // NOP
    }

    @Override
    public boolean shouldSwitchAudioAdaptationSet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean secondaryDownloadsAllowed() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean verifyAudioCachedContent(final long position) throws ContentException {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
        // Available once initialize() has run, even before begin().
        Preconditions.checkNotNull(mAudioVideoUrls, "AudioVideoUrls is null inside ContentSession");
        return mAudioVideoUrls.getAudioTrackMetadataList();
    }

    @Override
    @Nullable
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    @Override
    @Nonnull
    public ImmutableSet<AudioFormat> getAudioFormatSet() {
        Preconditions.checkState(mManifest != null, "Must call begin() before getAudioFormatList()!");
        // Lists the supported audio streams up to AudioFormat.MAX in the spec's language and
        // reduces them to the distinct formats they offer.
        final List<StreamIndex> audioStreams = mStreamSelector
                .getSupportedAudioStreams(mManifest, AudioFormat.MAX, mVideoSpecification.getAudioLanguage());
        return AudioTrackUtils.getAvailableAudioFormats(audioStreams);
    }

    @Override
    @Nonnull
    public AudioFormat getCurrentAudioFormat() {
        Preconditions.checkState(mManifest != null, "Must call begin() before getAudioFormatList()!");
        // Reports the format of the selected level on the primary selected audio stream.
        final StreamIndex audioStreamIndex = mSelectedStreams.getAudioStream();
        return mSelectedStreams.getSelectedAudioQualityLevelForStreamIndex(audioStreamIndex).getAudioFormat();
    }

    @Override
    @Nullable
    public String getConsumptionId() {
        // The id is the session id of whichever content URL the selector currently points at, so
        // it can change if the selector switches URLs.
        return mContentUrlSelector != null ? mContentUrlSelector.getCurrentContentUrl().getSessionId() : null;
    }

    @Override
    @Nonnull
    public ManifestCapturerInterface getManifestCapturer() {
        return mManifestCapturer;
    }

    @Override
    public int getBitrateCapBps(final int minIndex, final boolean throwIfClampedToMin) {
        Preconditions.checkState(mSelectedStreams != null && mContext != null, "Must call begin() before getBitrateCapBps()!");

        // Derived only from config, using the streaming cap for the state's current media quality,
        // max resolution and codec; it is not the download cap that initializeModels used.
        return mMediaQualityConfig.getVideoStreamingBitrateCap(mContext.getState().getMediaQuality(), mContext.getMaxResolution(),
                mSelectedStreams.getVideoStream().getFourCC());
    }

    @Override
    @Nonnull
    public QualityLevel getResolutionCap(final int minIndex, final int totalMemory) {
        Preconditions.checkState(mSelectedStreams != null && mContext != null, "Must call begin() before getResolutionCap()!");
        final StreamIndex videoStreamIndex = mSelectedStreams.getVideoStream();
        // A negative minIndex is raised to 0 before looking up the first level at or above it,
        // starting from the video stream's consumption head.
        return videoStreamIndex.getQualityLevelGreaterThanEqual(
                mContext.getState().getConsumptionHead(videoStreamIndex.getIndex()), minIndex < 0 ? 0 : minIndex);
    }

    @Override
    @Nonnull
    public MultiPeriodTimelineManager getMultiPeriodTimelineManager() {
        return mMultiPeriodTimelineManager;
    }

    @Override
    @Nonnull
    public TimeSpan getStartTime() {
        return mVideoSpecification.getStartTime();
    }

    @Override
    public void haltBegin() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    @Override
    public List<QualityLevel> getQualityLevelsForGivenAudioStream(@Nonnull final String audioLanguage) {
        Preconditions.checkState(mManifest != null, "Must call begin() before getQualityLevelsForGivenAudioStream()!");
        final List<QualityLevel> qualityLevels = Lists.newArrayList();
        // Concatenates the index-0 sorted quality levels of every supported stream in the given
        // language; returns an empty list when none match.
        for (final StreamIndex s : mStreamSelector.getSupportedAudioStreams(mManifest, AudioFormat.MAX, audioLanguage)) {
            qualityLevels.addAll(Arrays.asList(s.getSortedQualityLevels(0)));
        }
        return qualityLevels;
    }

    @Override
    public AuditPing getAuditPing() {
        // A download session exposes no audit ping, so callers must handle null.
        return null;
    }

    @Nullable
    @Override
    public ContentException getLastFatalError() {
        // Fatal errors are reported through events and the exception thrown from begin(), not
        // stored here.
        return null;
    }

    @Nullable
    @Override
    public TimeShiftPolicy getTimeShiftPolicy() {
        // No time-shift policy exists for a download session.
        return null;
    }

    @Override
    public boolean hasSingleAudioTrackAuxCard() {
        // Constant answers: a download session never reports a single-track aux card or a restart.
        return false;
    }

    @Override
    public boolean isRestarting() {
        return false;
    }
}
