/*
 * Gathers every collaborator a playback session needs into one immutable object. Getters return
 * the same stored references for the life of the instance. The public constructor takes the
 * session-specific services and resolves the rest from singletons: AuxiliaryCardsConfig,
 * CardCache, the downloads shim and PlaybackConfig. It also builds the media event reporters, the
 * listener and the Sonar and player event adapters, then hands everything to the package-private
 * constructor. That constructor null-checks and stores each value and derives the
 * PlayerHealthReporter from fields already assigned. Most objects built here share the one
 * ContentManagementEventBus, and the Sonar adapter and event generator also share one
 * SingleThreadedEventDispatcher.
 */
package com.amazon.avod.playback.session.workflow;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.storage.CardCache;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.pmet.PmetAcquisitionEventListener;
import com.amazon.avod.media.playback.reporting.PlayerHealthReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.reporting.sonar.SonarEventAdapter;
import com.amazon.avod.media.playback.sonar.PlayerEventGenerator;
import com.amazon.avod.media.playback.sonar.SonarMitigationAdapter;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.playback.session.PlaybackSessionFailureManager;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.SmoothStreamingContentEventAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.playback.smoothstream.fsm.VideoPlaybackEngineFactory;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadsPlayerShim;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the dependencies used by a playback session.
 */
public class DAGBasedPlaybackSessionResources implements PlaybackSessionResources {

    /**
     * All fields are final and set once in the package-private constructor, so a session sees one
     * fixed set of collaborators.
     */
    private final VideoPlaybackEngineFactory mVideoPlaybackEngineFactory;
    private final ContentSessionFactory mContentSessionFactory;
    private final SmoothStreamingBitrateChangeAdapter mBitrateChangeAdapter;
    private final SmoothStreamingContentEventAdapter mContentEventAdapter;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final ExecutorService mExecutor;
    private final DiagnosticDataCollector mDataCollector;
    private final AVODContentUrlPolicyManager mContentUrlPolicyManager;
    /**
     * May hold null, because the constructor stores the heartbeat without a check;
     * getPlaybackHeartbeatV2 passes that null on to callers.
     */
    private final PlaybackHeartbeatV2 mPlaybackHeartbeatV2;
    private final MediaProfiler mProfiler;
    private final VideoCacheManager mCacheManager;
    private final AuxiliaryCardsConfig mAuxiliaryCardsConfig;
    private final CardCache mCardCache;
    private final DownloadService mDownloadService;
    private final SmoothStreamingVideoPresentationEventReporter mEventReporter;
    private final PlaybackSupportEvaluator mPlaybackEvaluator;
    /**
     * Through the public constructor this is a new acquirer built around the same BaseDrmSystem
     * held in mDrmSystem, so the two always refer to one DRM system.
     */
    private final DrmLicenseAcquirer mLicenseAcquirer;
    private final PVDownloadManagerPlayerShim mUserDownloadManager;
    private final PlaybackConfig mPlaybackConfig;
    private final RendererSchemeController mRendererSchemeController;
    private final SubtitlesEngine mSubtitlesEngine;
    private final LifecycleProfiler mLifecycleProfiler;
    private final LiveWindowDuration mLiveWindowDuration;
    private final BaseDrmSystem mDrmSystem;
    private final AdUriProxy mAdUriProxy;
    private final AdPlanFactory mAdPlanFactory;
    private final VideoPlayerLifecyleEventHandler mVideoPlayerLifecyleEventHandler;
    private final TimelineMonitor mTimelineMonitor;
    private final PlaybackMediaEventReporters.Factory mPlaybackMediaEventReportersFactory;
    private final ContentManagementEventBus mContentManagementEventBus;
    private final AdEventTransport mAdEventTransport;
    private final PlaybackSessionFailureManager mPlaybackSessionFailureManager;
    /**
     * Built with the content bus and playback transport but a null ad transport, and the flag
     * true.
     */
    private final PlaybackMediaEventReporters mPlaybackMediaEventReportersMain;
    /**
     * Built with a null content bus and null playback transport, only the ad transport, and the
     * flag false.
     */
    private final PlaybackMediaEventReporters mPlaybackMediaEventReportersAd;
    /**
     * Built with the content bus, playback transport and ad transport through the four-argument
     * create, and used by mPlayerHealthReporter.
     */
    private final PlaybackMediaEventReporters mPlaybackMediaEventReporters;
    private final PmetAcquisitionEventListener mPmetAcquisitionEventListener;
    /**
     * The one field never passed in: it is always created in the constructor, so it cannot be
     * swapped for another instance.
     */
    private final PlayerHealthReporter mPlayerHealthReporter;
    private final SonarEventAdapter mSonarEventAdapter;
    private final SonarMitigationAdapter mSonarMitigationAdapter;
    private final PlayerEventGenerator mPlayerEventGenerator;

    /**
     * consumptionIdProvider, videoSpecification and eventDispatcher are not stored. They only feed
     * the reporters and adapters built below, so getters cannot return them later.
     */
    @SuppressWarnings({"checkstyle:RedundantModifier","checkstyle:VisibilityModifier"})
    public DAGBasedPlaybackSessionResources(
            @Nonnull final ExecutorService executor,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final VideoPlaybackEngineFactory videoPlaybackEngineFactory,
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DiagnosticDataCollector dataCollector,
            @Nonnull final SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter,
            @Nonnull final SmoothStreamingContentEventAdapter contentEventAdapter,
            @Nonnull final AVODContentUrlPolicyManager contentUrlPolicyManager,
            @Nullable final PlaybackHeartbeatV2 playbackHeartbeatV2,
            @Nonnull final VideoCacheManager cacheManager,
            @Nonnull final DownloadService downloadService,
            @Nonnull final SmoothStreamingVideoPresentationEventReporter eventReporter,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final SubtitlesEngine subtitlesEngine,
            @Nonnull final LifecycleProfiler lifecycleProfiler,
            @Nonnull final LiveWindowDuration liveWindowDuration,
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final AdPlanFactory adPlanFactory,
            @Nonnull final VideoPlayerLifecyleEventHandler videoPlayerLifecyleEventHandler,
            @Nonnull final TimelineMonitor timelineMonitor,
            @Nonnull final PlaybackMediaEventReporters.Factory playbackMediaEventReportersFactory,
            @Nonnull final ContentManagementEventBus contentManagementEventBus,
            @Nonnull final AdEventTransport adEventTransport,
            @Nonnull final PlaybackSessionFailureManager playbackSessionFailureManager,
            @Nonnull final ConsumptionIdProvider consumptionIdProvider,
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final SingleThreadedEventDispatcher eventDispatcher) {
        // Java evaluates these arguments left to right, so the three reporters are created in the
        // order main, ad, combined, before the listener and adapters. A null
        // playbackMediaEventReportersFactory or consumptionIdProvider-dependent failure therefore
        // surfaces from these create calls rather than from the named checks in the delegated
        // constructor. The argument order must match the package-private signature exactly, since
        // several neighbouring parameters share types.
        this(executor, contentSessionFactory, profiler, videoPlaybackEngineFactory, eventTransport, dataCollector,
                bitrateChangeAdapter, contentEventAdapter, contentUrlPolicyManager, playbackHeartbeatV2, cacheManager,
                AuxiliaryCardsConfig.getInstance(), CardCache.getInstance(), downloadService, eventReporter,
                playbackEvaluator, drmSystem, new DrmLicenseAcquirer(drmSystem),
                PVDownloadsPlayerShim.getInstance().getPlayerDownloadManagerProxy(), PlaybackConfig.INSTANCE,
                rendererSchemeController, subtitlesEngine, lifecycleProfiler, liveWindowDuration, adUriProxy,
                adPlanFactory, videoPlayerLifecyleEventHandler, timelineMonitor, playbackMediaEventReportersFactory,
                contentManagementEventBus, adEventTransport, playbackSessionFailureManager,
                playbackMediaEventReportersFactory.create(
                        contentManagementEventBus,
                        eventTransport,
                        null,
                        consumptionIdProvider,
                        true
                ),
                playbackMediaEventReportersFactory.create(
                        null,
                        null,
                        adEventTransport,
                        consumptionIdProvider,
                        false
                ),
                playbackMediaEventReportersFactory.create(
                        contentManagementEventBus,
                        eventTransport,
                        adEventTransport,
                        consumptionIdProvider
                ),
                new PmetAcquisitionEventListener(contentManagementEventBus),
                new SonarEventAdapter(
                        videoSpecification,
                        contentManagementEventBus,
                        eventTransport,
                        consumptionIdProvider,
                        eventDispatcher
                ),
                new SonarMitigationAdapter(contentManagementEventBus),
                new PlayerEventGenerator(contentManagementEventBus, eventDispatcher)
        );
    }

    /**
     * Lets code in the same package supply every collaborator directly, including those the public
     * constructor otherwise takes from singletons (card config, card cache, download manager,
     * PlaybackConfig) or builds itself (license acquirer, reporters, listener, adapters).
     */
    @SuppressWarnings({"checkstyle:RedundantModifier","checkstyle:VisibilityModifier"})
    DAGBasedPlaybackSessionResources(
            @Nonnull final ExecutorService executor,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final VideoPlaybackEngineFactory videoPlaybackEngineFactory,
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DiagnosticDataCollector dataCollector,
            @Nonnull final SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter,
            @Nonnull final SmoothStreamingContentEventAdapter contentEventAdapter,
            @Nonnull final AVODContentUrlPolicyManager contentUrlPolicyManager,
            @Nullable final PlaybackHeartbeatV2 playbackHeartbeatV2,
            @Nonnull final VideoCacheManager cacheManager,
            @Nonnull final AuxiliaryCardsConfig auxiliaryCardsConfig,
            @Nullable final CardCache cardCache,
            @Nonnull final DownloadService downloadService,
            @Nonnull final SmoothStreamingVideoPresentationEventReporter eventReporter,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final DrmLicenseAcquirer licenseAcquirer,
            @Nonnull final PVDownloadManagerPlayerShim userDownloadManager,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final SubtitlesEngine subtitlesEngine,
            @Nonnull final LifecycleProfiler lifecycleProfiler,
            @Nonnull final LiveWindowDuration liveWindowDuration,
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final AdPlanFactory adPlanFactory,
            @Nonnull final VideoPlayerLifecyleEventHandler videoPlayerLifecyleEventHandler,
            @Nonnull final TimelineMonitor timelineMonitor,
            @Nonnull final PlaybackMediaEventReporters.Factory playbackMediaEventReportersFactory,
            @Nonnull final ContentManagementEventBus contentManagementEventBus,
            @Nonnull final AdEventTransport adEventTransport,
            @Nonnull final PlaybackSessionFailureManager playbackSessionFailureManager,
            @Nonnull final PlaybackMediaEventReporters mediaEventReportersMain,
            @Nonnull final PlaybackMediaEventReporters mediaEventReportersAd,
            @Nonnull final PlaybackMediaEventReporters mediaEventReporters,
            @Nonnull final PmetAcquisitionEventListener pmetAcquisitionEventListener,
            @Nonnull final SonarEventAdapter sonarEventAdapter,
            @Nonnull final SonarMitigationAdapter sonarMitigationAdapter,
            @Nonnull final PlayerEventGenerator playerEventGenerator) {
        // Each checkNotNull throws NullPointerException carrying the given name, so the first null
        // argument in this assignment order aborts construction and names that parameter.
        mVideoPlaybackEngineFactory = Preconditions.checkNotNull(videoPlaybackEngineFactory, "videoPlaybackEngineFactory");
        mContentSessionFactory = Preconditions.checkNotNull(contentSessionFactory, "contentSessionFactory");
        mBitrateChangeAdapter = Preconditions.checkNotNull(bitrateChangeAdapter, "bitrateChangeAdapter");
        mContentEventAdapter = Preconditions.checkNotNull(contentEventAdapter, "contentEventAdapter");
        mPlaybackEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mDataCollector = Preconditions.checkNotNull(dataCollector, "dataCollector");
        mContentUrlPolicyManager = Preconditions.checkNotNull(contentUrlPolicyManager, "contentUrlPolicyManager");
        // No check here: a null heartbeat is accepted and kept as is.
        mPlaybackHeartbeatV2 = playbackHeartbeatV2;
        mProfiler = Preconditions.checkNotNull(profiler, "profiler");
        mCacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager");
        mAuxiliaryCardsConfig = Preconditions.checkNotNull(auxiliaryCardsConfig, "auxiliaryCardsConfig");
        // Also unchecked, so a null card cache is accepted even though the public constructor
        // passes CardCache.getInstance().
        mCardCache = cardCache;
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mEventReporter = Preconditions.checkNotNull(eventReporter, "eventReporter");
        mPlaybackEvaluator = Preconditions.checkNotNull(playbackEvaluator, "playbackEvaluator");
        mLicenseAcquirer = Preconditions.checkNotNull(licenseAcquirer, "licenseAcquirer");
        mUserDownloadManager = Preconditions.checkNotNull(userDownloadManager, "userDownloadManager");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mSubtitlesEngine = Preconditions.checkNotNull(subtitlesEngine, "subtitlesEngine");
        mLifecycleProfiler = Preconditions.checkNotNull(lifecycleProfiler, "lifecycleProfiler");
        mLiveWindowDuration = Preconditions.checkNotNull(liveWindowDuration, "liveWindowDuration");
        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        mAdUriProxy = Preconditions.checkNotNull(adUriProxy, "adUriProxy");
        mAdPlanFactory = Preconditions.checkNotNull(adPlanFactory, "adPlanFactory");
        mVideoPlayerLifecyleEventHandler = Preconditions.checkNotNull(videoPlayerLifecyleEventHandler, "videoPlayerLifecyleEventHandler");
        mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");
        mPlaybackMediaEventReportersFactory = Preconditions.checkNotNull(playbackMediaEventReportersFactory, "playbackMediaEventReportersFactory");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mAdEventTransport = Preconditions.checkNotNull(adEventTransport, "adEventTransport");
        mPlaybackSessionFailureManager = Preconditions.checkNotNull(playbackSessionFailureManager, "playbackSessionFailureManager");
        // The messages for the three reporter checks use the field-style names, not the parameter
        // names, so a failure reads as playbackMediaEventReportersMain and so on.
        mPlaybackMediaEventReportersMain = Preconditions.checkNotNull(mediaEventReportersMain, "playbackMediaEventReportersMain");
        mPlaybackMediaEventReportersAd = Preconditions.checkNotNull(mediaEventReportersAd, "playbackMediaEventReportersAd");
        mPlaybackMediaEventReporters = Preconditions.checkNotNull(mediaEventReporters, "playbackMediaEventReporters");
        mPmetAcquisitionEventListener = Preconditions.checkNotNull(pmetAcquisitionEventListener, "pmetAcquisitionEventListener");

        // Reads mContentManagementEventBus, mEventReporter and mPlaybackMediaEventReporters by
        // simple name. These final fields must already be assigned here, so this line cannot move
        // above their assignments without a compile error. It uses the combined reporters, not the
        // main-only or ad-only ones.
        mPlayerHealthReporter = new PlayerHealthReporter(mContentManagementEventBus, mEventReporter,
                mPlaybackMediaEventReporters);
        // These checks run after the health reporter is built, so a null Sonar adapter, mitigation
        // adapter or event generator fails only after that object has been constructed.
        mSonarEventAdapter = Preconditions.checkNotNull(sonarEventAdapter, "sonarEventAdapter");
        mSonarMitigationAdapter = Preconditions.checkNotNull(sonarMitigationAdapter, "sonarMitigationAdapter");
        mPlayerEventGenerator = Preconditions.checkNotNull(playerEventGenerator, "playerEventGenerator");
    }

    @Override
    @Nonnull
    public SmoothStreamingBitrateChangeAdapter getBitrateChangeAdapter() {
        // Like every getter below, returns the stored reference without copying, so all callers
        // share one adapter instance.
        return mBitrateChangeAdapter;
    }

    @Override
    @Nonnull
    public SmoothStreamingContentEventAdapter getContentEventAdapter() {
        return mContentEventAdapter;
    }

    @Override
    @Nonnull
    public ContentSessionFactory getContentSessionFactory() {
        return mContentSessionFactory;
    }

    @Override
    @Nonnull
    public DiagnosticDataCollector getDataCollector() {
        return mDataCollector;
    }

    @Override
    @Nonnull
    public ExecutorService getExecutor() {
        // The same executor for every caller. Work submitted here by different components competes
        // for its threads.
        return mExecutor;
    }

    @Override
    @Nonnull
    public PlaybackEventTransport getPlaybackEventTransport() {
        return mPlaybackEventTransport;
    }

    @Override
    @Nonnull
    public MediaProfiler getProfiler() {
        return mProfiler;
    }

    @Override
    @Nonnull
    public AVODContentUrlPolicyManager getContentUrlPolicyManager() {
        return mContentUrlPolicyManager;
    }

    @Override
    @Nullable
    public PlaybackHeartbeatV2 getPlaybackHeartbeatV2() {
        // May return null when the session was built without a heartbeat; callers must check
        // before use.
        return mPlaybackHeartbeatV2;
    }

    @Override
    @Nonnull
    public VideoCacheManager getCacheManager() {
        return mCacheManager;
    }

    @Override
    @Nullable
    public CardCache getCardCache() {
        // May return null if the package-private constructor was given a null cache.
        return mCardCache;
    }

    @Override
    @Nonnull
    public AuxiliaryCardsConfig getAuxiliaryCardsConfig() {
        // Through the public constructor this is the process-wide AuxiliaryCardsConfig instance,
        // not a per-session copy.
        return mAuxiliaryCardsConfig;
    }

    @Override
    @Nonnull
    public DownloadService getDownloadService() {
        return mDownloadService;
    }

    @Override
    @Nonnull
    public SmoothStreamingVideoPresentationEventReporter getEventReporter() {
        return mEventReporter;
    }

    @Override
    @Nonnull
    public PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        return mPlaybackEvaluator;
    }

    @Override
    @Nonnull
    public VideoPlaybackEngineFactory getVideoPlaybackEngineFactory() {
        return mVideoPlaybackEngineFactory;
    }

    @Override
    @Nonnull
    public BaseDrmSystem getDrmSystem() {
        // The same BaseDrmSystem instance that getLicenseAcquirer's acquirer was built from when
        // the public constructor was used.
        return mDrmSystem;
    }

    @Override
    @Nonnull
    public DrmLicenseAcquirer getLicenseAcquirer() {
        // Through the public constructor this acquirer is created fresh per resources object,
        // unlike the singleton-backed values.
        return mLicenseAcquirer;
    }

    @Override
    @Nonnull
    public PVDownloadManagerPlayerShim getDownloadManager() {
        // Through the public constructor this is the proxy obtained from the PVDownloadsPlayerShim
        // singleton at construction time; later changes to the shim are not reflected here.
        return mUserDownloadManager;
    }

    @Override
    @Nonnull
    public PlaybackConfig getPlaybackConfig() {
        // Through the public constructor this is PlaybackConfig.INSTANCE, shared by every session.
        return mPlaybackConfig;
    }

    @Override
    @Nonnull
    public RendererSchemeController getRendererSchemeController() {
        return mRendererSchemeController;
    }

    @Override
    @Nonnull
    public SubtitlesEngine getSubtitlesEngine() {
        return mSubtitlesEngine;
    }

    @Override
    @Nonnull
    public LifecycleProfiler getLifecycleProfiler() {
        return mLifecycleProfiler;
    }

    @Override
    @Nonnull
    public LiveWindowDuration getLiveWindowDuration() {
        return mLiveWindowDuration;
    }

    @Override
    @Nonnull
    public AdUriProxy getAdUriProxy() {
        return mAdUriProxy;
    }

    @Override
    @Nonnull
    public AdPlanFactory getAdPlanFactory() {
        return mAdPlanFactory;
    }

    @Override
    @Nonnull
    public VideoPlayerLifecyleEventHandler getVideoPlayerLifecyleEventHandler() {
        return mVideoPlayerLifecyleEventHandler;
    }

    @Override
    @Nonnull
    public TimelineMonitor getTimelineMonitor() {
        return mTimelineMonitor;
    }

    @Override
    @Nonnull
    public PlaybackMediaEventReporters.Factory getPlaybackMediaEventReportersFactory() {
        // Returns the factory that produced the three stored reporter sets, so callers can create
        // further sets with other arguments.
        return mPlaybackMediaEventReportersFactory;
    }

    @Override
    @Nonnull
    public ContentManagementEventBus getContentManagementEventBus() {
        // The bus passed to the main and combined reporters, the listener, both Sonar adapters,
        // the player event generator and the health reporter; events posted here reach all of
        // them.
        return mContentManagementEventBus;
    }

    @Override
    @Nonnull
    public AdEventTransport getAdEventBus() {
        // Despite the method name, returns the AdEventTransport, the same one given to the ad-only
        // and combined reporters.
        return mAdEventTransport;
    }

    @Override
    @Nonnull
    public PlaybackSessionFailureManager getPlaybackSessionFailureManager() {
        return mPlaybackSessionFailureManager;
    }

    @Override
    @Deprecated
    @Nonnull
    public PlaybackMediaEventReporters getMediaEventReportersMain() {
        // Reporters with no ad transport: content bus and playback transport only, flag true.
        return mPlaybackMediaEventReportersMain;
    }

    @Override
    @Deprecated
    @Nonnull
    public PlaybackMediaEventReporters getMediaEventReportersAd() {
        // Reporters wired only to the ad transport, with both the content bus and playback
        // transport passed as null and the flag false.
        return mPlaybackMediaEventReportersAd;
    }

    @Override
    @Nonnull
    public PlaybackMediaEventReporters getMediaEventReporters() {
        // The reporters wired to all three channels, and the set the health reporter was built
        // with.
        return mPlaybackMediaEventReporters;
    }

    @Override
    @Nonnull
    public PmetAcquisitionEventListener getPmetAcquisitionEventListener() {
        // Through the public constructor, built on the shared content management bus.
        return mPmetAcquisitionEventListener;
    }

    @Override
    @Nonnull
    public PlayerHealthReporter getPlayerHealthReporter() {
        // Always a reporter built in the constructor from the content bus, the presentation event
        // reporter and the combined media reporters.
        return mPlayerHealthReporter;
    }

    @Override
    @Nonnull
    public SonarEventAdapter getSonarEventAdapter() {
        // Through the public constructor, built from the video specification, content bus,
        // playback transport, consumption id provider and event dispatcher that were not stored in
        // fields.
        return mSonarEventAdapter;
    }

    @Override
    @Nonnull
    public SonarMitigationAdapter getSonarMitigationAdapter() {
        // Through the public constructor, built on the shared content management bus.
        return mSonarMitigationAdapter;
    }

    @Override
    @Nonnull
    public PlayerEventGenerator getPlayerEventGenerator() {
        // Through the public constructor, shares both the content bus and the event dispatcher
        // with the Sonar event adapter.
        return mPlayerEventGenerator;
    }
}
