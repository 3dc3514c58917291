/*
 * Runs one streaming or download session of segmented content from manifest to fragment download.
 * initialize stores the video specification, URLs, storage path, DRM scheme and parser. begin then
 * builds a content URL selector, acquires and wraps the manifest, selects audio and video streams,
 * builds the ContentSessionContext, content accessor and playback protocol, starts fragment
 * downloading and stores the DRM protection header. For live content, each manifest download may
 * schedule a refresh task on a dedicated executor; that task merges the new manifest and schedules
 * the next refresh, or handles the error. begin, refreshManifest and end are serialized on
 * mStartStopMutex, while atomic flags let haltBegin cancel whichever blocking step begin is
 * waiting on from another thread. Many getters throw IllegalStateException until begin has built
 * the context, selections or accessor.
 */
package com.amazon.avod.content;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.downloading.ContentAccessorFactory;
import com.amazon.avod.content.event.ContentEventSessionEnding;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.ContentMetadataAcquiredEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.ManifestRefreshEvent;
import com.amazon.avod.content.event.PsshVerificationEvent;
import com.amazon.avod.content.performance.PerformanceMonitor;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.readytowatch.ReadyToWatchFactory;
import com.amazon.avod.content.smoothstream.PlaybackSessionProtocolFactory;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.StartAudioBitrateSelectionMode;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.StreamSelector;
import com.amazon.avod.content.smoothstream.StreamingUtils;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeaderWithValidation;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifest;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifestValidator;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.PsshFragmentAcquirer;
import com.amazon.avod.content.smoothstream.manifest.resilience.MalformedManifestEventProxy;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.VideoResolutionFilter;
import com.amazon.avod.content.smoothstream.storage.WriterScopedContentStore;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.ContentUrlSelectorFactory;
import com.amazon.avod.content.urlvending.ContentUrlSwitchingPolicyFactory;
import com.amazon.avod.content.urlvending.QoeConfig;
import com.amazon.avod.content.urlvending.QoeConfigInterface;
import com.amazon.avod.content.urlvending.QoeEvaluatorFactory;
import com.amazon.avod.content.urlvending.QoeEvaluatorInterface;
import com.amazon.avod.content.urlvending.QoeEventTranslator;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeShiftPolicyConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.MultiPeriodTimelineManager;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.video.sdk.content.CacheLevel;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.amazon.avod.util.PlayerDLog.devf;
import static com.amazon.avod.util.PlayerDLog.errorf;
import static com.amazon.avod.util.PlayerDLog.exceptionf;
import static com.amazon.avod.util.PlayerDLog.logf;
import static com.amazon.avod.util.PlayerDLog.warnf;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A playback session.
 *
 * This class coordinates the content URL selector, the manifest acquirer, the content accessor
 * and the playback session protocol.
 */
public class SmoothStreamingContentSession implements ContentSession {
    /**
     * Store for this session's fragments and manifest; begin opens it for mPlayableContent, end
     * closes it, and streaming sessions also release the content in end.
     */
    private final WriterScopedContentStore mScopedContentStore;
    private final ContentAccessorFactory mAccessorFactory;
    /**
     * Counts CDN errors seen by the refresh task; it is compared against
     * mMaxNumberOfCdnErrorAllowedForManifestRefresh and reset to 0 after each successful refresh
     * and in end.
     */
    private final AtomicInteger mCdnErrorReceivedDuringManifestRefresh;
    /**
     * Quality used by getBitrateCapBps in place of the state's media quality when the session type
     * is listed in mSessionTypesToCapPrePlayerBind and the state asks for the cap.
     */
    private final MediaQuality mQualityCapPrePlayerBind;
    /**
     * Holds ContentSessionType names, matched against getSessionType().name() in getBitrateCapBps.
     */
    private final Set<String> mSessionTypesToCapPrePlayerBind;
    /**
     * Restarted after every live manifest download and passed into the context; end stops it for
     * live streams.
     */
    private final Stopwatch mManifestAcquiryStopwatch;
    private final MediaQualityConfig mMediaQualityConfig;
    private final MultiPeriodTimelineManager mMultiPeriodTimelineManager;
    /**
     * When true, initializeModels gathers resolutions from every period instead of from period 0.
     */
    private final boolean mScanAllPeriodsForHighestBitrate;
    private final HeuristicsConfigStore mHeuristicsConfigStore;
    private final QoeEvaluatorInterface mQoeEvaluator;
    private final QoeEventTranslator mQoeEventTranslator;
    /**
     * Runs the live-cache ticker loop; end calls shutdownNow, which attempts to interrupt the
     * ticker's sleep so its loop exits.
     */
    private final ScheduledExecutorService mLiveCacheExecutor;
    private final QualityLevelClamperFactory mClamperFactory;
    private final BandwidthStats mBandwidthStats;
    /**
     * Guards mManifestRefreshFuture; scheduling and cancelling use tryLock and skip their work
     * when another thread holds it, while cleanRefreshTask waits for it.
     */
    private final ReentrantLock mRefreshTaskLock;
    /**
     * Random id created once per session and handed to the manifest acquirer and to both PSSH
     * fragment acquirers.
     */
    private final String mContentSessionUUID;
    private final PsshFragmentAcquirer mPsshAudioFragmentAcquirer;
    private final PsshFragmentAcquirer mPsshVideoFragmentAcquirer;
    private final PlaybackSessionProtocolFactory mSessionProtocolFactory;
    private final ReadyToWatchFactory mReadyToWatchFactory;
    /**
     * Executor that runs mRefreshManifestRunnable; end shuts it down with shutdownNow, after which
     * scheduling attempts throw RejectedExecutionException and are logged.
     */
    private final ScheduledExecutorService mRefreshManifestExecutorService;
    private final RefreshableManifestConfig mRefreshableManifestConfig;
    /**
     * Refresh task built once in the constructor and rescheduled through scheduleManifestRefresh.
     */
    private final Runnable mRefreshManifestRunnable;
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;
    private final LifecycleProfiler mLifecycleProfiler;
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final ManifestAcquirerInterface mManifestAcquirer;
    private final Heuristics mHeuristics;
    /**
     * When true, a CDN_ERROR during a scheduled refresh reschedules another refresh up to the
     * configured count.
     */
    private final boolean mShouldRefreshManifestInCdnError;
    private final int mMaxNumberOfCdnErrorAllowedForManifestRefresh;
    /**
     * When true, refresh errors not handled by an earlier branch in
     * refreshManifestInErrorIfAllowed still reschedule a refresh.
     */
    private final boolean mShouldRefreshManifestInError;
    /**
     * When true and no retry branch applies, a refresh error is neither retried nor treated as
     * fatal.
     */
    private final boolean mSuppressManifestRefreshFatalErrors;
    private final PerformanceMonitor mPerformanceMonitor;
    private final AtomicBoolean mIsManifestMicroTraceStarted = new AtomicBoolean(false);
    private final AtomicBoolean mIsManifestMicroTraceStopped = new AtomicBoolean(false);
    private final StreamSelector mStreamSelector;
    /**
     * Multiplier applied to the minimum update period to get the assumed load latency when a stale
     * live manifest is reported.
     */
    private final float mManifestDownloadFactor;
    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    private final NetworkHistoryManager mNetworkHistoryManager;
    private final ContentUrlSelectorFactory mContentUrlSelectorFactory;
    private final ContentUrlSwitchingPolicyFactory mContentUrlSwitchingPolicyFactory;

    /**
     * Event bus shared with the URL selector, QoE translator, malformed-manifest proxy and stores;
     * end shuts it down when unbindCDM is true.
     */
    private final ContentManagementEventBus mContentEventDispatcher;

    private final SmoothStreamingPlaybackConfig mConfig;
    private final DownloadStoreType mDownloadStoreType;
    /**
     * Forwards bus events to the listener set through setListener; begin and end start and stop
     * it.
     */
    private final SmoothStreamingContentSessionEventTranslator mEventTranslator;
    /**
     * Not final because initialize sets it; passed to the URL selector factory in begin.
     */
    private String mContentUrlSetId;
    private final MediaProfiler mProfiler;
    private final MalformedManifestEventProxy mMalformedManifestEventProxy;
    /**
     * Lock held by begin, refreshManifest, end, each ticker notification, getAudioFormatSet,
     * getQualityLevelsForGivenAudioStream and setLoopingMode.
     */
    private final Object mStartStopMutex;
    private final CacheLevel mCacheLevel;

    /**
     * Executor running both PSSH fragment callables and the background verification task; end uses
     * shutdown, so queued tasks may still run.
     */
    private final ScheduledExecutorService mPsshFragmentAcquirerExecutor;

    // Whether or not protection header is fetched from live manifest instead of PSSH fragments
    private final boolean mShouldFetchLivePsshFromManifest;

    /**
     * Set by initialize; begin fails with a NullPointerException if it is still null.
     */
    private AudioVideoUrls mAudioVideoUrls;

    /**
     * Language of the audio stream chosen by the latest initializeModels.
     */
    @Nullable
    private String mCurrentAudioLanguage;

    /**
     * Track id of the selected audio stream's current quality level, kept separately because a
     * newly chosen stream has no current level yet.
     */
    @Nullable
    private String mCurrentAudioTrackId;

    /** Most recently used manifest (initially null). */
    private RefreshableManifest mManifest;

    /**
     * Only non-null for live sessions with at least one content URL; otherwise null is passed to
     * every manifest refresh.
     */
    private RefreshableManifestValidator mRefresableManifestValidator;

    /**
     * Rebuilt on each initializeModels from the new context and the accessor.
     */
    private ReadyToWatch mReadyToWatch;

    /**
     * Created once, on the first initializeModels; later refreshes keep the same accessor and
     * restart it.
     */
    private ContentAccessor mAccessor;

    /**
     * Set to true when a RETRY_STOP error is handled and read through isRestarting; this class
     * assigns it no other value after construction.
     */
    private volatile boolean mIsRestarting = false;

    /** Storage location for the playable content. */
    private File mStoragePath;

    /**
     * Set by initialize; isLiveStream on it picks between live and on-demand paths throughout.
     */
    private VideoSpecification mVideoSpecification;

    /** Indicates whether the product should be consumed in offline or streaming mode. */
    private ContentSessionType mSessionType;

    /**
     * Built by initializeModels; stays null if the first manifest acquisition returns null.
     */
    private ContentSessionContext mContext;

    /**
     * Created on the first initializeModels; later calls reinitialize and restart it instead.
     */
    private PlaybackSessionProtocol mProtocol;

    /**
     *  Index of the first fragment we should fetch for video when we get the manifest
     *  from the manifest acquirer.
     */
    private int mVideoStartFragmentIndex;

    /**
     * Audio chunk index matching the resolved start time; used as the fragment to fetch the audio
     * PSSH from.
     */
    private int mAudioStartFragmentIndex;

    /**
     * Latest result of selectStreams, replaced on each initializeModels.
     */
    private StreamSelections mSelectedStreams;

    /**
     * Recorded by every selectStreams call; shouldSwitchAudioAdaptationSet only acts in
     * NETWORK_HISTORY_BASED mode.
     */
    private StartAudioBitrateSelectionMode mStartAudioBitrateSelectionMode;

    /**
     * Clamper rebuilt by initializeModels and shared with the QoE evaluator and the context.
     */
    private QualityLevelClamper mClamper;

    /**
     * Audio languages found in the manifest, either across all audio formats or only for the
     * specification's format, depending on config.
     */
    private Set<String> mAvailableAudioLanguages;

    /**
     * Created in begin; stays null before begin, so getConsumptionId returns null then.
     */
    private ContentUrlSelector mContentUrlSelector = null;

    /**
     * Created in begin for the specification, optionally tagged with a random player identifier.
     */
    private PlayableContent mPlayableContent;

    /**
     * Set in end; begin and refreshManifest return at once afterwards, so an ended session cannot
     * be started again.
     */
    private boolean mIsCancelled = false;

    /**
     * Set true only at the end of a begin that was not halted; cleared in end.
     */
    private volatile boolean mIsActive = false;

    /** Indicates this ContentSession has been shutdown and should perform no work when we detect it is shutdown. */
    private volatile boolean mIsShutdown = false;

    /** Stores DRM information. */
    private DrmScheme mDrmScheme = null;

    /** Stores information about the store instance we wrote this content to. */
    private StoredContentInfo mStoredContentInfo;

    /**
     * Set by initialize; end resets it when present.
     */
    private ManifestParser mManifestParser;

    /**
     * Pending scheduled refresh, or null when none has been scheduled or it was cleared; guarded
     * by mRefreshTaskLock.
     */
    @SuppressWarnings("squid:S1450")
    private ScheduledFuture<?> mManifestRefreshFuture;

    /**
     * Latest bind state, handed to ContentSessionContext.create on every initializeModels.
     */
    private PlayerBindState mPlayerBindState;

    /**
     * Recorded by handleContentException just before a fatal error is posted and rethrown.
     */
    private ContentException mLastFatalError;

    /**
     * Receives every exception that is uploaded from refresh and begin error handling.
     */
    private final ManifestCapturerInterface mManifestCapturer;

    /**
     * Refreshed on each convertMediaTimeToUTCMillis call.
     */
    private volatile long mCachedAvailabilityStartTimeMillis;

    /**
     * True while acquireManifest is waiting on the acquirer, so haltBegin knows to cancel it.
     */
    private final AtomicBoolean mIsAcquiringManifest = new AtomicBoolean(false);

    /**
     * Passed into the manifest acquirer for its own acquisition tracking.
     */
    private final AtomicBoolean mIsAcquiringManifestTTFF = new AtomicBoolean(false);

    /**
     * Passed into the manifest acquirer for its own parsing tracking.
     */
    private final AtomicBoolean mIsParsingManifestTTFF = new AtomicBoolean(false);

    /**
     * True while a video PSSH fragment is being fetched, so haltBegin can cancel the video
     * acquirer.
     */
    private final AtomicBoolean mIsAcquiringVideoProtectionHeader = new AtomicBoolean(false);

    /**
     * True while an audio PSSH fragment is being fetched, so haltBegin can cancel the audio
     * acquirer.
     */
    private final AtomicBoolean mIsAcquiringAudioProtectionHeader = new AtomicBoolean(false);
    // Set once fragment downloading starts; this flag is not unset afterwards.
    private final AtomicBoolean mIsDownloadingFragments = new AtomicBoolean(false);

    /**
     *  Indicates we are stopping this {@link SmoothStreamingContentSession}. If {@code true} then
     *  this instance cannot progress beyond certain stages in {@link #begin()}.
     */
    private final AtomicBoolean mIsBeginHalted = new AtomicBoolean(false);

    /** Indicates we are executing in the {@link #begin()} method or not. */
    private final AtomicBoolean mIsBeginInProgress = new AtomicBoolean(false);

    /**
     * Wall-clock time of the last refresh event, or of the first manifest;
     * postManifestRefreshEvent measures from it.
     */
    private long mLastManifestRefreshTimeInMillis;

    /**
     * Player timeline in milliseconds: first set to now minus the manifest availability start,
     * then advanced by the wall-clock time between refresh events.
     */
    private long mPlayerTimelineMillis;

    /**
     * Wall-clock time the last manifest arrived; Long.MAX_VALUE before the first manifest and
     * after end.
     */
    private long mLastManifestReceivedTimeMillis;

    /**
     * Last bitrate sent to the metric reporter, so only changes are reported; reset to 0 in end.
     */
    private int lastReportedBitrate = 0;

    /** Indicates if the manifest format has been reported in this instance of {@link SmoothStreamingContentSession}. */
    private boolean mReportedManifestFormat;

    /**
     * May be null; passed unchanged into every ContentSessionContext.
     */
    private final LiveWindowDuration mLiveWindowDuration;

    /**
     * Main constructor; it takes a ready BandwidthStats, while the public constructor chooses one
     * from config.
     */
    SmoothStreamingContentSession(final NetworkHistoryManager networkHistoryManager,
                                         @Nonnull final ContentManagementEventBus eventDispatcher,
                                         final ContentAccessorFactory accessorFactory,
                                         final ManifestAcquirerInterface manifestAcquirer,
                                         final PsshFragmentAcquirer psshAudioFragmentAcquirer,
                                         final PsshFragmentAcquirer psshVideoFragmentAcquirer,
                                         final PlaybackSessionProtocolFactory sessionProtocolFactory,
                                         final ReadyToWatchFactory readyToWatchFactory,
                                         final StreamSelector streamSelector,
                                         final MediaProfiler profiler,
                                         final WriterScopedContentStore scopedContentStore,
                                         final QualityLevelClamperFactory qualityLevelClamperFactory,
                                         final PlaybackNativeLibrariesLoader libraryLoader,
                                         final ContentUrlSelectorFactory contentUrlSelectorFactory,
                                         final ContentUrlSwitchingPolicyFactory contentUrlSwitchingPolicyFactory,
                                         final PerformanceMonitor performanceMonitor,
                                         final Heuristics heuristics,
                                         final SmoothStreamingPlaybackConfig config,
                                         final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                                         @Nonnull final LifecycleProfiler lifecycleProfiler,
                                         @Nullable final LiveWindowDuration liveWindowDuration,
                                         @Nonnull final ScheduledExecutorService refreshManifestExecutorService,
                                         @Nonnull final PlaybackEventReporter playbackEventReporter,
                                         @Nonnull final ManifestCapturerInterface manifestCapturer,
                                         @Nonnull final ScheduledExecutorService liveCacheExecutor,
                                         @Nonnull final DownloadStoreType downloadStoreType,
                                         @Nullable final CacheLevel cacheLevel,
                                         @Nonnull final HeuristicsConfigStore heuristicsConfigStore,
                                         @Nonnull final BandwidthStats bandwidthStats,
                                         @Nonnull final ScheduledExecutorService psshFragmentAcquirerExecutor) {

        mProfiler = profiler;

        // Sessions start unattached; notifyPlayerBindStateChange updates this and the context.
        mPlayerBindState = PlayerBindState.UNATTACHED;

        /* Get ContentManagementEventBus early so it can be passed into dependencies. */
        mNetworkHistoryManager = networkHistoryManager;
        mAccessorFactory = accessorFactory;
        mContentEventDispatcher = checkNotNull(eventDispatcher, "eventBus");

        mManifestAcquirer = manifestAcquirer;
        mPsshAudioFragmentAcquirer = psshAudioFragmentAcquirer;
        mPsshVideoFragmentAcquirer = psshVideoFragmentAcquirer;
        mSessionProtocolFactory = sessionProtocolFactory;
        mReadyToWatchFactory = readyToWatchFactory;
        mStreamSelector = streamSelector;
        mScopedContentStore = scopedContentStore;
        mClamperFactory = qualityLevelClamperFactory;
        mLibraryLoader = libraryLoader;
        // The translator is built on the bus here, so events posted before setListener still go
        // through it.
        mEventTranslator = new SmoothStreamingContentSessionEventTranslator(mContentEventDispatcher);
        mContentUrlSelectorFactory = contentUrlSelectorFactory;
        mContentUrlSwitchingPolicyFactory = contentUrlSwitchingPolicyFactory;
        mPerformanceMonitor = performanceMonitor;
        mHeuristics = heuristics;
        mConfig = config;
        mLiveStreamingPlaybackConfig = liveStreamingPlaybackConfig;
        mLifecycleProfiler = checkNotNull(lifecycleProfiler, "lifecycleProfiler");
        mLiveWindowDuration = liveWindowDuration;
        mRefreshManifestExecutorService = checkNotNull(refreshManifestExecutorService, // NOPMD most method with many lines
                "refreshManifestExecutorService");
        mPlaybackEventReporter = checkNotNull(playbackEventReporter, "playbackEventReporter");

        mLastFatalError = null;
        // Counts CDN errors across consecutive refresh attempts, starting from 0.
        mCdnErrorReceivedDuringManifestRefresh = new AtomicInteger();
        mCachedAvailabilityStartTimeMillis = 0;
        mLastManifestRefreshTimeInMillis = 0L;
        mPlayerTimelineMillis = 0L;
        // Long.MAX_VALUE marks that no manifest has been received yet.
        mLastManifestReceivedTimeMillis = Long.MAX_VALUE;

        mStartStopMutex = new Object();

        // Left unstarted; acquireManifest starts it after each live manifest download.
        mManifestAcquiryStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());

        mManifestCapturer = checkNotNull(manifestCapturer, "manifestCapturer");
        // Shared singleton; its values are read when needed and some are copied into final fields
        // below.
        mRefreshableManifestConfig = RefreshableManifestConfig.getInstance();
        mContentSessionUUID = UUID.randomUUID().toString();
        mRefreshTaskLock = new ReentrantLock();
        mManifestRefreshFuture = null;

        //Validation of the Manifests
        final RefreshableManifestValidator.RefreshableManifestValidatorConfig refreshableManifestValidatorConfig =
                RefreshableManifestValidator.RefreshableManifestValidatorConfig.getInstance();
        // Used by refreshManifestInErrorIfAllowed to compute the latency assumed for stale
        // manifests.
        mManifestDownloadFactor = refreshableManifestValidatorConfig.getManifestReDownloadFactor();
        mMalformedManifestEventProxy = new MalformedManifestEventProxy(mContentEventDispatcher, mConfig, refreshableManifestValidatorConfig);
        mShouldRefreshManifestInCdnError = mLiveStreamingPlaybackConfig.shouldRefreshManifestInCdnError();
        mMaxNumberOfCdnErrorAllowedForManifestRefresh = mLiveStreamingPlaybackConfig.getMaxNumberOfCdnErrorAllowedForManifestRefresh();
        mShouldRefreshManifestInError = mLiveStreamingPlaybackConfig.shouldRefreshManifestInError();
        mSuppressManifestRefreshFatalErrors = mRefreshableManifestConfig.suppressManifestRefreshFatalErrors();
        mDownloadStoreType = checkNotNull(downloadStoreType, "downloadStoreType");
        // Body of every scheduled refresh; it runs on mRefreshManifestExecutorService without
        // holding mStartStopMutex.
        mRefreshManifestRunnable = new Runnable() {
            @Override
            public void run() {
                // After end, the task does nothing and schedules nothing, which ends the refresh
                // chain.
                if (mIsShutdown) {
                    warnf("Not scheduling manifest refresh as ContentSession has been shutdown");
                    return;
                } else if (mManifest == null) {
                    // We should not try refreshing a null manifest
                    warnf("Cannot refresh a 'null' manifest.");
                    // With no manifest yet, retry after the configured retry delay, 1000 ms by
                    // default.
                    rescheduleManifestRefresh(mRefreshableManifestConfig.getRetriableTaskDelayInMillis());
                    return;
                }
                try {
                    // Clearing the future first matters: this task's own future is still running,
                    // so without this scheduleManifestRefresh inside acquireManifest would try to
                    // cancel it instead of scheduling the next refresh.
                    cleanRefreshTask();
                    // Age is taken before acquireManifest overwrites
                    // mLastManifestReceivedTimeMillis; e.g. last manifest at 10000 ms and now
                    // 12500 ms gives 2500 ms.
                    final long realManifestAge  = System.currentTimeMillis() - mLastManifestReceivedTimeMillis;
                    // acquireManifest(true) also schedules the next refresh when the new
                    // manifest's period qualifies.
                    mManifest.refresh(acquireManifest(true), mRefresableManifestValidator, true,
                            mContentUrlSelector.getCurrentContentUrl(), realManifestAge);
                    devf("manifest refreshed");

                    // A successful refresh clears the CDN error count, so later CDN errors get the
                    // full retry allowance again.
                    mCdnErrorReceivedDuringManifestRefresh.set(0);

                    postManifestRefreshEvent();


                } catch (RefreshableManifestValidator.InvalidManifestRefreshOperationException manifestError) {
                    // Validation failures are either fatal or retried after the retry delay,
                    // depending on config.
                    handleInvalidManifestRefreshOperationException(manifestError);
                } catch (ContentException e) {
                    warnf("manifest refresh exception %s", e.getMessage());
                    // Any other content error goes through the retry ladder in
                    // refreshManifestInErrorIfAllowed.
                    refreshManifestInErrorIfAllowed(e);
                }
            }
        };

        // Shared by the blocking and background PSSH paths in setProtectionHeader.
        mPsshFragmentAcquirerExecutor = checkNotNull(psshFragmentAcquirerExecutor, "psshFragmentAcquirerExecutor");

        // Only used when a LIVE_CACHE session starts its ticker.
        mLiveCacheExecutor = checkNotNull(liveCacheExecutor, "liveCacheExecutor");

        // With no heuristics the default QoE config is used.
        final QoeConfigInterface qoeConfig = mHeuristics == null ? QoeConfig.INSTANCE : heuristics.getQoeConfig();
        mQoeEvaluator = QoeEvaluatorFactory.INSTANCE.newQoeEvaluator(qoeConfig);
        mQoeEventTranslator = new QoeEventTranslator(mQoeEvaluator);
        // Registered here for the session's lifetime; begin and end only start and stop its
        // per-session work.
        mQoeEventTranslator.registerForEvents(mContentEventDispatcher);

        mMediaQualityConfig = MediaQualityConfig.INSTANCE;
        mQualityCapPrePlayerBind = mMediaQualityConfig.getQualityCapPrePlayerBind();
        mSessionTypesToCapPrePlayerBind = mMediaQualityConfig.getSessionTypesToCapQualityPrePlayerBind();
        mMultiPeriodTimelineManager = new MultiPeriodTimelineManager();
        mCacheLevel = cacheLevel;
        mHeuristicsConfigStore = checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
        mScanAllPeriodsForHighestBitrate = mMediaQualityConfig.getScanAllPeriodsForHighestBitrate();
        mBandwidthStats = checkNotNull(bandwidthStats, "bandwidthStats");
        // Read once; live sessions then try the manifest PSSH first on the initial begin.
        mShouldFetchLivePsshFromManifest = mConfig.shouldFetchLivePsshFromManifest();
    }

    /**
     * Uses the shared BandwidthStats instance when configured to, otherwise creates a new one
     * from the given size.
     */
    public SmoothStreamingContentSession(final NetworkHistoryManager networkHistoryManager, // NOPMD most method with many lines
                                         @Nonnull final ContentManagementEventBus eventDispatcher,
                                         final ContentAccessorFactory accessorFactory,
                                         final ManifestAcquirerInterface manifestAcquirer,
                                         final PsshFragmentAcquirer psshAudioFragmentAcquirer,
                                         final PsshFragmentAcquirer psshVideoFragmentAcquirer,
                                         final PlaybackSessionProtocolFactory sessionProtocolFactory,
                                         final ReadyToWatchFactory readyToWatchFactory,
                                         final StreamSelector streamSelector,
                                         final MediaProfiler profiler,
                                         final WriterScopedContentStore scopedContentStore,
                                         final QualityLevelClamperFactory qualityLevelClamperFactory,
                                         final PlaybackNativeLibrariesLoader libraryLoader,
                                         final ContentUrlSelectorFactory contentUrlSelectorFactory,
                                         final ContentUrlSwitchingPolicyFactory contentUrlSwitchingPolicyFactory,
                                         final PerformanceMonitor performanceMonitor,
                                         final Heuristics heuristics,
                                         final SmoothStreamingPlaybackConfig config,
                                         final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                                         @Nonnull final LifecycleProfiler lifecycleProfiler,
                                         @Nullable final LiveWindowDuration liveWindowDuration,
                                         @Nonnull final ScheduledExecutorService refreshManifestExecutorService,
                                         @Nonnull final PlaybackEventReporter playbackEventReporter,
                                         @Nonnull final ManifestCapturerInterface manifestCapturer,
                                         final int bandwidthStatsBufferSize,
                                         @Nonnull final ScheduledExecutorService liveCacheExecutor,
                                         @Nonnull final DownloadStoreType downloadStoreType,
                                         @Nullable final CacheLevel cacheLevel,
                                         @Nonnull final HeuristicsConfigStore heuristicsConfigStore,
                                         @Nonnull final ScheduledExecutorService psshFragmentAcquirerExecutor) {
        // The bandwidthStatsBufferSize is only used when the shared instance is not configured;
        // with the shared instance, startDownloader and end also skip starting and stopping the
        // stats.
        this(networkHistoryManager,
                eventDispatcher,
                accessorFactory,
                manifestAcquirer,
                psshAudioFragmentAcquirer,
                psshVideoFragmentAcquirer,
                sessionProtocolFactory,
                readyToWatchFactory,
                streamSelector,
                profiler,
                scopedContentStore,
                qualityLevelClamperFactory,
                libraryLoader,
                contentUrlSelectorFactory,
                contentUrlSwitchingPolicyFactory,
                performanceMonitor,
                heuristics,
                config,
                liveStreamingPlaybackConfig,
                lifecycleProfiler,
                liveWindowDuration,
                refreshManifestExecutorService,
                playbackEventReporter,
                manifestCapturer,
                liveCacheExecutor,
                downloadStoreType,
                cacheLevel,
                heuristicsConfigStore,
                config.useSharedBandwidthStatsInstance()
                        ? MediaSystemSharedDependencies.getInstance().getBandwidthStats() : BandwidthStats.newInstance(bandwidthStatsBufferSize),
                        psshFragmentAcquirerExecutor);
    }

    /**
     * Method called by the factory to configure the content session.
     * @param videoSpecification information about video to be played
     * @param sessionType Indicates whether this is for streaming or download.
     * @param audioVideoUrls get the list of possible URLs to use and their priorities
     * @param storagePath where to cache the stream.
     * @param drmScheme the DRM scheme of the content
     */
    public void initialize(@Nonnull final VideoSpecification videoSpecification,
                           @Nonnull final ContentSessionType sessionType,
                           @Nonnull final AudioVideoUrls audioVideoUrls,
                           @Nonnull final File storagePath,
                           @Nonnull final DrmScheme drmScheme,
                           @Nullable final String contentUrlSetId,
                           @Nonnull final ManifestParser parser) {
        // Must run before begin; all fields set here are read there.
        mVideoSpecification = videoSpecification;
        mStoragePath = storagePath;
        mSessionType = sessionType;
        mAudioVideoUrls = audioVideoUrls;
        mDrmScheme = checkNotNull(drmScheme, "drmScheme");
        mContentUrlSetId = contentUrlSetId;
        // The validator exists only for live content with at least one URL; otherwise refreshes
        // get null.
        mRefresableManifestValidator = shouldValidateManifest()
        ? new RefreshableManifestValidator(mPlaybackEventReporter, mContentEventDispatcher, mVideoSpecification)
                : null;
        mManifestParser = checkNotNull(parser, "manifestParser");
    }

    /**
     * True only for a live specification whose URL list is not empty.
     */
    private boolean shouldValidateManifest() {
        return !mAudioVideoUrls.getContentUrls().isEmpty() && mVideoSpecification.isLiveStream();
    }

    @Override
    public void setListener(final ContentSessionEventListener listener) {
        // The translator forwards session events to this listener.
        mEventTranslator.setListener(listener);
    }

    /**
     * Builds the selector, acquires the manifest, builds models, starts downloading and sets the
     * protection header, checking mIsBeginHalted between steps.
     */
    @Override
    public void begin() throws MediaException {
        synchronized (mStartStopMutex) {
            // Repeated calls while active, or any call after end, do nothing.
            if (mIsCancelled || mIsActive) {
                return;
            }
            // Set before any work so isBeginInProgress reports true; it is cleared in end.
            mIsBeginInProgress.set(true);
            mProfiler.start(ProfilerTags.BEGIN);

            mProfiler.start(ProfilerTags.BEGIN_LOADLIBRARIES);
            // Blocks until the native libraries report their result; on failure the exception is
            // thrown before the try, so it does not pass through handleContentException.
            if (!mLibraryLoader.waitForInitialization()) {
                throw new ContentException(ContentError.ERROR_LOADING_NATIVE_LIBRARIES,
                                           "Failed to load the playback native libraries!");
            }
            mProfiler.stop(ProfilerTags.BEGIN_LOADLIBRARIES);

            mEventTranslator.begin();

            try {
                checkNotNull(mAudioVideoUrls, "cannot have a null AudioVideoUrls.");

                // The selector is built from the URL set, the https fallback setting, the live and
                // rapid-recap flags and the URL set id.
                mContentUrlSelector = mContentUrlSelectorFactory.newContentUrlSelector(mAudioVideoUrls, mContentEventDispatcher,
                        mConfig.isHttpsFallbackAllowed(), mVideoSpecification.isLiveStream(), mVideoSpecification.isRapidRecapRequest(),
                        mContentUrlSetId);

                // The manifest switching policy applies while the manifest is fetched;
                // initializeModels switches to the fragment policy once it is in hand.
                mContentUrlSelector.setContentUrlSwitchingPolicy(mContentUrlSwitchingPolicyFactory.newContentUrlSwitchingPolicyForManifest());

                if (mConfig.shouldListenForSonarMitigations()) {
                    /* Register the URL selector with the event bus so it receives mitigation events. */
                    mContentEventDispatcher.registerEventBusHandler(mContentUrlSelector);
                }

                // Logs the session start with the URL chosen by the new selector.
                logf("Starting ContentSession for %s using url %s, session type %s", mVideoSpecification, mContentUrlSelector.getCurrentContentUrl(),
                        mSessionType);

                /* Init MalformedManifestEventProxy just before we acquire manifest */
                mMalformedManifestEventProxy.begin(mContentUrlSelector);
                // The QoE translator and evaluator are started with the same selector and current
                // URL.
                mQoeEventTranslator.begin(mContentUrlSelector);
                // The evaluator's front-buffer limit comes from live or on-demand config,
                // converted from seconds to milliseconds.
                mQoeEvaluator.begin(mVideoSpecification, getMaxFrontBufferSizeMillis(mHeuristics), mNetworkHistoryManager,
                        mQoeEventTranslator, mSessionType, mContentUrlSelector.getCurrentContentUrl());

                // The player identifier is a fresh random UUID only when config asks for one;
                // otherwise null.
                mPlayableContent = PlayableContent.newPlayableContent(mVideoSpecification,
                        mConfig.shouldAddPlayerIdentifierToPlayableContent() ? UUID.randomUUID().toString() : null);

                if (!mIsBeginHalted.get()) {
                    /*
                     * Progress past this point is guarded by mIsBeginHalted so that haltBegin()
                     * can stop the session between the steps below.
                     */
                    final boolean shouldUseManifestContentStore = mConfig.shouldUseManifestContentStore();

                    // With the manifest content store the manifest is fetched first, so
                    // store.begin gets a built context; otherwise the store begins before the
                    // manifest, with mContext still null on a first begin.
                    if (shouldUseManifestContentStore) {
                        // The store must be writable before the manifest acquisition writes into
                        // it.
                        mScopedContentStore.setIsWritable(true);

                        /*
                         * Go ahead and acquire the manifest which creates the ContentSessionContext
                         * before the store is begun.
                         */
                        acquireManifestAndInitializeModels();

                        /* Ready a new content instance in the store to be written to. */
                        mScopedContentStore.begin(mPlayableContent, mSessionType, mContentEventDispatcher, mContext);
                    } else {
                        /* Make sure we have a valid content instance before doing anything else. */
                        mScopedContentStore.begin(mPlayableContent, mSessionType, mContentEventDispatcher, mContext);

                        // Order here: the store is begun above, then the manifest is acquired and
                        // models are built.
                        acquireManifestAndInitializeModels();
                    }

                    /* Start the downloader if we're not already caching, or using a delayed cache */
                    if (mCacheLevel == null || mCacheLevel.getLevel() > CacheLevel.BALANCED.getLevel()) {
                        // Reached when the cache level is null or above BALANCED; for lower levels
                        // the downloader is not started here.
                        if (!mIsBeginHalted.get()) {
                            startDownloader();
                        }
                    }

                    // Each later step checks the halt flag again, since haltBegin may run on
                    // another thread at any point.
                    if (!mIsBeginHalted.get()) {
                        /*
                         * For live cache sessions, start a ticker that keeps the live point
                         * updated while no player is attached.
                         */
                        if (mContext.getSessionType() == ContentSessionType.LIVE_CACHE) {
                            // LIVE_CACHE sessions push live-point updates to the accessor until a
                            // player attaches.
                            startLiveCacheTicker();
                        }

                        // true lets a live session take the PSSH from the manifest when config
                        // asks for it.
                        setProtectionHeader(/* isInitialBegin */ true);

                        /* Avoid posting any new event if ContentSession has been stopped */
                        if (!mIsBeginHalted.get()) {
                            // notify overall CM that a manifest acquisition is complete
                            mContentEventDispatcher.postEvent(new ManifestRefreshEvent(mContext.getContent(),
                                    mContext.getSessionType(), TimeSpan.fromMilliseconds(mPlayerTimelineMillis)));

                            // Points the QA manifest simulation at this session's bus.
                            QATriggerManifestSimulation.getInstance().setEventBus(mContentEventDispatcher);
                            // Set last, so isActive and refreshManifest only see an active session
                            // once every step succeeded.
                            mIsActive = true;
                        } else {
                            warnf("ContentSession has been stopped. Exiting now");
                        }
                    } else {
                        warnf("ContentSession has been stopped. Exiting now");
                    }
                } else {
                    warnf("ContentSession has been stopped. Exiting now");
                }
            } catch (final ContentException e) {
                /* Fatal errors are rethrown by handleContentException. */
                handleContentException(e);
            } finally {
                // The BEGIN profile span is closed on success, halt and error alike.
                mProfiler.stop(ProfilerTags.BEGIN);
            }
        }
    }

    /**
     * Picks the live or on-demand future buffer size in seconds and converts it; e.g. 30 s becomes
     * 30000 ms.
     */
    private long getMaxFrontBufferSizeMillis(final Heuristics heuristics) {
        final long maxFrontBufferSizeInSeconds;
        if (mVideoSpecification.isLiveStream()) {
            maxFrontBufferSizeInSeconds = mLiveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(heuristics);
        } else {
            maxFrontBufferSizeInSeconds = mConfig.getStreamingFutureBufferSizeSeconds(heuristics);
        }
        return TimeUnit.SECONDS.toMillis(maxFrontBufferSizeInSeconds);
    }

    /**
     * Starts a loop on mLiveCacheExecutor that runs while the context's bind state is UNATTACHED,
     * notifying the accessor of the live window end on each pass and sleeping the configured
     * interval.
     */
    private void startLiveCacheTicker() {
        final long tickerInterval = mConfig.getLiveCacheTickerInterval().getTotalMilliseconds();
        mLiveCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Re-read on each pass; once the player binds the loop exits after its current
                // sleep.
                while (mContext.getState().getPlayerBindState() == PlayerBindState.UNATTACHED) {
                    try {
                        // The mutex keeps the notification from overlapping end, which disposes
                        // the accessor.
                        synchronized (mStartStopMutex) {
                            if (!mIsShutdown) {
                                mAccessor.notifyLivePointUpdated(mContext.getState().getMediaTimeWindowEndNanos());
                            }
                        }

                        Thread.sleep(tickerInterval);
                    } catch (final InterruptedException e) {
                        warnf("LiveCache ticker interrupted: %s", e);
                        // Interruption, such as from end's shutdownNow, ends the ticker.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Called to explicitly trigger refreshing the manifest.
     *
     * @throws MediaException
     *             Indicates an error has occurred. Playback cannot continue.
     */
    @Override
    public void refreshManifest() throws MediaException {
        // Only an active, non-cancelled session refreshes; otherwise the call returns without
        // work.
        synchronized (mStartStopMutex) {
            if (mIsCancelled || !mIsActive) {
                return;
            }
            try {
                // Steps run in order: stop the protocol and accessor, restore the manifest URL
                // policy, cancel any scheduled refresh, fetch and merge the manifest, then rebuild
                // models and restart downloading.
                mProfiler.start(ProfilerTags.REFRESH_MANIFEST);
                // Stop prewarming content accessor
                mProtocol.stop();
                // Stop downloading content
                mAccessor.stop(true);
                // Age is taken before acquireManifest overwrites the receive time.
                final long realManifestAge  = System.currentTimeMillis() - mLastManifestReceivedTimeMillis;
                // update content url policy for manifest since it might have been
                // changed by switching policy for fragment when content accessor is stopped.
                mContentUrlSelector.setContentUrlSwitchingPolicy(mContentUrlSwitchingPolicyFactory.newContentUrlSwitchingPolicyForManifest());
                // Re-download manifest and re-initialize models
                logf("Refreshing ContentSession for %s using url %s, session type %s", mVideoSpecification,
                        mContentUrlSelector.getCurrentContentUrl(), mSessionType);

                // cancel the next manual/auto manifest refresh
                cancelFutureRefresh();

                // This refresh overload takes no extra flag; acquireManifest may schedule the next
                // automatic refresh.
                mManifest.refresh(acquireManifest(true), mRefresableManifestValidator, mContentUrlSelector.getCurrentContentUrl(), realManifestAge);
                postManifestRefreshEvent();
                // Because the session is active, initializeModels keeps the accessor and
                // reinitializes and restarts the existing protocol.
                initializeModels();
                // Restarts the accessor that was stopped above.
                startDownloader();
                // false sends live content through the fragment path instead of the manifest PSSH
                // shortcut.
                setProtectionHeader(/* isInitialBegin */false);
            } catch (final RefreshableManifestValidator.InvalidManifestRefreshOperationException manifestError) {
                // A validation failure either ends the session or schedules a retry.
                handleInvalidManifestRefreshOperationException(manifestError);
            } catch (final ContentException e) {
                // Fatal errors end the session and are rethrown to the caller; RETRY_STOP is
                // swallowed.
                handleContentException(e);
            } finally {
                mProfiler.stop(ProfilerTags.REFRESH_MANIFEST);
            }
        }
    }

    @Override
    public void end(final boolean unbindCDM) {
        // Tears down the session; a second call only posts the ending event again.
        synchronized (mStartStopMutex) {
            devf("SmoothStreamingContentSession end method called");
            // Posted before the cancelled check, so every call announces the ending.
            mContentEventDispatcher.postEvent(new ContentEventSessionEnding(mPlayableContent, mSessionType));

            if (mIsCancelled) {
                return;
            }

            /*
             * It is crucial that we obtain information about the 'last known state' BEFORE we
             * stop mAccesor as we need information from it.
             */
            if (mAccessor != null && !mVideoSpecification.isLiveStream()) {
                // Snapshot of download progress taken before the accessor stops, so size and time
                // getters keep working after end for on-demand content.
                mStoredContentInfo = new StoredContentInfo(mAccessor.getRemainingNeededSizeInBytes(),
                        mAccessor.getTotalNeededSizeInBytes(),
                        new TimeSpan(mAccessor.getLastAvailableTimeInNanos()));
            }

            // From here on begin and refreshManifest are no-ops.
            mIsCancelled = true;
            mIsActive = false;
            mIsBeginInProgress.set(false);
            mProfiler.start(ProfilerTags.END);

            mEventTranslator.end();
            mMalformedManifestEventProxy.end();
            mQoeEventTranslator.end();
            mPerformanceMonitor.end();
            // Reset so a later report is sent even if it matches the last bitrate.
            lastReportedBitrate = 0;
            if (mConfig.shouldListenForSonarMitigations()) {
                /* Unregister mContentUrlSelector from event bus. */
                mContentEventDispatcher.unregisterEventBusHandler(mContentUrlSelector);
            }
            // Stops the live-cache ticker by interrupting it.
            mLiveCacheExecutor.shutdownNow();

            String encodeId = null;
            if (mAccessor != null) {
                // Average video bandwidth to save in network history.
                final int averageBitrateBps = mAccessor.getAverageVideoBandwidthBps();
                ByteBuffer state = null;
                // Heuristics state is only saved for streaming sessions; a failure to read it is
                // logged and null is saved.
                if (ContentSessionType.isStreamingSession(mSessionType)) {
                    if (mHeuristics != null) {
                        try {
                            state = mHeuristics.getState();
                        } catch (final ContentException e) {
                            errorf("Failed getting heuristics state with %s", e.getMessage());
                            state = null;
                        }
                    }
                }

                // Throughput figures are 0 when there are no heuristics.
                final long averageThroughputBytesPerSecond = (mHeuristics != null) ? mHeuristics.getBandwidthAverageBytesPerSecond() : 0;
                final long bandwidthStdDeviation = (mHeuristics != null) ? mHeuristics.getBandwidthStandardDeviationBytesPerSecond() : 0;

                // A non-positive average bitrate is saved as 1; e.g. 0 becomes 1, while 2500000 is
                // saved unchanged.
                mNetworkHistoryManager.setNetworkInfo(averageBitrateBps <= 0 ? 1 : averageBitrateBps, state,
                        averageThroughputBytesPerSecond, bandwidthStdDeviation);
                QALog.newQALog(PlaybackQAEvent.HEURISTIC_NETWORK_INFO_SAVE)
                        .addMetric(PlaybackQAMetric.BANDWIDTH, averageThroughputBytesPerSecond)
                        .addMetric(PlaybackQAMetric.BANDWIDTH_STDEV, bandwidthStdDeviation)
                        .send();

                mProfiler.start(ProfilerTags.END_STOPDOWNLOADER);
                // The accessor is stopped with the caller's unbindCDM flag and then disposed.
                mAccessor.stop(unbindCDM);
                mAccessor.dispose();
                /* Stop BandwidthStats once the downloads have been stopped. */
                if (!mConfig.useSharedBandwidthStatsInstance() && BandwidthStats.isSupported()) {
                    // Stopped only under the same condition startDownloader used to start it.
                    mBandwidthStats.stop();
                }
                mProfiler.stop(ProfilerTags.END_STOPDOWNLOADER);
            }

            // The encode id comes from the context's URLs, so it stays null when no context was
            // built.
            if (mContext != null) {
                final AudioVideoUrls audioVideoUrls = mContext.getAudioVideoUrls();
                encodeId = audioVideoUrls.getEncodeId();
            }

            // Closing the store is best-effort; a ContentException here is ignored.
            try {
                if (mPlayableContent != null) {
                    mScopedContentStore.end(mSessionType, mPlayableContent, encodeId);
                }
            } catch (final ContentException e) {
                /* Don't worry about errors at this point, just give up on this store request. */
            }

            // streaming sessions release their content when they end
            if (ContentSessionType.isStreamingSession(mSessionType) && mPlayableContent != null) {
                // Streaming sessions delete their content on end; download sessions keep it.
                mProfiler.start(ProfilerTags.END_DELETECONTENT);
                mScopedContentStore.releaseContent(mSessionType, mStoragePath, mPlayableContent, encodeId);
                mProfiler.stop(ProfilerTags.END_DELETECONTENT);
            }

            /* Shut down the Content Management event dispatcher when requested. */
            if (unbindCDM) {
                // Shutting the bus down stops delivery of later posted events.
                devf("Starting shut down of Content Management event dispatcher");
                mContentEventDispatcher.shutdown();
                devf("Finished shutting down the Content Management event dispatcher");
            }

            if (mManifest != null) {
                // Releases the wrapped manifest.
                mManifest.release();
            }

            // For live, the manifest age stopwatch is stopped and any pending refresh is
            // cancelled.
            if (mVideoSpecification.isLiveStream()) {
                if (mManifestAcquiryStopwatch.isRunning()) {
                    mManifestAcquiryStopwatch.stop();
                }
                // cancel pending manifest refresh task so that we don't keep the downloader awake
                cancelFutureRefresh();
            }

            // This is the task executor for refreshing manifest.
            mRefreshManifestExecutorService.shutdownNow();

            // This is the executor for acquiring PSSH fragments.
            mPsshFragmentAcquirerExecutor.shutdown();

            // The refresh executor is shut down with shutdownNow, the PSSH executor with shutdown,
            // and then the manifest acquirer.
            mManifestAcquirer.shutdown();

            mCdnErrorReceivedDuringManifestRefresh.set(0);

            if (mManifestParser != null) {
                mManifestParser.reset();
            }

            // Restores the no-manifest marker.
            mLastManifestReceivedTimeMillis = Long.MAX_VALUE;

            // Checked by the refresh task, the live ticker and the audio format getters to skip
            // work.
            mIsShutdown = true;
            devf("SmoothStreamingContentSession end method is done");
            // Note: This must be at the end of the end() method.
            mProfiler.stop(ProfilerTags.END);
        }
    }

    /**
     * Downloads one manifest, records when it arrived, and for live content restarts the age
     * stopwatch and may schedule the next refresh using the download time as elapsed time.
     */
    private Manifest acquireManifest(final boolean isLiveTrigged) throws ContentException {
        mProfiler.start(ProfilerTags.BEGIN_GETMANIFEST);
        // Lets haltBegin cancel the acquirer while the download is in progress.
        mIsAcquiringManifest.set(true);

        final Stopwatch spanManifestGetTime = Stopwatch.createUnstarted(Tickers.androidTicker()).start();
        // A null encode id is passed to the acquirer as an empty string.
        String encodeId = mAudioVideoUrls.getEncodeId();
        if (encodeId == null) {
            encodeId = "";
        }

        // Once a context exists its effective session type is used; before that the type given to
        // initialize.
        final Manifest manifest = mManifestAcquirer.getManifestFromUrl(
                mContentUrlSelector,
                encodeId,
                mStoragePath,
                mPlayableContent,
                mContext != null ? mContext.getEffectiveSessionType() : mSessionType,
                isLiveTrigged,
                mDrmScheme,
                mLifecycleProfiler,
                mContentSessionUUID,
                mVideoSpecification.getContentType(),
                mContentEventDispatcher,
                mIsAcquiringManifestTTFF,
                mIsParsingManifestTTFF);

        mProfiler.stop(ProfilerTags.BEGIN_GETMANIFEST);
        mIsAcquiringManifest.set(false);
        // Receive time feeds the age passed to the next refresh.
        mLastManifestReceivedTimeMillis = System.currentTimeMillis();

        //Starting the stopwatch after the manifest is downloaded
        if (mVideoSpecification.isLiveStream()) {
             mManifestAcquiryStopwatch.reset().start();
        }

        final long requestInMilliseconds = spanManifestGetTime.elapsed(TimeUnit.MILLISECONDS);

        // The download duration is passed on in nanoseconds; e.g. 300 ms becomes 300000000 ns.
        mMalformedManifestEventProxy.setLastSuccessfulManifestDownloadTimeNanos(TimeUnit.MILLISECONDS.toNanos(requestInMilliseconds));

        if (manifest != null) {
            // Only live specifications get a refresh; e.g. a 2000 ms period with a 300 ms download
            // schedules the next refresh in 1700 ms.
            scheduleManifestRefreshIfNecessary(manifest,
                                               mVideoSpecification.isLiveStream(),
                                               requestInMilliseconds);
        }

        return manifest;
    }

    private void initializeModels() throws ContentException {
        // Builds everything that depends on the current manifest: languages, stream selections,
        // clamper, context, start fragment indices, accessor, ready-to-watch and protocol.
        mProfiler.start(ProfilerTags.BEGIN_INITIALIZEMODELS);

        final boolean shouldFetchAvailableAudioLanguagesAcrossAudioFormats =
                mConfig.allowListingLanguagesAcrossAudioFormats();

        // Config decides whether languages are listed across all audio formats or only the
        // specification's format.
        mAvailableAudioLanguages = shouldFetchAvailableAudioLanguagesAcrossAudioFormats
                ? mStreamSelector.getManifestAudioLanguagesAcrossAudioFormats(mManifest)
                : mStreamSelector.getManifestAudioLanguages(mManifest, mVideoSpecification.getAudioFormat());

        // Selection uses the context's media quality when a context exists, so refreshes keep the
        // current quality.
        mSelectedStreams = selectStreams();
        logf("Selected streams: %s", mSelectedStreams);
        final StreamIndex videoQualityStreams = mSelectedStreams.getVideoStream();
        final StreamIndex audioQualityStreams = mSelectedStreams.getAudioStream();
        mCurrentAudioLanguage = audioQualityStreams.getLanguage();
        // fetch start audio quality level's audioTrackId to have as free-standing
        // (in the case of switching to a new audio language, there will not be a currentQualityLevel for new StreamIndex)
        mCurrentAudioTrackId = audioQualityStreams.getAudioTrackId(audioQualityStreams.getIndex());

        // QA logs record the start audio and video codecs.
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_AUDIO_CODEC_CHANGED).addMetric(
                PlaybackQAMetric.FOURCC, mSelectedStreams.getStartAudioQualityLevel().getFourCC()).send();

        QALog.newQALog(PlaybackQAEvent.PLAYBACK_VIDEO_CODEC_CHANGED).addMetric(
                PlaybackQAMetric.FOURCC, videoQualityStreams.getFourCC()).send();

        // The heuristics playback config shapes the clamper when it is available.
        if (mHeuristics != null && mHeuristics.getHeuristicsPlaybackConfig() != null) {
            mClamper = mClamperFactory.newServerConfigurableQualityLevelClamper(mManifest, mHeuristics.getHeuristicsPlaybackConfig());
        } else {
            mClamper = mClamperFactory.newServerConfigurableQualityLevelClamper(mManifest);
        }

        // The evaluator must see the new clamper before the context is built around it.
        mQoeEvaluator.setClamper(mClamper);

        // Filters the video stream's resolutions through the clamper.
        final VideoResolutionFilter resolutionFilter = new VideoResolutionFilter(mClamper, videoQualityStreams);
        // either the resolutions of all periods or those of the first period
        final VideoResolution[] resolutions = mScanAllPeriodsForHighestBitrate
                ? resolutionFilter.getAllResolutions()
                : resolutionFilter.getResolutions(/*atPeriod*/ 0);

        // Builds a new context each call; the state, selections and clamper all come from this
        // manifest.
        mContext = ContentSessionContext.create(mPlayableContent,
                                                mVideoSpecification,
                                                mSessionType,
                                                mManifest,
                                                mAudioVideoUrls,
                                                mSelectedStreams,
                                                resolutions,
                                                mConfig,
                                                mHeuristics,
                                                mManifestAcquiryStopwatch,
                                                mLiveStreamingPlaybackConfig,
                                                mStoragePath,
                                                mNetworkHistoryManager,
                                                mLiveWindowDuration,
                                                mBandwidthStats,
                                                mContentUrlSelector,
                                                mPlaybackEventReporter,
                                                mClamperFactory,
                                                mClamper,
                                                mPlayerBindState,
                                                mQoeEvaluator,
                                                mScopedContentStore,
                                                mDownloadStoreType,
                                                mHeuristicsConfigStore);
        // The timeline manager is reset to this manifest's period durations.
        mMultiPeriodTimelineManager.init(mManifest.getPeriodDurationsInMs());

        // resolve the start time to the media time window boundary
        final long clampedStartTime = mContext.getState().resolveToMediaTimeWindowBoundary(getStartTime().getTotalNanoSeconds(),
                mVideoSpecification.isLiveStream());
        // Then, make sure we resolve to start frag boundary, not stream boundary, where frag boundary is align-point across audio/video frags
        final long startTime = StreamingUtils.resolveTimeToVideoStreamBoundary(clampedStartTime, videoQualityStreams,
                audioQualityStreams, mVideoSpecification.isLiveStream());
        // Both start indices come from the same resolved time, so audio and video begin at an
        // aligned point.
        mVideoStartFragmentIndex = videoQualityStreams.getChunkIndexFromNanos(startTime);
        mAudioStartFragmentIndex = audioQualityStreams.getChunkIndexFromNanos(startTime);
        // Play position is the start time of the chosen video chunk.
        mContext.getState().setPlayPositionInNanos(videoQualityStreams.getChunkTimeInNanos(mVideoStartFragmentIndex));
        // Each stream's consumption head starts at its own start index.
        mContext.getState().updateConsumptionHead(videoQualityStreams.getIndex(), mVideoStartFragmentIndex);
        mContext.getState().updateConsumptionHead(audioQualityStreams.getIndex(), mAudioStartFragmentIndex);

        // The manifest is acquired, so switch over to the fragment switching policy
        mContentUrlSelector.setContentUrlSwitchingPolicy(
                        mContentUrlSwitchingPolicyFactory.newContentUrlSwitchingPolicyForFragment());

        // The accessor is created only while inactive, i.e. on the initial begin.
        if (!mIsActive) {
            mAccessor = mAccessorFactory.newContentAccessor(mContext, mContentUrlSelector);
        }
        // The performance monitor is begun again with the current accessor, state and video
        // stream.
        mPerformanceMonitor.begin(mAccessor, mContext.getState(), videoQualityStreams);
        // A fresh ready-to-watch is built for the new context.
        mReadyToWatch = mReadyToWatchFactory.newReadyToWatch(mContext, mAccessor);
        // Allow pre-buffering to begin.
        if (!mIsActive) {
            // First call: a new protocol, which allows pre-buffering.
            mProtocol = mSessionProtocolFactory.newPlaybackSessionProtocol(mContext, mAccessor, mReadyToWatch);
        } else {
            // Later calls reuse the protocol with the new models and restart it from the live
            // window end.
            mProtocol.initialize(mContext, mAccessor, mReadyToWatch);
            mProtocol.start(new TimeSpan(mContext.getState().getMediaTimeWindowEndNanos()));
        }

        mProfiler.stop(ProfilerTags.BEGIN_INITIALIZEMODELS);

        // Announces the new context, protocol and current URL.
        mContentEventDispatcher.postEvent(
                new ContentEventSessionStarting(mContext,
                                                mProtocol,
                                                mContentUrlSelector.getCurrentContentUrl()));
    }

    /**
     * Schedules a manifest refresh when the refresh period is positive and below the configured
     * threshold. The refresh is delayed by the period minus the time already elapsed.
     *
     * @param manifest Manifest
     * @param isDynamicInterval whether a refresh may be scheduled at all
     * @param elapsedMillis Elapsed time from the previous fetch
     */
    private void scheduleManifestRefreshIfNecessary(final Manifest manifest, final boolean isDynamicInterval,
            final long elapsedMillis) {
        // Worked case: min update period 2000 ms, no alternate, threshold 10000 ms, elapsed 300 ms
        // gives a delay of 1700 ms; elapsed 2500 ms gives 0.
        final long minUpdatePeriodMillis = manifest.getMinimumUpdatePeriod().getTotalMilliseconds();
        final long thresholdMillis = mConfig.getMinUpdatePeriodToEnableManifestRefreshThresholdMillis();
        final int alternatePeriodMillis = mConfig.getManifestAlternateRefreshPeriodMillis();
        // A positive alternate period replaces the manifest's; e.g. alternate 5000 ms is used even
        // if the manifest says 2000 ms.
        final long realPeriodMillis = alternatePeriodMillis > 0 ? (long)alternatePeriodMillis : minUpdatePeriodMillis;

        // Periods of 0 or less, or at or above the threshold, schedule nothing.
        if (isDynamicInterval && realPeriodMillis > 0L && realPeriodMillis < thresholdMillis) {
            final long delayInMillis = Math.max(0L, realPeriodMillis - elapsedMillis);
            scheduleManifestRefresh(delayInMillis);
        }
    }

    /**
     * Both steps use tryLock, so either one may be skipped if another thread holds the lock.
     */
    private void rescheduleManifestRefresh(final long delayInMillis) {
        cancelFutureRefresh();
        scheduleManifestRefresh(delayInMillis);
    }

    /**
     * Returns true only when a new task was scheduled; it fails when the lock is busy, an
     * earlier-deadline task exists, cancellation fails or the executor has shut down.
     */
    private boolean scheduleManifestRefresh(final long delayInMillis) {
        // Worked case: a pending task with 1500 ms left and a request for 1000 ms cancels it and
        // schedules the new one; a request for 2000 ms keeps the old task and returns false.
        if (mRefreshTaskLock.tryLock()) {
            try {
                // do not schedule anything if there's a task with earlier deadline
                if (mManifestRefreshFuture == null || mManifestRefreshFuture.isDone() ||
                        mManifestRefreshFuture.getDelay(TimeUnit.MILLISECONDS) > delayInMillis) {
                    // a pending task with a later deadline has to be cancelled first
                    if (mManifestRefreshFuture == null || mManifestRefreshFuture.isDone() || mManifestRefreshFuture.cancel(true)) {
                        logf("scheduling a new manifest refresh task, delayInMillis: %d",
                             delayInMillis);
                        // Replaces the stored future with the new one.
                        mManifestRefreshFuture = mRefreshManifestExecutorService.schedule(mRefreshManifestRunnable, delayInMillis, TimeUnit.MILLISECONDS);
                        return true;
                    }
                }
            } catch (final RejectedExecutionException e) {
                // Happens after end shut the executor down; the request is dropped.
                warnf("scheduling a task on a halted executor, message: %s", e.getMessage());
            } finally {
                mRefreshTaskLock.unlock();
            }
        }
        return false;
    }

    /**
     * Waits for the lock, unlike the other helpers, so the future is always cleared; the task is
     * not cancelled.
     */
    private void cleanRefreshTask() {
        mRefreshTaskLock.lock();
        try {
            mManifestRefreshFuture = null;
        } finally {
            mRefreshTaskLock.unlock();
        }
    }

    /**
     * If the lock is busy, nothing is cancelled and no error is raised.
     */
    private void cancelFutureRefresh() {
        if (mRefreshTaskLock.tryLock()) {
            try {
                if (mManifestRefreshFuture != null) {
                    devf("canceling manifest refresh task");
                    // cancel(true) may interrupt a refresh that is already running.
                    mManifestRefreshFuture.cancel(true);
                    mManifestRefreshFuture = null;
                }
            } finally {
                mRefreshTaskLock.unlock();
            }
        }
    }

    /**
     * Sets the downloading flag, starts the accessor and, when the stats are per-session and
     * supported, starts bandwidth sampling.
     */
    private void startDownloader() throws ContentException {
        mProfiler.start(ProfilerTags.BEGIN_STARTDOWNLOADER);
        //Starting fragment download
        mIsDownloadingFragments.set(true);
        // The flag is set before start, so haltBegin stops the accessor even if it halts during
        // the start.
        mAccessor.start(mContext);
        mProfiler.stop(ProfilerTags.BEGIN_STARTDOWNLOADER);

        // Starting the bandwidth sampler when it is not shared
        if (!mConfig.useSharedBandwidthStatsInstance() && BandwidthStats.isSupported()) {
            mBandwidthStats.start();
        }
    }

    private void setProtectionHeader(final boolean isInitialBegin) throws ContentException {
        // Unencrypted manifests need no protection header, so nothing is set.
        final boolean isManifestLevelEncrypted = mManifest.isEncrypted();
        if (isManifestLevelEncrypted) {
            ProtectionHeader videoProtectionHeader = null;

            if (mVideoSpecification.isLiveStream()) {
                // True only on the initial begin with manifest PSSH enabled.
                final boolean shouldAsyncAcquirePsshFragment = shouldAcquirePsshAsync(mShouldFetchLivePsshFromManifest, isInitialBegin);
                if (shouldAsyncAcquirePsshFragment) {
                    logf("Use protection header from manifest");
                    // In that case the manifest PSSH serves as both video and audio header, and
                    // fragments are checked later in the background.
                    videoProtectionHeader = StreamingUtils.getPsshPayloadFromManifest(mManifest);
                    if (videoProtectionHeader == null) {
                        /*
                         * Expected to acquire video protection header from manifest but failed.
                         * Revert to acquiring PSSH fragment.
                         */
                        warnf("Failed to fetch video protection header from manifest");
                    } else {
                        // Audio uses the same header as video here.
                        initializeProtectionHeaderInContext(videoProtectionHeader, videoProtectionHeader);
                    }
                }

                // Blocking path: on refresh, with manifest PSSH disabled, or when the manifest had
                // none.
                if (videoProtectionHeader == null) {
                    ProtectionHeader audioProtectionHeader;
                    try {
                        mProfiler.start(ProfilerTags.DOWNLOAD_LIVE_PSSH_FRAGMENT);
                        // Both fetches are submitted before waiting, so they run concurrently on
                        // the PSSH executor.
                        final Future<ProtectionHeader> futureVideoProtectionHeader = createProtectionHeaderAcquisitionFuture(true);
                        final Future<ProtectionHeader> futureAudioProtectionHeader = createProtectionHeaderAcquisitionFuture(false);
                        // Each wait has its own full timeout, so begin can wait up to twice the
                        // configured timeout; e.g. 5000 ms each gives up to 10000 ms.
                        videoProtectionHeader = futureVideoProtectionHeader.get(mConfig.getPsshFragmentFutureTimeout().getTotalMilliseconds(), TimeUnit.MILLISECONDS);
                        audioProtectionHeader = futureAudioProtectionHeader.get(mConfig.getPsshFragmentFutureTimeout().getTotalMilliseconds(), TimeUnit.MILLISECONDS);

                        mIsAcquiringVideoProtectionHeader.set(false);
                        mIsAcquiringAudioProtectionHeader.set(false);

                        // Falls back to the manifest PSSH only when it was not already tried
                        // above, and then uses it for audio too.
                        if (!shouldAsyncAcquirePsshFragment && videoProtectionHeader == null) {
                            videoProtectionHeader = StreamingUtils.getPsshPayloadFromManifest(mManifest);
                            audioProtectionHeader = videoProtectionHeader;
                        }

                        if (videoProtectionHeader == null) {
                            // With no header from fragments or manifest, playback cannot continue.
                            throw new ContentException(ContentError.CANNOT_GET_PROTECTION_HEADER, "ERROR getting live content video protection header");
                        }
                        // Marked verified before the header is stored in the context.
                        mContext.getState().setProtectionHeaderVerified();
                    } catch (final InterruptedException | ExecutionException | TimeoutException e) {
                        // Execution errors wrap the real cause; a ContentException cause is
                        // rethrown unchanged and anything else becomes UNKNOWN_ERROR with its
                        // message.
                        Throwable cause = e;
                        if (e.getCause() != null) {
                            cause = e.getCause();
                        }
                        if (cause instanceof ContentException) {
                            throw (ContentException)cause;
                        }
                        throw new ContentException(ContentError.UNKNOWN_ERROR, cause.getMessage());
                    } catch (final RejectedExecutionException e) {
                        // A rejected task after end is ignored; before end it becomes
                        // UNKNOWN_ERROR.
                        warnf("scheduling a task on a halted executor, message: %s", e.getMessage());
                        if (!mIsShutdown) {
                            exceptionf(e, "executor thrown a RejectedExecutionException and the class is not terminated, current states: shutdown=%b, cancelled=%b, active=%b",
                                    mIsShutdown, mIsCancelled, mIsActive);
                            throw new ContentException(ContentError.UNKNOWN_ERROR, e);
                        }
                        return;
                    }
                    mProfiler.stop(ProfilerTags.DOWNLOAD_LIVE_PSSH_FRAGMENT);
                    // Stores both headers and posts the metadata event.
                    initializeProtectionHeaderInContext(videoProtectionHeader, audioProtectionHeader);
                } else {
                    // The manifest header is already set; fragments are fetched in the background
                    // to detect key rotation.
                    acquirePsshFragmentAsync();
                }
            } else {
                // for vod, we don't need to wait for pssh fragment
                if (!mConfig.shouldFetchVodPsshFromInitFragment()) {
                    // On-demand content reads the manifest PSSH unless config says to use the init
                    // fragment.
                    videoProtectionHeader = StreamingUtils.getPsshPayloadFromManifest(mManifest);
                }

                devf("vod manifest videoprotection header = %s", videoProtectionHeader);

                // The raw manifest header, possibly null, is kept separately because it is passed
                // as the audio header below.
                ProtectionHeader rawVideoProtectionHeader = videoProtectionHeader;
                if (rawVideoProtectionHeader == null) {
                    devf("vod manifest videoprotection header = null so taking from init");
                    // The flag lets haltBegin cancel this blocking fetch.
                    mIsAcquiringVideoProtectionHeader.set(true);
                    rawVideoProtectionHeader = mPsshVideoFragmentAcquirer.getProtectionHeaderFromFragment(-1, mVideoStartFragmentIndex
                             , mContentUrlSelector, mContext, true, null);
                    mIsAcquiringVideoProtectionHeader.set(false);

                    //if neither the manifest nor the initFragment contains the pssh then we cannot proceed
                    if (rawVideoProtectionHeader == null) {
                        // With no PSSH in the manifest or the init fragment, the method returns
                        // without storing a header.
                        return;
                    }
                }

                // Optionally wraps the raw header in a validating form before use.
                final ProtectionHeader processedVideoProtectionHeader = mConfig.shouldValidateProtectionHeaderBeforeUsing()?
                                ProtectionHeaderWithValidation.fromRawProtectionHeader(rawVideoProtectionHeader) : rawVideoProtectionHeader;

                // Video gets the processed header; audio gets the manifest header, which is null
                // when the init fragment supplied it.
                initializeProtectionHeaderInContext(processedVideoProtectionHeader, videoProtectionHeader);
            }
        }
    }

     /**
      * Starts both fragment fetches and a separate task that waits for them, checks for key
      * rotation and reports the result without blocking the caller.
      */
     private void acquirePsshFragmentAsync() {
        // For live, we run this in parallel with starting the downloader and playback.
        mProfiler.start(ProfilerTags.DOWNLOAD_LIVE_PSSH_FRAGMENT);
        final Future<ProtectionHeader> videoProtectionHeaderFuture = createProtectionHeaderAcquisitionFuture(true);
        final Future<ProtectionHeader> audioProtectionHeaderFuture = createProtectionHeaderAcquisitionFuture(false);

        mPsshFragmentAcquirerExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Stays false on any error, so the event then reports that no rotation was found.
                boolean psshVerified = false;
                try {
                    final ProtectionHeader videoProtectionHeader = videoProtectionHeaderFuture.get(mConfig.getPsshFragmentFutureTimeout()
                            .getTotalMilliseconds(), TimeUnit.MILLISECONDS);
                    mIsAcquiringVideoProtectionHeader.set(false);
                    final ProtectionHeader audioProtectionHeader = audioProtectionHeaderFuture.get(mConfig.getPsshFragmentFutureTimeout()
                            .getTotalMilliseconds(), TimeUnit.MILLISECONDS);
                    mIsAcquiringAudioProtectionHeader.set(false);

                    // Header values are compared and, if rotated, stored in the context state.
                    final boolean isLicenseRotated = verifyKeyRotationStatus(videoProtectionHeader, audioProtectionHeader);
                    psshVerified = isLicenseRotated;

                } catch (final InterruptedException | ExecutionException | TimeoutException | RejectedExecutionException | IOException e) {
                    // Fetch, timeout and parsing errors are logged and do not stop playback.
                    exceptionf(e, "Error when acquiring pssh fragment.");
                } finally {
                    mProfiler.stop(ProfilerTags.DOWNLOAD_LIVE_PSSH_FRAGMENT);
                    // The state is marked verified and the event posted whether or not the fetches
                    // succeeded.
                    mContext.getState().setProtectionHeaderVerified();
                    mContentEventDispatcher.postEvent(
                            new PsshVerificationEvent(mContext.getContent(), mContext.getSessionType(), psshVerified));
                }
            }
        });
    }

    // return true if license has rotated
    boolean verifyKeyRotationStatus(@Nullable final ProtectionHeader videoProtectionHeader, @Nullable final ProtectionHeader audioProtectionHeader)
            throws IOException {
        // Checks video and audio headers separately, so both are evaluated; if either rotated,
        // both stored headers are replaced; e.g. video unchanged and audio rotated still updates
        // both.
        final boolean returnValue;
        final KeyRotationState state = mContext.getState().getKeyRotationState();
        final boolean isVideoHeaderRotated = state.checkKeyRotated(videoProtectionHeader, /*isVideo*/true);
        final boolean isAudioHeaderRotated = mContext.getState().getKeyRotationState().checkKeyRotated(audioProtectionHeader, /*isVideo*/false);
        returnValue = isVideoHeaderRotated || isAudioHeaderRotated;
        if (returnValue) {
            warnf("DRM license key has rotated. Updating protection header in ContentSessionState");
            mContext.getState().updateProtectionHeader(videoProtectionHeader, audioProtectionHeader);
        }
        return returnValue;
    }

    /**
     * Queues one fragment fetch; the acquiring flag and the start fragment index are read when the
     * task runs, not when it is queued.
     */
    private Future<ProtectionHeader> createProtectionHeaderAcquisitionFuture(final boolean videoType) {
        return mPsshFragmentAcquirerExecutor.submit(new Callable<ProtectionHeader>() {

            @Override
            public ProtectionHeader call() throws Exception {

                final PsshFragmentAcquirer fragmentAcquirer;
                final int fragmentIndex;

                if (videoType) {
                    // Set only when the task starts, so haltBegin cancels only fetches already
                    // running.
                    mIsAcquiringVideoProtectionHeader.set(true);
                    fragmentAcquirer = mPsshVideoFragmentAcquirer;
                    fragmentIndex = mVideoStartFragmentIndex;
                } else {
                    mIsAcquiringAudioProtectionHeader.set(true);
                    fragmentAcquirer = mPsshAudioFragmentAcquirer;
                    fragmentIndex = mAudioStartFragmentIndex;
                }

                // Acquire the protection header from the start fragment of the stream.
                return fragmentAcquirer.getProtectionHeaderFromFragment(fragmentIndex, mContentUrlSelector, mContext, videoType, mContentSessionUUID);
            }
        });
    }

    /**
     * Stores the headers in the context state and posts a ContentMetadataAcquiredEvent carrying
     * the video header as base64.
     */
    private void initializeProtectionHeaderInContext(@Nonnull final ProtectionHeader videoProtectionHeader, @Nullable final ProtectionHeader audioProtectionHeader) throws ContentException {
        checkNotNull(videoProtectionHeader, "videoProtectionHeader");

        try {
            // A parse failure of the PSSH is reported as CDN_ERROR.
            mContext.getState().setProtectionHeaderIfUnset(videoProtectionHeader, audioProtectionHeader);
        } catch (IOException e) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR, "Error parsing the PSSH: ", e);
        }

        mContentEventDispatcher.postEvent(new ContentMetadataAcquiredEvent(
                mContext.getContent(),
                mContext.getSessionType(),
                videoProtectionHeader.getBase64EncodedData()
        ));
    }

    /**
     * Logs the validation error, uploads the captured manifest and posts a diagnostic event.
     */
    private void handleInvalidManifestRefreshOperationException(final RefreshableManifestValidator.InvalidManifestRefreshOperationException manifestError) {
        final String message = String.format(Locale.US, "invalid manifest refresh exception, message: %s, errorType: %s",
                manifestError.getMessage(), manifestError.getErrorType());

        warnf(message);

        mManifestCapturer.uploadFromException(manifestError);
        mContentEventDispatcher.postEvent(new AloysiusDiagnosticEvent("UploadedManifestRefreshExceptionToS3", message, AloysiusDiagnosticsState.Discrete));

        // Fatal errors end the session unless config suppresses them; everything else retries
        // after the configured delay, 1000 ms by default.
        if (manifestError.isFatal()
                && !mRefreshableManifestConfig.suppressManifestValidationFatalErrors()) {
            postFatalError(manifestError);
            // end(true) also shuts down the event bus.
            end(true);
        } else {
            rescheduleManifestRefresh(mRefreshableManifestConfig.getRetriableTaskDelayInMillis());
        }
    }

    /**
     * Fatal errors are recorded, posted, end the session and are rethrown; RETRY_STOP returns
     * normally, which leaves begin inactive.
     */
    private void handleContentException(final ContentException e) throws ContentException {
        final ErrorType errorType = handleContentExceptionErrorCodes(e);
        if (errorType == ErrorType.FATAL_ERROR) {
            mLastFatalError = e;
            postFatalError(e);
            end(true);
            throw e;
        }
    }

    /**
     * Every error code except RETRY_STOP is classed fatal; the upload and diagnostic event happen
     * for each call.
     */
    private ErrorType handleContentExceptionErrorCodes(@Nonnull final ContentException e) {
        checkNotNull(e, "exception");
        final ContentError errorCode = e.getErrorCode();
        mManifestCapturer.uploadFromException(e);
        mContentEventDispatcher.postEvent(new AloysiusDiagnosticEvent("UploadedManifestRefreshExceptionToS3", "ContentException with error code: " + errorCode, AloysiusDiagnosticsState.Discrete));
        // swallow the exception since StopRetriesFailed would not be a fatal exception
        if (errorCode.equals(ContentError.RETRY_STOP)) {
            // catching retry stop from manifest status call implies that we activated an origin failover mitigation.
            // we want to tell the player to reset.
            warnf("Swallowing content exception as a stop in retries indicates origin failover trigger");
            // Tells the player through isRestarting that it must reset.
            mIsRestarting = true;
            return ErrorType.RETRIABLE_ERROR;
        }

        return ErrorType.FATAL_ERROR;
    }

    /**
     * Picks a retry for a failed scheduled refresh; if no branch applies and fatal errors are not
     * suppressed, the error ends the session.
     */
    private void refreshManifestInErrorIfAllowed(@Nonnull final ContentException e) {
        checkNotNull(e, "exception");
        final ContentError errorCode = e.getErrorCode();
        mManifestCapturer.uploadFromException(e);
        mContentEventDispatcher.postEvent(new AloysiusDiagnosticEvent("UploadedManifestRefreshExceptionToS3", "ContentException with error code: " + errorCode,
                AloysiusDiagnosticsState.Discrete));

        if (errorCode.equals(ContentError.RETRY_STOP)) {
            // catching retry stop from manifest status call implies that we activated an origin failover mitigation.
            // we want to tell the player to reset.
            mIsRestarting = true;
            // Passing the full period as elapsed makes the delay 0 when there is no alternate
            // period; e.g. period 2000 ms, elapsed 2000 ms.
            scheduleManifestRefreshIfNecessary(mManifest, /*isDynamicInterval*/ true,
                    mManifest.getMinimumUpdatePeriod().getTotalMilliseconds());
        } else if (ContentError.LIVE_STALE_MANIFEST.equals(errorCode)) {
            // Worked case: a 2000 ms period with factor 0.5 gives 1000 ms latency, so the next
            // refresh comes in 1000 ms; a factor of 1 or more gives 0.
            final long loadLatencyMillis = (long)(mManifest.getMinimumUpdatePeriod().getTotalMilliseconds() * mManifestDownloadFactor);
            logf("refresh manifest with last load latency %d", loadLatencyMillis);
            scheduleManifestRefreshIfNecessary(mManifest, /*isDynamicInterval*/ true, loadLatencyMillis);
        } else if (mShouldRefreshManifestInCdnError
                && errorCode.equals(ContentError.CDN_ERROR)
                && mCdnErrorReceivedDuringManifestRefresh.getAndIncrement() < mMaxNumberOfCdnErrorAllowedForManifestRefresh) {
            // The counter only grows on CDN errors with the retry flag on; e.g. with a maximum of
            // 3, counts 0, 1 and 2 retry and the fourth error falls through.
            scheduleManifestRefreshIfNecessary(mManifest, /*isDynamicInterval*/ true,
                    mManifest.getMinimumUpdatePeriod().getTotalMilliseconds());
        } else if (mShouldRefreshManifestInError) {
            // Generic retry after the remaining period, 0 ms unless an alternate period is set.
            scheduleManifestRefreshIfNecessary(mManifest, /*isDynamicInterval*/ true,
                    mManifest.getMinimumUpdatePeriod().getTotalMilliseconds());
        } else if (!mSuppressManifestRefreshFatalErrors) {
            // Fatal errors end the session here; the rethrow is caught because this runs on the
            // refresh executor with no caller to receive it.
            try {
                handleContentException(e);
            } catch (final ContentException ceu) {
                exceptionf(ceu, "Fatal exception thrown during manifest refresh");
            }
        }
    }

    /**
     * The event carries the consumption id and the context's effective session type when a context
     * exists.
     */
    private void postFatalError(final ContentException e) {
        mContentEventDispatcher.postEvent(new FatalContentEventError(mPlayableContent, mSessionType, e, getConsumptionId(),
                mContext != null ? mContext.getEffectiveSessionType() : mSessionType));
    }

    private void reportManifestWarning(final boolean isLiveStream, final boolean isDynamicManifest) {
        // Only a mismatch is reported: a live specification with a static manifest, or an
        // on-demand one with a dynamic manifest.
        if ((isLiveStream && isDynamicManifest) || (!isLiveStream && !isDynamicManifest)) {
            return;
        }

        final String message = String.format(
                Locale.US,
                "Warning! Video Spec isLive = %s, Manifest isDynamic = %s. This may not be a fatal",
                isLiveStream, isDynamicManifest);
        errorf(message);

        mPlaybackEventReporter.reportError("manifest_error", message, "");
        mContentEventDispatcher.postEvent(new AloysiusDiagnosticEvent("Manifest-VideoSpec-Discrepancy", message, AloysiusDiagnosticsState.Discrete));
    }

    /**
     * Reports the manifest format once per session, or on every call when per-refresh reporting is
     * enabled.
     */
    private void reportManifestFormat(final boolean isPatternTemplateManifest) {
        if (mRefreshableManifestConfig.isManifestFormatReportingEnabled()
                && (mRefreshableManifestConfig.isManifestFormatReportingEnabledForEachManifestRefresh() || !mReportedManifestFormat)) {
            final String message = String.format(Locale.US, "isPatternTemplateManifest: %s", isPatternTemplateManifest);
            mContentEventDispatcher.postEvent(new AloysiusDiagnosticEvent("PatternTemplateManifest", message, AloysiusDiagnosticsState.Discrete));
            mReportedManifestFormat = true;
        }
    }

    private void postManifestRefreshEvent() {
        final long currentRealTimeInMillis = System.currentTimeMillis();
        // Worked case: last refresh at 1000 ms and now 3500 ms adds 2500 ms to the timeline.
        mPlayerTimelineMillis += (currentRealTimeInMillis - mLastManifestRefreshTimeInMillis);
        mContentEventDispatcher.postEvent(new ManifestRefreshEvent(mPlayableContent, mSessionType,
                TimeSpan.fromMilliseconds(mPlayerTimelineMillis)));
        // The next event measures from this time.
        mLastManifestRefreshTimeInMillis = currentRealTimeInMillis;
    }

    /**
     * @return {@code true} if {@link #begin()} has completed successfully and there has been no calls to {@link #end(boolean)}, {@code false} otherwise.
     */
    @Override
    public boolean isActive() {
        // Reads the volatile flag without the mutex.
        return mIsActive;
    }

    @Override
    public boolean isBeginInProgress() {
        // Stays true after begin finishes, until end clears it.
        return mIsBeginInProgress.get();
    }

    @Override
    @Nonnull
    public ContentManagementEventBus getEventDispatcher() {
        return mContentEventDispatcher;
    }

    @Override
    public boolean isEncryptedContent() {
        // Encryption is read from the context's manifest.
        Preconditions.checkState(mContext != null, "Must call begin() before isEncryptedContent()!");

        return mContext.getManifest().isEncrypted();
    }

    @Nullable
    @Override
    public byte[] getVideoDefaultKeyId() {
        Preconditions.checkState(mSelectedStreams != null, "Must call begin() before getVideoDefaultKeyId()!");

        // Default key id of the selected video stream; it may be null.
        return mSelectedStreams.getVideoStream().getDefaultKeyId();
    }

    @Nullable
    @Override
    public byte[] getAudioDefaultKeyId() {
        Preconditions.checkState(mSelectedStreams != null, "Must call begin() before getAudioDefaultKeyId()!");

        // Default key id of the selected audio stream; it may be null.
        return mSelectedStreams.getAudioStream().getDefaultKeyId();
    }

    @Override
    @Nullable
    public String getEncodedEncryptionHeader() throws ContentException {
        Preconditions.checkState(mContext != null, "Must call begin() before getEncodedEncryptionHeader()!");

        ProtectionHeader videoProtectionHeader = mContext.getState().getVideoProtectionHeader();

        // Null when no video header has been stored, for example for unencrypted content.
        return (videoProtectionHeader == null) ? null : videoProtectionHeader.getBase64EncodedData();
    }

    /* Getters needed to implement session protocol */

    @Override
    @Nonnull
    public ContentSessionContext getContext() {
        Preconditions.checkState(mContext != null, "Must call begin() before getContext()!");

        return mContext;
    }

    @Override
    @Nonnull
    public ReadyToWatch getReadyToWatch() {
        Preconditions.checkState(mReadyToWatch != null, "Must call begin() before getReadyToWatch()!");
        return mReadyToWatch;
    }

    @Override
    public PlaybackSessionProtocol getProtocol() {
        Preconditions.checkState(mProtocol != null, "Must call begin() before getProtocol()!");

        return mProtocol;
    }

    @Override
    public void setMediaQuality(@Nonnull final MediaQuality mediaQuality) {
        Preconditions.checkState(mContext != null, "Must call begin() before setMediaQuality()!");

        // Stored in the context state, which selectStreams also reads.
        mContext.getState().setMediaQuality(mediaQuality);
    }

    @Override
    public void setVideoQualityOverride(@Nullable final QualityLevel videoQualityOverride) {
        Preconditions.checkState(mContext != null, "Must call begin() before setVideoQualityOverride()!");

        // A null override is passed straight to the state.
        mContext.getState().setVideoQualityOverride(videoQualityOverride);
    }

    @Override
    public void setMaxResolution(final VideoResolution.ResolutionBand resolution) {
        Preconditions.checkState(mContext != null, "Must call begin() before setMaxResolution()!");

        // The context's max resolution also feeds getBitrateCapBps.
        mContext.getState().setMaxResolution(resolution);
    }

    /**
     * Validates that the module has been started before setting controlling the performance metrics.
     */
    @Override
    public void setPlaybackPerformanceReport(final PlaybackPerformanceReport playbackPerformanceReport) {
        Preconditions.checkState(mContext != null, "Must call begin() before setPlaybackPerformanceReport()!");

        // The report goes to the performance monitor.
        mPerformanceMonitor.setPlaybackPerformanceReport(playbackPerformanceReport);
    }

    @Override
    public void setPlaybackRestrictedToBufferedContent(final boolean playbackRestrictedToBufferedContent) {
        // Both are needed because the accessor is told about the changed state right away.
        Preconditions.checkState(mContext != null && mAccessor != null,
                "Must call begin() before setPlaybackRestrictedToBufferedContent()!");

        mContext.getState().setRestrictPlaybackToBufferedContent(playbackRestrictedToBufferedContent);
        mAccessor.onContentContextChanged();
    }

    @Override
    public void setWANStreamingStatus(final boolean isWANStreaming) {
        Preconditions.checkState(mContext != null, "Must call begin() before setWANStreamingStatus()!");

        mContext.getState().setWANStreamingStatus(isWANStreaming);
    }

    @Override
    public long getDownloadedTimeAfterPositionInNanos(final long position) {
        // Delegates to the accessor.
        Preconditions.checkState(mAccessor != null, "Must call begin() before getDownloadedTimeAfterPosition()!");

        return mAccessor.getDownloadedTimeAfterPositionInNanos(position);
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long playPositionNanos) {
        Preconditions.checkState(mAccessor != null, "Must call begin() before isFullyDownloadedFrom()!");

        return mAccessor.isFullyDownloadedFromNanos(playPositionNanos);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getRemainingNeededSizeInBytes()!");

        // After end the snapshot is used; it only exists for on-demand content that had an
        // accessor.
        return mStoredContentInfo != null ? mStoredContentInfo.getRemainingNeededSizeInBytes() : mAccessor.getRemainingNeededSizeInBytes();
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getTotalNeededSizeInBytes()!");

        // Same snapshot rule as the remaining size.
        return mStoredContentInfo != null ? mStoredContentInfo.getTotalNeededSizeInBytes() : mAccessor.getTotalNeededSizeInBytes();
    }

    @Override
    public TimeSpan getLastAvailableTime() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getLastAvailableTime()!");

        // Same snapshot rule as the sizes.
        return mStoredContentInfo != null
                                ? mStoredContentInfo.getLastAvailableTime()
                                : new TimeSpan(mAccessor.getLastAvailableTimeInNanos());
    }

    @Override
    @Nonnull
    public Set<String> getAvailableAudioLanguages() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getAvailableAudioLanguages()!");
        // Set of languages gathered in the latest initializeModels.
        return mAvailableAudioLanguages;
    }

    @Override
    public long getTimeWindowStartMillis() throws ContentException {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getTimeWindowStartMillis()!");

        // The check is on the accessor, but the value is read from the context state.
        return mContext.getState().getEpochUTCTimeWindowStartMillis();
    }

    @Override
    public long getTimeWindowEndMillis() throws ContentException {
        // Requires the specification, manifest, stopwatch and context, which begin has built by
        // then.
        Preconditions.checkState(mVideoSpecification != null
                && mManifest != null
                && mManifestAcquiryStopwatch != null
                && mContext != null,
                "Must call begin() before getTimeWindowEndMillis()!");

        return mContext.getState().getEpochUTCTimeWindowEndMillis();
    }

    @Override
    @Nullable
    public String getCurrentAudioLanguage() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getCurrentAudioLanguage()!");
        return mCurrentAudioLanguage;
    }

    @Override
    @Nullable
    public String getCurrentAudioTrackId() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before getCurrentAudioTrackId()!");
        return mCurrentAudioTrackId;
    }

    @Override
    @Nullable
    public ContentUrlSelector getContentUrlSelector() {
        // Null until begin; the warning only logs it.
        if (mContentUrlSelector == null) {
            warnf("mContentUrlSelector is null");
        }
        return mContentUrlSelector;
    }

    @Override
    public boolean shouldSwitchAudioAdaptationSet() {
        Preconditions.checkState(
                mSelectedStreams != null, "Must call begin() before shouldDownshiftAudioAdaptationSet()!");

        // Only streaming, non-live DASH content with audio set switching enabled and
        // network-history start mode can switch.
        if (ContentSessionType.isStreamingSession(mSessionType) &&
                !mVideoSpecification.isLiveStream() &&
                ContentUrl.isDashUrl(mAudioVideoUrls.getContentUrls().get(0)) &&
                // Enabled Downshift
                mConfig.isAudioAdaptationSetSwitchingEnabled() &&
                // We use network history based bitrate selection mode
                mStartAudioBitrateSelectionMode == StartAudioBitrateSelectionMode.NETWORK_HISTORY_BASED) {

            final StreamSelections tempSelections;
            try {
                // Runs a fresh selection with current conditions; errors mean no switch.
                tempSelections = selectStreams();
            } catch (final ContentException e) {
                exceptionf(e,
                    "StreamSelector threw exception while detecting audio downshift, proceeding"
                            + " with playback");
                return false;
            }

            // Compares the bitrate of the first sorted quality level at period 0 of each
            // selection; e.g. 128000 versus 64000 means a switch is needed.
            final int originalAudioAdaptationSetBitrate =
                    mSelectedStreams.getAudioStream()
                    .getSortedQualityLevels(/*atPeriod*/0)[0]
                                    .getBitrate();
            final int tempSelectedAudioAdaptationSetBitrate =
                    tempSelections.getAudioStream()
                    .getSortedQualityLevels(/*atPeriod*/0)[0]
                                    .getBitrate();
            return tempSelectedAudioAdaptationSetBitrate != originalAudioAdaptationSetBitrate;
        }

        return false;
    }

    @Override
    public boolean secondaryDownloadsAllowed() {
        Preconditions.checkState(mAccessor != null, "Must call begin() before secondaryDownloadsAllowed()!");

        return mAccessor.secondaryDownloadsAllowed();
    }

    @Override
    public boolean verifyAudioCachedContent(final long mediaTimeNanos) throws ContentException {
        // Requires a completed begin.
        Preconditions.checkState(mIsActive, "Must call begin() before verifying cached content");

        final StreamIndex audioStreamIndex = mSelectedStreams.getAudioStream();
        final StreamIndex videoStreamIndex = mSelectedStreams.getVideoStream();

        // Resolves the time the same two-step way as initializeModels, so the chunk matches what
        // was downloaded.
        final long clampedTime = mContext.getState().resolveToMediaTimeWindowBoundary(mediaTimeNanos,
                mVideoSpecification.isLiveStream());
        final long boundedTime = StreamingUtils.resolveTimeToVideoStreamBoundary(clampedTime,
                videoStreamIndex, audioStreamIndex, mVideoSpecification.isLiveStream());

        final int chunkNumber = audioStreamIndex.getChunkIndexFromNanos(boundedTime);
        final AudioQualityLevel audioQualityLevel = mSelectedStreams.getStartAudioQualityLevel();
        // Builds the URI for the start audio quality level and that chunk.
        final SmoothStreamingURI audioSmoothStreamingUri = new SmoothStreamingURI(audioStreamIndex,
                audioQualityLevel, chunkNumber);

        // Asks the store whether that audio fragment is present.
        return mScopedContentStore.isFragmentAvailable(mContext, audioSmoothStreamingUri);
    }

    /**
     * Retrieves playable content audio track metadata list from the backend
     * {@link com.amazon.avod.content.smoothstream.manifest.Manifest} for the DASH.
     * <b>NOTE: </b> this won't apply to Smooth Streaming Manifest as it does not have the AudioTracks in it.
     */
    @Override
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
        // Throws if initialize has not supplied the URLs.
        checkNotNull(mAudioVideoUrls, "AudioVideoUrls is null inside ContentSession");
        final ImmutableList<AudioTrackMetadata> audioTracksMetadataList = mAudioVideoUrls.getAudioTrackMetadataList();
        return audioTracksMetadataList;
    }

    /**
     * Retrieves the time shift policy from the url vending service
     * that dictates the kinds of time shifting controls the player can
     * enable in the UI
     */
    @Override
    @Nullable
    public TimeShiftPolicy getTimeShiftPolicy() {
        // Combines the player-control config with the URL set's play/pause and seek permissions;
        // null before initialize.
        if (null != mAudioVideoUrls) {
            return new TimeShiftPolicy(
                    TimeShiftPolicyConfig.getInstance().isPlayerControlEnabled(),
                    mAudioVideoUrls.isPlayPauseControlEnabled(),
                    mAudioVideoUrls.isSeekBackwardEnabled(),
                    mAudioVideoUrls.isSeekForwardEnabled());
        }
        return null;
    }

    /**
     * @return true indicates media player needs to reset after an exception
     */
    @Override
    public boolean isRestarting() {
        // True once a RETRY_STOP error was handled.
        return mIsRestarting;
    }

    /**
     * Retrieves the content audit ping consisting of signed audit URL from the url vending service.
     */
    @Override
    @Nullable
    public AuditPing getAuditPing() {
        if (null != mAudioVideoUrls) {
            // Null before initialize.
            return mAudioVideoUrls.getAuditPing();
        }
        return null;
    }

    @Override
    @Nullable
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * Gets the list of audio formats
     *
     * @throws IllegalStateException
     *             if this is invoked before playback is initialized (${link
     *             #initialize} or ${link #begin()}).
     *
     * @return the list of audio formats present if any or empty if the session is shutdown.
     */
    @Override
    @Nonnull
    public ImmutableSet<AudioFormat> getAudioFormatSet() {
        synchronized (mStartStopMutex) {
            // The check runs before the shutdown test, so the manifest must exist even after end.
            Preconditions.checkState(mManifest != null, "Must call begin() before getAudioFormatList()!");

            if (mIsShutdown) {
                warnf("Content session is shutdown getAudioFormatSet() returning empty set!");
                return ImmutableSet.of();
            }

            // AudioFormat.MAX and the specification's language filter the supported audio streams.
            return AudioTrackUtils.getAvailableAudioFormats(
                    mStreamSelector.getSupportedAudioStreams(mManifest, AudioFormat.MAX, mVideoSpecification.getAudioLanguage()));
        }
    }

    /**
     * Gets the quality levels of the supported audio streams for the given language.
     *
     * @throws IllegalStateException
     *             if this is invoked before playback is initialized (${link
     *             #initialize} or ${link #begin()}).
     *
     * @return the quality levels present if any or empty if the session is shutdown.
     */
    @Override
    @Nonnull
    public List<QualityLevel> getQualityLevelsForGivenAudioStream(@Nonnull final String audioLanguage) {
        synchronized (mStartStopMutex) {
            Preconditions.checkState(mManifest != null, "Must call begin() before getQualityLevelsForGivenAudioStream()!");

            if (mIsShutdown) {
                warnf("Content session is shutdown getQualityLevelsForGivenAudioStream() returning empty list!");
                return ImmutableList.of();
            }

            // Joins the period-0 sorted quality levels of each supported stream for that language,
            // in stream order.
            final List<QualityLevel> qualityLevels = Lists.newArrayList();
            for (StreamIndex stream : mStreamSelector.getSupportedAudioStreams(mManifest, AudioFormat.MAX, audioLanguage)) {
                qualityLevels.addAll(Arrays.asList(stream.getSortedQualityLevels(/*atPeriod*/0)));
            }
            return qualityLevels;
        }
    }

    /**
     * Gets the current audio format.
     *
     *
     * @throws IllegalStateException
     *             if this is invoked before playback is initialized (${link
     *             #initialize} or ${link #begin()}).
     *
     * @return the audio format of the selected audio quality level
     */
    @Override
    @Nonnull
    public AudioFormat getCurrentAudioFormat() {
        // Reads the selected audio level without taking the mutex.
        Preconditions.checkState(mManifest != null, "Must call begin() before getAudioFormatList()!");
        final StreamIndex audioStream = mSelectedStreams.getAudioStream();
        final AudioQualityLevel selectedAudioLevel = mSelectedStreams.getSelectedAudioQualityLevelForStreamIndex(audioStream);
        return selectedAudioLevel.getAudioFormat();
    }

    @Override
    @Nullable
    public String getConsumptionId() {
        // Session id of the current URL, or null before begin builds the selector.
        final ContentUrlSelector contentUrlSelector = getContentUrlSelector();
        if (contentUrlSelector == null) {
            return null;
        }
        return contentUrlSelector.getCurrentContentUrl().getSessionId();
    }

    @Override
    public void notifyPlayerBindStateChange(@Nonnull final PlayerBindState playerBindState) {
        // Requires a context, which the call updates.
        mPlayerBindState = checkNotNull(playerBindState, "playerBindState");
        mContext.notifyPlayerBindStateChanged(playerBindState);


        /* Post attached event to QOE Evaluator */
        if ((mSessionType == ContentSessionType.LIVE_CACHE
                || mSessionType == ContentSessionType.STREAMING_CONTINUOUS) && playerBindState == PlayerBindState.ATTACHED_LOADED) {
            // After a LIVE_CACHE or STREAMING_CONTINUOUS session's player loads, QoE restarts as a
            // plain STREAMING session.
            final ContentSessionType postBindSessionType =  ContentSessionType.STREAMING;
            mQoeEvaluator.begin(mVideoSpecification,
                    getMaxFrontBufferSizeMillis(mHeuristics), mNetworkHistoryManager,
                    mQoeEventTranslator,
                    postBindSessionType,
                    mContentUrlSelector.getCurrentContentUrl());
            // Reapplies the current clamper to the restarted evaluator when one exists.
            if (mClamper != null) {
                mQoeEvaluator.setClamper(mClamper);
            }
        }
    }

    @Override
    @Nullable
    public ContentException getLastFatalError() {
        return mLastFatalError;
    }

    @Override
    @Nonnull
    public ManifestCapturerInterface getManifestCapturer() {
        return mManifestCapturer;
    }

    @Override
    public int getBitrateCapBps(final int atPeriodIndex, final boolean forVideo) {
        Preconditions.checkState(mSelectedStreams != null && mContext != null,
                "Must call begin() before getBitrateCapBps()!");
        // Caps by quality config, then picks the highest stream bitrate under that cap.
        final ContentSessionState state = mContext.getState();
        /*
        Override with a lower quality cap if the session clamper is configured to quality cap pre-player bind.  Otherwise, use the current playing media
        quality if it is lower.
         */
        final MediaQuality desiredQuality = mSessionTypesToCapPrePlayerBind.contains(mContext.getSessionType().name()) &&
                state.shouldUseQualityCap() ? mQualityCapPrePlayerBind : state.getMediaQuality();
        // The cap depends on the chosen quality, the context's max resolution and the video codec.
        final int qualityCap = mMediaQualityConfig.getVideoStreamingBitrateCap(
                desiredQuality,
                mContext.getMaxResolution(),
                mSelectedStreams.getVideoStream().getFourCC());
        // Video uses the manifest's video stream; audio uses the selected audio stream.
        final StreamIndex streamIndex = forVideo ? mContext.getManifest().getVideoStream() : mSelectedStreams.getAudioStream();
        int highestSupportedQuality = Integer.MAX_VALUE;
        if (streamIndex != null) {
            final QualityLevel[] sortedQualityLevels = streamIndex.getSortedQualityLevels(atPeriodIndex);
            // Scans from the last level backward; e.g. levels 500000, 1500000 and 3000000 with cap
            // 2000000 pick 1500000.
            for (int k = sortedQualityLevels.length - 1; k >= 0; k--) {
                final int qualityLevelBitrate = sortedQualityLevels[k].getBitrate();
                if (qualityLevelBitrate <= qualityCap) {
                    highestSupportedQuality = qualityLevelBitrate;
                    break;
                }
            }
        }
        // With no level under the cap, or no stream, MAX_VALUE falls back to the cap itself.
        final int newBitrate = Math.min(highestSupportedQuality, qualityCap);
        // Only a changed bitrate is reported to the metric reporter.
        if (newBitrate != lastReportedBitrate) {
            PlaybackPmetMetricReporter.getInstance().reportBitrate(newBitrate, mContext.getSpecification().getContentType());
            lastReportedBitrate = newBitrate;
        }
        return newBitrate;
    }

    @Override
    @Nonnull
    public QualityLevel getResolutionCap(final int appResolutionCap, final int atPeriod) {
        Preconditions.checkState(mSelectedStreams != null && mContext != null,
                "Must call begin() before getResolutionCap()!");
        /*
        Fall back from a negative cap to 0 before looking up the quality level.
         */
        final int resolutionIndex = appResolutionCap < 0 ? 0 : appResolutionCap;
        // Returns the video quality level at or above the index for that period.
        return mSelectedStreams.getVideoStream().getQualityLevelGreaterThanEqual(atPeriod, resolutionIndex);
    }

    @Override
    @Nonnull
    public MultiPeriodTimelineManager getMultiPeriodTimelineManager() {
        return mMultiPeriodTimelineManager;
    }

    /** Selects streams using the arguments defined by {@link ContentSessionContext}. */
    private StreamSelections selectStreams() throws ContentException {

        // Network-history audio selection from heuristics config overrides the mode from session
        // config.
        final HeuristicsPlaybackConfig heuristicsPlaybackConfig = mHeuristics != null ? mHeuristics.getHeuristicsPlaybackConfig() : null;

        if (heuristicsPlaybackConfig != null && heuristicsPlaybackConfig.isNetworkHistoryBasedAudioAdaptationSetSelectionEnabled()) {
            mStartAudioBitrateSelectionMode = StartAudioBitrateSelectionMode.NETWORK_HISTORY_BASED;
        } else {
            mStartAudioBitrateSelectionMode = mConfig.getStartAudioBitrateSelectionMode();
        }

        // The first content URL decides whether this is a DASH selection; the list must not be
        // empty.
        final boolean isDynamicSelectionCase = ContentUrl.isDashUrl(mAudioVideoUrls.getContentUrls().get(0));
        // if null, then we are initializeModels()
        final MediaQuality initMediaQuality = mContext != null ? mContext.getState().getMediaQuality()
                : (mVideoSpecification.getAudioFormat() == AudioFormat.AC_3_7_1 ? MediaQuality.HIGH : mVideoSpecification.getMediaQuality());

        // Passes the specification's audio preferences, network history, heuristics and storage
        // details to the selector.
        return mStreamSelector.selectStreams(
                isDynamicSelectionCase,
                mManifest,
                mSessionType,
                mVideoSpecification.getAudioFormat(),
                mVideoSpecification.getAudioLanguage(),
                mVideoSpecification.getAudioTrackIds(),
                mVideoSpecification.getPreferredAudioTrackIds(),
                mVideoSpecification.getPrimaryAudioTrackId(),
                mNetworkHistoryManager,
                mHeuristics,
                mStartAudioBitrateSelectionMode,
                mStoragePath,
                mAudioVideoUrls.getEncodeId(),
                mPlayableContent,
                initMediaQuality,
                mVideoSpecification.getContentType());
    }

    private void acquireManifestAndInitializeModels() throws ContentException {
        // The live flag is passed to the acquirer as the trigger flag; live specifications may
        // schedule a refresh.
        final Manifest manifest = acquireManifest(mVideoSpecification.isLiveStream());

        // A null manifest leaves no manifest or context, and begin continues without them.
        if (manifest == null) {
            return;
        }

        mManifest = RefreshableManifest.newManifest(manifest, mContentEventDispatcher);
        mLastManifestRefreshTimeInMillis = System.currentTimeMillis();
        // e.g. availability start 1000 ms before now makes the timeline start at 1000 ms.
        mPlayerTimelineMillis = mLastManifestRefreshTimeInMillis - mManifest.getAvailabilityStartTimeMillis();
        // Reports a mismatch between the specification's live flag and the manifest's dynamic
        // flag.
        reportManifestWarning(mVideoSpecification.isLiveStream(), mManifest.isDynamic());
        reportManifestFormat(mManifest.isPatternTemplateManifest());

        // Models are built only after the wrapped manifest is in place.
        initializeModels();
    }

    /**
     * For a live stream with an encode time, returns the start time converted from that encode time;
     * otherwise returns the start time of the video specification.
     *
     * @return start time
     */
    @Override
    @Nonnull
    public TimeSpan getStartTime() {
        // Requires a context because live conversion reads the selected video stream.
        Preconditions.checkState(mContext != null, "Must call begin() before getStartTime()!");
        final TimeSpan encodeTime = mVideoSpecification.getEncodeTime();

        // Worked case: encode time maps to media time 5000 ms; with availability start 1000000 ms
        // the result is 1005000 ms.
        if (mVideoSpecification.isLiveStream() && encodeTime != null) {
            return TimeSpan.fromMilliseconds(
                    convertMediaTimeToUTCMillis(
                            mContext.getStreamSelections()
                                    .getVideoStream()
                                    .getMediaTimeFromEncodeTimeMillis(encodeTime.getTotalMilliseconds())));
        }

        return mVideoSpecification.getStartTime();
    }

    @Override
    public void haltBegin() {
        /*
         * Keep this first, calls after this are nuance improvements and later operations in begin
         * assume these are not null.
         */
        mIsBeginHalted.set(true);

        // Cancels a manifest download begin is waiting on.
        if (mIsAcquiringManifest.get()) {
            mManifestAcquirer.cancel();
        }

        /* This flag is used to guard progress of begin() until downloads have been requested. */
        if (mAccessor != null && mIsDownloadingFragments.get()) {
            /* #stop can be called multiple times. */
            mAccessor.stop(true);
        }

        // Cancels a running video PSSH fetch.
        if (mIsAcquiringVideoProtectionHeader.get()) {
            mPsshVideoFragmentAcquirer.cancel();
        }

        // Cancels a running audio PSSH fetch.
        if (mIsAcquiringAudioProtectionHeader.get()) {
            mPsshAudioFragmentAcquirer.cancel();
        }
    }

    /**
     * Adds the current availability start to a media time; for live content only.
     */
    private long convertMediaTimeToUTCMillis(final long mediaTimeMillis){
        Preconditions.checkState(mVideoSpecification.isLiveStream(), "UTC functions are supported for live only");
        // Note that availabilityStartTime can change with manifest refresh
        mCachedAvailabilityStartTimeMillis = mContext.getManifest().getAvailabilityStartTimeMillis();

        return mediaTimeMillis + mCachedAvailabilityStartTimeMillis;
    }

    @Nullable
    @Override
    public String getPlaybackSessionToken() {
        // Null before a context exists.
        if (mContext == null) {
            return null;
        }
        return mContext.getState().getPlaybackSessionToken();
    }

    @Override
    public void setPlaybackSessionToken(@Nullable final String playbackSessionToken) {
        // Ignored before a context exists.
        if (mContext == null) {
            return;
        }
        mContext.getState().setPlaybackSessionToken(playbackSessionToken);
    }

    @Override
    /* This is aux and aux only track */
    public boolean hasSingleAudioTrackAuxCard() {
        // Asks the selected audio stream; requires begin.
        Preconditions.checkState(mSelectedStreams != null, "Must call begin() before getVideoDefaultKeyId()!");

        return mSelectedStreams.getAudioStream().hasSingleTrackAudioAuxCard();
    }

    @Override
    public void setLoopingMode(@Nonnull final RendererLoopingMode loopingMode) {
        // Ignored before the accessor exists.
        synchronized (mStartStopMutex) {
            if (mAccessor != null) {
                mAccessor.setLoopingMode(loopingMode);
            }
        }
    }

    /**
     * e.g. manifest PSSH enabled on the initial begin gives true; on a refresh it gives false.
     */
    private boolean shouldAcquirePsshAsync(final boolean shouldFetchLivePsshFromManifest, final boolean isInitialBegin) {
        return shouldFetchLivePsshFromManifest && isInitialBegin;
    }

    /* ----- Nested Classes ------ */

    /** Used to centralize profiler entry labels. */
    private static class ProfilerTags {
        /**
         * Tags are dotted paths; e.g. BEGIN_GETMANIFEST is "ContentSession.begin.getManifest".
         */
        private static final String CLASS_PREFIX = "ContentSession";

        public static final String BEGIN = CLASS_PREFIX + ".begin";
        public static final String BEGIN_LOADLIBRARIES = BEGIN + ".loadLibraries";
        public static final String BEGIN_STARTDOWNLOADER = BEGIN + ".startDownloader";
        public static final String BEGIN_GETMANIFEST = BEGIN + ".getManifest";
        public static final String BEGIN_INITIALIZEMODELS = BEGIN + ".initializeModels";
        public static final String REFRESH_MANIFEST = CLASS_PREFIX + ".refreshManifest";
        public static final String END = CLASS_PREFIX + ".end";
        public static final String END_STOPDOWNLOADER = END + ".stopDownloader";
        public static final String END_DELETECONTENT =  END + ".deleteContent";
        public static final String DOWNLOAD_LIVE_PSSH_FRAGMENT =  CLASS_PREFIX + ".downloadLivePsshFragment";
    }

    /**
     * Configuration for refreshing manifests.
     */
    public static class RefreshableManifestConfig extends MediaConfigBase {
        /**
         * Delay before retrying a failed or skipped refresh, 1000 ms by default.
         */
        private final ConfigurationValue<Long> mRetriableTaskDelayInMillis = newLongConfigValue(
                "playback.refreshablemanifest.retryTaskDelayInMillis", 1000L);
        /**
         * Defaults to false, so fatal validation errors end the session.
         */
        private final ConfigurationValue<Boolean> mSuppressManifestValidationFatalErrors = newBooleanConfigValue(
                "playback.refreshablemanifest.suppressManifestValidationFatalErrors",    false);
        /**
         * Defaults to true.
         */
        private final ConfigurationValue<Boolean> mEnableManifestFormatReporting = newBooleanConfigValue(
                "playback_shouldLimitManifestFormatReporting", true);
        /**
         * Defaults to false, so the format is reported once per session.
         */
        private final ConfigurationValue<Boolean> mEnableManifestFormatReportingForEachManifestRefresh = newBooleanConfigValue(
                "playback_enableManifestFormatReportingForEachManifestRefresh", false);
        /**
         * Defaults to false, so unhandled refresh errors are treated as fatal.
         */
        private final ConfigurationValue<Boolean> mSuppressManifestRefreshFatalErrors = newBooleanConfigValue(
                "playback.refreshablemanifest.suppressManifestRefreshFatalErrors",    false);

        /**
         * Lazy singleton via a holder class, created on first use.
         */
        public static RefreshableManifestConfig getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private RefreshableManifestConfig() {
        }

        public boolean isManifestFormatReportingEnabledForEachManifestRefresh() {
            return mEnableManifestFormatReportingForEachManifestRefresh.getValue();
        }

        public boolean isManifestFormatReportingEnabled() {
            return mEnableManifestFormatReporting.getValue();
        }

        /**
         * Returns the boxed configured value.
         */
        public Long getRetriableTaskDelayInMillis() {
            return mRetriableTaskDelayInMillis.getValue();
        }

        /*
         * Suppressing the fatal errors thrown by the {@link RefreshableManifestValidator} means
         * the manifest refresh operation is retried instead.
         */
        public boolean suppressManifestValidationFatalErrors() {
            return mSuppressManifestValidationFatalErrors.getValue();
        }

        /*
         * Suppressing the fatal errors in {@link #refreshManifestInErrorIfAllowed} means they are
         * not handled as fatal content exceptions during manifest refresh.
         */
        public boolean suppressManifestRefreshFatalErrors() {
            return mSuppressManifestRefreshFatalErrors.getValue();
        }

        private static final class InstanceHolder {
            private static final RefreshableManifestConfig INSTANCE = new RefreshableManifestConfig();
        }
    }

    /** Stores information related to the fragments downloaded in DownloadStore*/
    private static class StoredContentInfo {
        /**
         * Immutable snapshot of download progress taken in end.
         */
        private final long mRemainingNeededSizeInBytes;
        private final long mTotalNeededSizeInBytes;
        private final TimeSpan mLastAvailableTime;

        /**
         * @param remainingNeededSizeInBytes See {@link #getRemainingNeededSizeInBytes()}.
         * @param totalNeededSizeInBytes See {@link #getTotalNeededSizeInBytes()}.
         * @param lastAvailableTime See {@link #getLastAvailableTime()}.
         */
        public StoredContentInfo(final long remainingNeededSizeInBytes, final long totalNeededSizeInBytes,
                @Nonnull final TimeSpan lastAvailableTime) {
            mRemainingNeededSizeInBytes = remainingNeededSizeInBytes;
            mTotalNeededSizeInBytes = totalNeededSizeInBytes;
            mLastAvailableTime = lastAvailableTime;
        }

        /**
         * @return the size of the content that needs to be downloaded in bytes
         */
        public long getRemainingNeededSizeInBytes() {
            return mRemainingNeededSizeInBytes;
        }

        /**
         * @return the total size of the content needed (includes data downloaded + remaining need) in bytes
         */
        public long getTotalNeededSizeInBytes() {
            return mTotalNeededSizeInBytes;
        }

        /**
         * @return the last time of the available content
         */
        @Nonnull
        public TimeSpan getLastAvailableTime() {
            return mLastAvailableTime;
        }
    }

    // whether a content exception is fatal or retriable
    private enum ErrorType {
        /**
         * RETRIABLE_ERROR is used only for RETRY_STOP; every other code is FATAL_ERROR.
         */
        FATAL_ERROR, RETRIABLE_ERROR;
    }
}
