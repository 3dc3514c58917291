package com.amazon.avod.content;

import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.QoeEvaluatorInterface;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.downloadservice.internal.DownloadServiceConfig;
import com.amazon.avod.media.framework.network.NetworkHistory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererBufferTracker;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.throughput.BandwidthStats;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class encapsulates various data relevant to an instance of ContentSession.
 */
public class ContentSessionContext {

    /**
     * See {@link #getState}
     */
    private final ContentSessionState mState;

    /**
     * See {@link #getSessionType()}
     */
    private final ContentSessionType mSessionType;

    /**
     * See {@link #getManifest()}
     */
    private final Manifest mManifest;

    /**
     * See {@link #getAudioVideoUrls()}
     */
    private final AudioVideoUrls mAudioVideoUrls;

    /**
     * See {@link #getStreamSelections()}
     */
    private final StreamSelections mStreamSelections;

    /**
     * See {@link #getAvailableResolutions()}
     */
    private final VideoResolution[] mResolutions;

    /**
     * See {@link #getContent()}
     */
    private final PlayableContent mContent;

    /**
     * @see {@link #getSpecification()}
     */
    private final VideoSpecification mVideoSpec;

    /**
     * @see {@link #getConfig()}
     */
    private final SmoothStreamingPlaybackConfig mConfig;

    /**
     * See {@link #getHeuristics()}
     */
    private final Heuristics mHeuristics;

    /**
     * See {@link #getHeuristicsState()}
     */
    private final ByteBuffer mHeuristicsState;

    /**
     * See {@link #getStoragePath()}
     */
    private final File mStoragePath;

    /**
     * See {@link #getBandwidthStats()}
     */
    private final BandwidthStats mBandwidthStats;

    /**
     * See {@link #getContentUrlSelector()}
     */
    private final ContentUrlSelector mContentUrlSelector;

    /**
     * The PlaybackEventReporter for this session
     */
    private final PlaybackEventReporter mPlaybackEventReporter;

    /**
     * A factory for creating quality level clamper instances.
     */
    private final QualityLevelClamperFactory mClamperFactory;

    /**
     * The {@link QualityLevelClamper} used by the {@link ContentSession}.
     */
    private final QualityLevelClamper mClamper;

    /**
     * The {@link QoeEvaluatorInterface} used by the content session.
     */
    private final QoeEvaluatorInterface mQoeEvaluator;

    /**
     * Storage for Live (stream) configuration values.
     */
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;

    /**
     * Whether or not a manifest refresh should be used for live content.
     */
    private final boolean mIsManifestRefreshEnabledForLive;

    /**
     * Duration of the content that needs to be cached in order to start or resume playback.
     */
    private boolean mAreConfigsCached = false;
    /**
     * These are not final because recacheConfigs overwrites them. They are first set by
     * cacheConfigs during construction.
     */
    private TimeSpan mRequiredBufferDurationForPlaybackStart;
    private TimeSpan mRequiredBufferDurationForPlaybackResume;

    private final SmoothStreamingContentStore mContentStore;
    private final RendererBufferTracker mRendererBufferTracker;
    private final ContentStoreType mContentStoreType;
    private final DownloadStoreType mDownloadStoreType;

    private final HeuristicsConfigStore mHeuristicsConfigStore;

    /**
     * These are set only when heuristics with a playback config are present; otherwise they stay
     * null and false.
     */
    private TimeSpan mRequiredCacheDurationFromHeuristics;
    private boolean mShouldUseHeuristicsDurationForCache;
    private final NetworkHistoryManager mNetworkHistoryManager;
    /**
     * This is cached from mDownloadServiceConfig and drives getEffectiveSessionType.
     */
    private boolean mIsImprovedPrioritizingDownloadServiceEnabled;
    private final DownloadServiceConfig mDownloadServiceConfig;


    /**
     * Creates the context with the builder arguments.
     *
     * @param content The content for which we are creating a ContentSession.
     * @param spec The VideoSpecification of the content.
     * @param manifest The manifest object created during the manifest pre-load.
     * @param audioVideoUrls The URLs synchronously returned by the Vender. Does not include subtitle
     * URLs because those may be fetched asynchronously and added later as each subtitle becomes available.
     * @param liveStreamingPlaybackConfig Config for Live (stream) settings.
     * @param storagePath The location on filesystem to use as storage for this ContentSession.
     * @param networkHistoryManager networkHistoryManager cache
     * @param liveWindowDurationSeconds The approximate number of seconds in the past that is available
     * to play as DVR. If null then this value is assumed to be infinite.
     * @param contentUrlSelector The ContentUrlSelector that was used to vend this ContentSession to
     * the device.
     * @param playbackEventReporter The PlaybackEventReporter the ContentSession should use for all of
     * its PlaybackEvent reporting.
     * @param clamperFactory Factory for creating quality level clampers.
     * @param clamper The {@link QualityLevelClamper} used by the {@link ContentSession}.
     * @param playerBindState The initial {@link PlayerBindState} of this ContentSession.
     * @param qoeEvaluator The {@link QoeEvaluatorInterface} used by this ContentSession.
     * @param isManifestRefreshEnabledForLive Whether or not a manifest refresh should be used for live
     * content.
     * @param contentStore The storage layer associated with this context.
     */
    public ContentSessionContext(@Nonnull final PlayableContent content,
                                 @Nonnull final VideoSpecification spec,
                                 @Nonnull final ContentSessionType sessionType,
                                 @Nonnull final Manifest manifest,
                                 @Nonnull final AudioVideoUrls audioVideoUrls,
                                 @Nonnull final StreamSelections streamSelections,
                                 @Nonnull final VideoResolution[] resolutions,
                                 @Nonnull final SmoothStreamingPlaybackConfig config,
                                 @Nullable final Heuristics heuristics,
                                 @Nonnull final Stopwatch manifestAquiryStopwatch,
                                 @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                                 @Nullable final File storagePath,
                                 @Nullable final NetworkHistoryManager networkHistoryManager,
                                 @Nullable final LiveWindowDuration liveWindowDurationSeconds,
                                 @Nonnull final BandwidthStats bandwidthStats,
                                 @Nullable final ContentUrlSelector contentUrlSelector,
                                 @Nonnull final PlaybackEventReporter playbackEventReporter,
                                 @Nonnull final QualityLevelClamperFactory clamperFactory,
                                 @Nonnull final QualityLevelClamper clamper,
                                 @Nonnull final PlayerBindState playerBindState,
                                 @Nonnull final QoeEvaluatorInterface qoeEvaluator,
                                 final boolean isManifestRefreshEnabledForLive,
                                 @Nonnull final SmoothStreamingContentStore contentStore,
                                 @Nonnull final DownloadStoreType downloadStoreType,
                                 @Nonnull final HeuristicsConfigStore heuristicsConfigStore,
                                 @Nonnull final DownloadServiceConfig downloadServiceConfig) {
        mBandwidthStats = Preconditions.checkNotNull(bandwidthStats, "bandwidthStats");
        mContent = Preconditions.checkNotNull(content, "content");
        mVideoSpec = Preconditions.checkNotNull(spec, "spec cannot be null.");
        mSessionType = Preconditions.checkNotNull(sessionType, "sessionType cannot be null.");
        mManifest = Preconditions.checkNotNull(manifest, "manifest cannot be null.");
        mAudioVideoUrls = Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls cannot be null.");
        mStreamSelections = Preconditions.checkNotNull(streamSelections, "streamSelections cannot be null.");
        mResolutions = Preconditions.checkNotNull(resolutions, "videoResolutions cannot be null.");
        mConfig = Preconditions.checkNotNull(config, "smoothStreamingPlaybackConfig cannot be null.");
        // The stopwatch is not stored on this context; it is only handed to ContentSessionState.
        Preconditions.checkNotNull(manifestAquiryStopwatch, "manifestAcquiryStopwatch cannot be null.");

          // This is checked before mState is built, because its buffer size is read while building
          // mState.
          this.mLiveStreamingPlaybackConfig = Preconditions.checkNotNull(liveStreamingPlaybackConfig, "liveStreamingPlaybackConfig");

        // The state is built from the raw parameters, so every one it uses must already be
        // null-checked above. Otherwise a null would fail inside ContentSessionState without the
        // named message. heuristics may be null and is passed to the config lookups as is.
        mState =
                new ContentSessionState(spec,
                        manifest,
                        manifestAquiryStopwatch,
                        liveStreamingPlaybackConfig,
                        liveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(heuristics),
                        config.getStreamingFutureBufferSizeSeconds(heuristics),
                        liveWindowDurationSeconds,
                        playerBindState);

        // Playback starts at the specification's start time, stored in nanoseconds.
        mState.setPlayPositionInNanos(spec.getStartTime().getTotalNanoSeconds());
        mState.setMediaQuality(spec.getMediaQuality());
        mState.setMaxResolution(spec.getMaxResolution());
        mHeuristics = heuristics;
        mStoragePath = storagePath;
        mNetworkHistoryManager = networkHistoryManager;
        if (networkHistoryManager != null) {
            final NetworkHistory currentNetworkHistory = networkHistoryManager.getCurrentNetworkHistory();
            // The heuristics state is null when there is no manager or the manager has no current
            // network history.
            mHeuristicsState = (currentNetworkHistory != null)
                    ? currentNetworkHistory.getHeuristicsState()
                    : null;
        } else {
            mHeuristicsState = null;
        }

        mContentUrlSelector = contentUrlSelector;
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mClamperFactory = Preconditions.checkNotNull(clamperFactory, "clamperFactory");
        mClamper = Preconditions.checkNotNull(clamper, "clamper");
        mQoeEvaluator = Preconditions.checkNotNull(qoeEvaluator, "qoeEvaluator");
        mIsManifestRefreshEnabledForLive = isManifestRefreshEnabledForLive;
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        // The content store must be null-checked first, because its type is derived from it here
        // for this session type.
        mContentStoreType = mContentStore.getContentStoreType(sessionType);
        mDownloadStoreType = Preconditions.checkNotNull(downloadStoreType, "downloadStoreType");
        // The enabled flag is read once at construction; recacheConfigs does not change it.
        mRendererBufferTracker = new RendererBufferTracker(mConfig.isRendererBufferTrackerEnabled());
        mHeuristicsConfigStore = Preconditions.checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
        mDownloadServiceConfig = Preconditions.checkNotNull(downloadServiceConfig, "downloadServiceConfig");

        // This must run last, because it reads mConfig, mHeuristics, mSessionType and
        // mDownloadServiceConfig, which are all assigned above.
        cacheConfigs();
    }

    /**
     * Factory method for creating an instance.
     *
     * @return A new instance based on the passed-in parameters.
     */
    public static ContentSessionContext create(
            @Nonnull final PlayableContent content,
            @Nonnull final VideoSpecification spec,
            @Nonnull final ContentSessionType sessionType,
            @Nonnull final Manifest manifest,
            @Nonnull final AudioVideoUrls audioVideoUrls,
            @Nonnull final StreamSelections streamSelections,
            @Nonnull final VideoResolution[] resolutions,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nullable final Heuristics heuristics,
            @Nonnull final Stopwatch manifestAquiryStopwatch,
            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
            @Nullable final File storagePath,
            @Nullable final NetworkHistoryManager networkHistoryManager,
            @Nullable final LiveWindowDuration liveWindowDurationSeconds,
            @Nonnull final BandwidthStats bandwidthStats,
            @Nullable final ContentUrlSelector contentUrlSelector,
            @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final QualityLevelClamperFactory clamperFactory,
            @Nonnull final QualityLevelClamper clamper,
            @Nonnull final PlayerBindState playerBindState,
            @Nonnull final QoeEvaluatorInterface qoeEvaluator,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final DownloadStoreType downloadStoreType,
            @Nonnull final HeuristicsConfigStore heuristicsConfigStore) {

        // Calculate whether manifest refresh is enabled based on minimum update period check.
        final long minUpdatePeriodMillis = manifest.getMinimumUpdatePeriod().getTotalMilliseconds();
        final long minUpdatePeriodThresholdMillis =
                config.getMinUpdatePeriodToEnableManifestRefreshThresholdMillis();
        // Manifest refresh is on only for live streams whose minimum update period is positive and
        // strictly below the configured threshold. With a threshold of 10000 ms, a period of 2000
        // ms enables it, while 0 ms or 10000 ms does not.
        final boolean isManifestRefreshEnabledForLive = spec.isLiveStream()
                && minUpdatePeriodMillis > 0 && minUpdatePeriodMillis < minUpdatePeriodThresholdMillis;

        // This factory always passes the shared DownloadServiceConfig.INSTANCE; only callers of
        // the constructor can supply another config.
        return new ContentSessionContext(
                content,
                spec,
                sessionType,
                manifest,
                audioVideoUrls,
                streamSelections,
                resolutions,
                config,
                heuristics,
                manifestAquiryStopwatch,
                liveStreamingPlaybackConfig,
                storagePath,
                networkHistoryManager,
                liveWindowDurationSeconds,
                bandwidthStats,
                contentUrlSelector,
                playbackEventReporter,
                clamperFactory,
                clamper,
                playerBindState,
                qoeEvaluator,
                isManifestRefreshEnabledForLive,
                contentStore,
                downloadStoreType,
                heuristicsConfigStore,
                DownloadServiceConfig.INSTANCE);
    }

    /**
     * @see {@link #mConfig}
     */
    @Nonnull
    public SmoothStreamingPlaybackConfig getConfig() {
        return mConfig;
    }

    /**
     * See {@link #mContent}
     */
    public PlayableContent getContent() {
        return mContent;
    }

    /**
     * See {@link #mManifest}
     */
    @Nonnull
    public Manifest getManifest() {
        return mManifest;
    }

    /**
     * See {@link #mAudioVideoUrls}
     */
    @Nonnull
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * @deprecated This method simply returns the first URL from the list of ContentUrls.
     * Use {@link #getAudioVideoUrls()} where possible.
     */
    @Deprecated
    public ContentUrl getContentUrl() {
        // This throws if the URL list is empty.
        return mAudioVideoUrls.getContentUrls().get(0);
    }

    /**
     * See {@link #mVideoSpec}
     */
    @Nonnull
    public AudioFormat getAudioFormat() {
        return mVideoSpec.getAudioFormat();
    }

    /**
     * See {@link #mSessionType}
     */
    @Nonnull
    public ContentSessionType getSessionType() {
        return mSessionType;
    }

    /**
     * Return the ContentSessionType that this session needs to adhere to.
     */
    @Nonnull
    public ContentSessionType getEffectiveSessionType() {
        // Only LIVE_CACHE and STREAMING_CONTINUOUS sessions may be converted to STREAMING.
        final boolean streamType = mSessionType == ContentSessionType.LIVE_CACHE || mSessionType == ContentSessionType.STREAMING_CONTINUOUS;
        // The flag these states are combined with is cached by cacheConfigs, so a config change
        // only takes effect after recacheConfigs.
        final boolean requiresStreamingMode = mState.getPlayerBindState() != PlayerBindState.UNATTACHED;
        final boolean requiresStreamingModeLoaded = mState.getPlayerBindState() == PlayerBindState.ATTACHED_LOADED;

        // downloadService.isImprovedPrioritizingDownloadServiceEnabled = false : Only convert in case of mPlayerBindState = ATTACHED/ATTACHED_LOADED
        // downloadService.isImprovedPrioritizingDownloadServiceEnabled = true  : Only convert in case of mPlayerBindState = ATTACHED_LOADED

        if (!streamType) {
            return mSessionType;
        } else if ((mIsImprovedPrioritizingDownloadServiceEnabled && requiresStreamingModeLoaded) || (!mIsImprovedPrioritizingDownloadServiceEnabled && requiresStreamingMode)) {
            return ContentSessionType.STREAMING;
        }

        return mSessionType;
    }


    /**
     * Method called when the playerBindState of ContentSession is changed.
     */
    public void notifyPlayerBindStateChanged(@Nonnull final PlayerBindState playerBindState) {
        // This updates the bind state that getEffectiveSessionType reads, so the effective type
        // can change after this call.
        mState.notifyPlayerBindStateChanged(playerBindState);
    }

    /**
     * This uses the declared session type, not the effective one.
     */
    public boolean isDownload() {
        return getSessionType().isDownload();
    }

    /**
     * See {@link #mStreamSelections}
     */
    @Nonnull
    public StreamSelections getStreamSelections() {
        return mStreamSelections;
    }

    /**
     * See {@link #mHeuristics}
     */
    @Nullable
    public Heuristics getHeuristics() {
        return mHeuristics;
    }

    /**
     * See {@link #mHeuristicsState}
     */
    @Nullable
    public ByteBuffer getHeuristicsState() {
        return mHeuristicsState;
    }

    /**
     * See {@link #mState}
     */
    @Nonnull
    public ContentSessionState getState() {
        return mState;
    }

    /**
     * See {@link #mVideoSpec}
     */
    @Nonnull
    public VideoSpecification getSpecification() {
        return mVideoSpec;
    }

    /**
     * Returns the duration of the content.
     *
     * @return Content duration, {@link TimeSpan#MAX_VALUE} for live streams.
     */
    @Nonnull
    public TimeSpan getDuration() {
        // The order matters. Live streams report MAX_VALUE whatever the session type, and only
        // non-live CONTENT_CACHE sessions fall through to the cache-specific durations.
        if (mVideoSpec.isLiveStream()) {
            return TimeSpan.MAX_VALUE;
        } else if (mSessionType != ContentSessionType.CONTENT_CACHE) {
            return mManifest.getDuration();
        } else if (mShouldUseHeuristicsDurationForCache) {
            // This is reached only when the flag was set together with this duration in
            // cacheConfigs, so it is non-null here.
            return mRequiredCacheDurationFromHeuristics;
        } else {
            return mVideoSpec.getDuration();
        }
    }

    /**
     * The guard makes repeated calls no-ops. recacheConfigs clears the flag to force a fresh read.
     */
    private void cacheConfigs() {
        if (!mAreConfigsCached) {
            mRequiredBufferDurationForPlaybackResume = mConfig.getRequiredCacheSizeForResume(mHeuristics);
            mRequiredBufferDurationForPlaybackStart =
                    mConfig.getRequiredCacheSizeForStreamingPlayback(mSessionType, mHeuristics);
            // The heuristics cache fields are written only when heuristics with a playback config
            // exist. Otherwise mShouldUseHeuristicsDurationForCache keeps its previous value
            // (false on first run), so getDuration never reads an unset duration.
            if (mHeuristics != null && mHeuristics.getHeuristicsPlaybackConfig() != null) {
                mRequiredCacheDurationFromHeuristics = mConfig.getRequiredCacheSizeForWhisperCache(mHeuristics);
                mShouldUseHeuristicsDurationForCache = mConfig.shouldGetDurationToCacheFromHeuristics();
            }
            mIsImprovedPrioritizingDownloadServiceEnabled = mDownloadServiceConfig.isImprovedPrioritizingDownloadServiceEnabled();
            mAreConfigsCached = true;
        }
    }

    /**
     * See {@link #mResolutions}
     */
    public VideoResolution[] getAvailableResolutions() {
        return mResolutions;
    }

    /**
     * @return The highest ABR resolution available to stream, which is the last of the
     * available resolutions.
     */
    @Nonnull
    public VideoResolution getMaxResolution() {
        // The resolutions are expected in ascending order, so the last entry is the maximum. An
        // empty array fails with IllegalArgumentException rather than an index error.
        Preconditions.checkArgument(mResolutions.length > 0,
                "No ABR streams in given video adaptation set");
        return mResolutions[mResolutions.length - 1];
    }

    public String toString() {
        // The session id comes from the first content URL, so formatting throws when the URL list
        // is empty.
        return String.format(
                Locale.US,
                "title: %s, sessionType: %s, sessionId: %s",
                getContent().getUniqueIdentifier(),
                getSessionType(),
                mAudioVideoUrls.getContentUrls().get(0).getSessionId());
    }

    @Nullable
    public File getStoragePath() {
        return mStoragePath;
    }

    public @Nonnull BandwidthStats getBandwidthStats() {
        return mBandwidthStats;
    }

    @Nullable
    public ContentUrlSelector getContentUrlSelector() {
        return mContentUrlSelector;
    }

    /**
     * @return The {@link PlaybackEventReporter} this session has been configured with.
     */
    @Nonnull
    public PlaybackEventReporter getPlaybackEventReporter() {
        return mPlaybackEventReporter;
    }

    /**
     * @return A factory for creating quality level clamper instances.
     */
    @Nonnull
    public QualityLevelClamperFactory getClamperFactory() {
        return mClamperFactory;
    }

    /**
     * @return The clamper used for the stream.
     */
    @Nonnull
    public QualityLevelClamper getClamper() {
        return mClamper;
    }

    /**
     * @return The {@link QoeEvaluatorInterface} used by this session.
     */
    @Nonnull
    public QoeEvaluatorInterface getQoeEvaluator() {
        return mQoeEvaluator;
    }

    /**
     * @return Whether or not a manifest refresh should be used for live content.
     */
    public boolean isManifestRefreshEnabledForLive() {
        return mIsManifestRefreshEnabledForLive;
    }

    /**
     * See {@link SmoothStreamingPlaybackConfig#getStreamingFutureBufferSizeSeconds}
     */
    @Nonnull
    public TimeSpan getMaxFrontBufferSize() {
        // This always uses the non-live setting, even for live streams, unlike
        // getContentBufferLookAheadSize. It is re-read from config on each call, not cached.
        return TimeSpan.fromSeconds(mConfig.getStreamingFutureBufferSizeSeconds(mHeuristics));
    }

    /**
     * Returns the look-ahead window size for fetching content.
     */
    @Nonnull
    public TimeSpan getContentBufferLookAheadSize() {
        // Live and non-live content read different config values, each evaluated against the
        // session heuristics on every call.
        if (mVideoSpec.isLiveStream()) {
            return TimeSpan.fromSeconds(
                    mLiveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(mHeuristics));
        } else {
            return TimeSpan.fromSeconds(mConfig.getStreamingFutureBufferSizeSeconds(mHeuristics));
        }
    }

    /**
     * See {@link SmoothStreamingPlaybackConfig#getStreamingPastBufferSizeSeconds}
     */
    @Nonnull
    public TimeSpan getMaxBackBufferSize() {
        // This is re-read from config on each call, so config changes apply without
        // recacheConfigs.
        return TimeSpan.fromSeconds(mConfig.getStreamingPastBufferSizeSeconds(mHeuristics));
    }

    /**
     * @return Duration of the content that needs to be cached in order to start playback.
     */
    @Nonnull
    public TimeSpan getRequiredDurationForStart() {
        // This is the value cached by cacheConfigs; it changes only after recacheConfigs.
        return mRequiredBufferDurationForPlaybackStart;
    }

    /**
     * @return Duration of the content that needs to be cached in order to resume playback.
     */
    @Nonnull
    public TimeSpan getRequiredDurationForResume() {
        // This is the value cached by cacheConfigs; it changes only after recacheConfigs.
        return mRequiredBufferDurationForPlaybackResume;
    }

    /**
     * Re-pulls values from the config.
     */
    public void recacheConfigs() {
        // Clearing the flag is required, or cacheConfigs would return without re-reading anything.
        mAreConfigsCached = false;
        cacheConfigs();
    }

    /**
     * @return The storage type of content store of this session refers to.
     */
    public @Nonnull ContentStoreType getContentStoreType() {
        return mContentStoreType;
    }

    /**
     * @return The storage type of download. This is associated with ContentStoreType.
     */
    public @Nonnull DownloadStoreType getDownloadStoreType() {
        return mDownloadStoreType;
    }

    /**
     * @return The content store being used for this ContentSession if it exists; null otherwise.
     * @see #mContentStore
     */
    public @Nullable SmoothStreamingContentStore getFragmentStore() {
        // The constructor rejects a null content store, so this returns the store passed at
        // construction.
        return mContentStore;
    }

    /**
     * Returns the renderer buffer tracker associated with this content session.
     */
    @Nonnull
    public RendererBufferTracker getRendererBufferTracker() {
        return mRendererBufferTracker;
    }

    /**
     * @return The Heuristics Config Store being used
     */
    @Nonnull
    public HeuristicsConfigStore getHeuristicsConfigStore() {
        return mHeuristicsConfigStore;
    }

    /**
     * @return networkHistoryManager instance to be used to retrieve heuristics(bitrate) data
     */
    @Nullable
    public NetworkHistoryManager getNetworkHistoryManager() { return mNetworkHistoryManager; }
}
