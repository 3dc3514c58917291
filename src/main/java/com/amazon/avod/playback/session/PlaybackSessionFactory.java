/*
 * Builds a fully wired playback session for one video from a mix of shared, injected services and
 * objects created fresh on every call. The injected services are kept in final fields, and each
 * call to newPlaybackSession creates a new event transport and event bus. It then builds the
 * adapters, collectors, URL policy manager, optional heartbeat, engine factory and failure manager
 * around them and passes everything to one TaskSchedulerBasedPlaybackSession. Four dependencies
 * are held as Providers and resolved inside each call, so every session gets whatever instance the
 * binding supplies at that moment. The event bus field is the only state that changes after
 * construction: each call overwrites it.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceV2Config;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.workflow.PlayerLifecycleWorkflow;
import com.amazon.avod.playback.session.workflow.TaskSchedulerBasedPlaybackSession;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.SmoothStreamingContentEventAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollectorProvider;
import com.amazon.avod.playback.smoothstream.fsm.VideoPlaybackEngineFactory;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Factory for creating new PlaybackSession instances.
 */
@Singleton
public class PlaybackSessionFactory {
    /**
     * Not final and reassigned on every newPlaybackSession call, so after a second call it points
     * at the second session's bus, not the first.
     */
    private ContentManagementEventBus mEventBus;

    private final MediaSystemSharedContext mSharedContext;
    private final ContentSessionFactory mContentSessionFactory;
    private final MediaProfiler mProfiler;
    private final BaseDrmSystem mDrmSystem;
    private final VideoCacheManager mCacheManager;
    private final DownloadService mDownloadService;
    /**
     * Resolved once per newPlaybackSession call, and that single reporter is shared by the bitrate
     * adapter, the failure manager and the session itself.
     */
    private final Provider<SmoothStreamingVideoPresentationEventReporter> mReporterProvider;
    /**
     * Resolved once per session to give the content URL policy manager its fetcher.
     */
    private final Provider<ContentUrlFetcher> mUrlFetcherProvider;
    private final PlaybackSupportEvaluator mPlaybackEvaluator;
    private final RendererSchemeController mRendererSchemeController;
    /**
     * Resolved only when the session is constructed, inside the argument list of the session
     * constructor.
     */
    private final Provider<AdPlanFactory> mAdPlanFactoryProvider;
    private final AdUriProxy mAdUriProxy;
    /**
     * get() is called twice per session, once for the failure manager and once for the session, so
     * whether both receive the same instance depends on how the binding is scoped.
     */
    private final Provider<PlaybackMediaEventReporters.Factory> mPlaybackMediaEventReportersFactoryProvider;
    /**
     * Supplies the ad event transport for each session; unlike the playback transport, it is
     * obtained from this service rather than created with new.
     */
    private final QOSCommunicationService mQOSCommunicationService;
    private final PlaybackConfig mPlaybackConfig;

    /**
     * Creates a new factory instance, used to create new PlaybackSession instances.
     *
     * @param sharedContext The {@link MediaSystemSharedContext} used to accept data loaded
     *                      by the client.
     * @param contentSessionFactory The {@link ContentSessionFactory} passed to each
     *                              {@link PlaybackSession}.
     * @param profiler The {@link MediaProfiler} for method tracing.
     * @param drmSystem The {@link BaseDrmSystem} used by the playback sessions.
     * @param cacheManager The cache manager to use for all content caching.
     * @param downloadService The download manager used for making downloads.
     * @param reporterProvider The reporter to use for all playback reporting.
     * @param urlFetcherProvider The {@link ContentUrlFetcher} to get URLs for each stream.
     * @param playbackEvaluator The playback evaluator for making our playback support decisions.
     * @param rendererSchemeController The entity that is responsible for dynamically setting up
     *                                 the renderer stack.
     * @param adPlanFactoryProvider The adplan factory provider to get the adPlanFactory.
     * @param adUriProxy The adUriProxy used to proxy any uris coming from adPlans.
     * @param playbackMediaEventReportersFactory The playback media event reporters factory
     *                                           used to report playback related media events
     * @param qosCommunicationService The qos communication service used to get the event transport
     *                                for the playback session.
     */
    @Inject
    // CHECKSTYLE:OFF ParameterNumber
    PlaybackSessionFactory(@Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final VideoCacheManager cacheManager,
            @Nonnull final DownloadService downloadService,
            @Nonnull final Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider,
            @Nonnull final Provider<ContentUrlFetcher> urlFetcherProvider,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final Provider<AdPlanFactory> adPlanFactoryProvider,
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final Provider<PlaybackMediaEventReporters.Factory>
                    playbackMediaEventReportersFactory,
            @Nonnull final QOSCommunicationService qosCommunicationService) {
    // CHECKSTYLE:ON
        mSharedContext = Preconditions.checkNotNull(sharedContext, "sharedContext");
        // Each checkNotNull throws NullPointerException with the given name as message. A missing
        // dependency therefore fails when the factory is built, before any session is created.
        mContentSessionFactory = Preconditions.checkNotNull(contentSessionFactory, "contentSessionFactory");
        mProfiler = Preconditions.checkNotNull(profiler, "profiler");
        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        mCacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mReporterProvider = Preconditions.checkNotNull(reporterProvider, "reporterProvider");
        mUrlFetcherProvider = Preconditions.checkNotNull(urlFetcherProvider, "urlFetcherProvider");
        mPlaybackEvaluator = Preconditions.checkNotNull(playbackEvaluator, "playbackEvaluator");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mAdPlanFactoryProvider = Preconditions.checkNotNull(adPlanFactoryProvider, "adPlanFactoryProvider");
        mAdUriProxy = Preconditions.checkNotNull(adUriProxy, "adUriProxy");
        mPlaybackMediaEventReportersFactoryProvider = Preconditions.checkNotNull(playbackMediaEventReportersFactory, "playbackMediaEventReportersFactoryProvider");
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "qosCommunicationService");

        // Taken from the PlaybackConfig singleton instead of being injected.
        mPlaybackConfig = PlaybackConfig.INSTANCE;
    }

    /**
     * Creates a new PlaybackSession instance for the specified video.
     *
     * @param videoSpecification A {@link VideoSpecification} to create the new PlaybackSession
     *                           for.
     * @return A newly created {@link PlaybackSession} for the specified VideoSpecification.
     */
    @Nonnull
    public PlaybackSession newPlaybackSession(@Nonnull final VideoOptions videoOptions,
            @Nonnull final VideoSpecification videoSpecification,
            final boolean disablePesV2) {
        // A null options or specification throws here, before any per-session object is allocated
        // or the event bus field is replaced.
        Preconditions.checkNotNull(videoOptions, "videoOptions");
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");

        // A new PlaybackEventTransport and event bus are created for each PlaybackSession.
        final PlaybackEventTransport playbackEventTransport = new PlaybackEventTransport();
        // The same new bus is given to the content event adapter and to the session, so both see
        // the same events for this session only.
        mEventBus = new ContentManagementEventBus();
        // Called once per session. Whether sessions share the returned transport is up to the QOS
        // service.
        final AdEventTransport adEventTransport = mQOSCommunicationService.getEventTransport();

        // The collector is bound to this session's transport, so the diagnostics it gathers come
        // only from this playback.
        final DiagnosticDataCollector diagnosticDataCollector =
                new DiagnosticDataCollectorProvider(playbackEventTransport).newCollector();

        final SmoothStreamingVideoPresentationEventReporter reporter =
                 mReporterProvider.get();
        // Connects bitrate changes on this session's transport to the shared reporter, using the
        // streaming-playback config and reporting-extension singletons.
        final SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter =
                 new SmoothStreamingBitrateChangeAdapter(playbackEventTransport, reporter,
                         SmoothStreamingPlaybackConfig.INSTANCE,
                         AloysiusReportingExtensions.getInstance());

        // Links this session's playback transport to the freshly created event bus assigned just
        // above.
        final SmoothStreamingContentEventAdapter smbEventAdapter =
                new SmoothStreamingContentEventAdapter(playbackEventTransport, mEventBus);

        // Combines a newly resolved URL fetcher, this session's transport and the shared cache
        // manager with several process-wide singletons, so URL decisions are per session while
        // cache and config state are global.
        final AVODContentUrlPolicyManager contentUrlPolicyManager =
                new AVODContentUrlPolicyManager(mUrlFetcherProvider.get(),
                        playbackEventTransport,
                        mCacheManager,
                        MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator(),
                        PlaybackResourcesV2Config.getInstance(),
                        PlaybackResourceConfig.getInstance(),
                        AloysiusReportingExtensions.getInstance());

        final PlaybackHeartbeatV2 playbackHeartbeatV2;

        // The heartbeat is built only when the caller has not disabled PES v2 and the config
        // approves this specification. Because of short-circuit evaluation, disablePesV2 = true
        // skips the config lookup entirely and yields null.
        if (!disablePesV2 && PlaybackEventServiceV2Config.INSTANCE.shouldCallPlaybackEventServiceV2(videoSpecification)) {
            playbackHeartbeatV2 = new PlaybackHeartbeatV2(videoOptions, videoSpecification, playbackEventTransport);
        } else {
            // The session constructor receives this null as its heartbeat argument whenever the
            // branch above is not taken.
            playbackHeartbeatV2 = null;
        }

        // The profiler, DRM system and renderer scheme controller are shared across sessions; only
        // the transport is specific to this one.
        final VideoPlaybackEngineFactory videoPlaybackEngineFactory =
                new VideoPlaybackEngineFactory(mProfiler, mDrmSystem, playbackEventTransport, mRendererSchemeController);

        // These three are created new for every session and are not kept by the factory.
        final SubtitlesEngine subtitlesEngine = new SubtitlesEngine();
        final LiveWindowDuration liveWindowDuration = new LiveWindowDuration();
        final TimelineMonitor timelineMonitor = new TimelineMonitor();


        // Uses the same reporter instance as the bitrate adapter and the session, plus its own
        // reporters-factory instance from the provider.
        final PlaybackSessionFailureManager playbackSessionFailureManager = new PlaybackSessionFailureManager(
                mRendererSchemeController,
                reporter,
                mCacheManager,
                mPlaybackMediaEventReportersFactoryProvider.get());

        // Built from the lifecycle config singleton and PlaybackConfig.INSTANCE read directly at
        // this point.
        final PlayerLifecycleWorkflow playerLifecycleWorkflow = new PlayerLifecycleWorkflow(
                PlayerLifecycleConfig.getInstance(), PlaybackConfig.INSTANCE);
        // Arguments are positional and several have related types, so their order must match the
        // session constructor exactly. The executor comes from the shared context, and the ad plan
        // factory and media event reporters factory are resolved from their providers here.
        final TaskSchedulerBasedPlaybackSession playbackSession =
                new TaskSchedulerBasedPlaybackSession(playerLifecycleWorkflow,
                        mSharedContext.getExecutorService(),
                        mContentSessionFactory,
                        mProfiler,
                        videoPlaybackEngineFactory,
                        playbackEventTransport,
                        diagnosticDataCollector,
                        bitrateChangeAdapter,
                        smbEventAdapter,
                        contentUrlPolicyManager,
                        playbackHeartbeatV2,
                        mCacheManager,
                        mDownloadService,
                        reporter,
                        mPlaybackEvaluator,
                        mDrmSystem,
                        mRendererSchemeController,
                        subtitlesEngine,
                        liveWindowDuration,
                        mAdUriProxy,
                        mAdPlanFactoryProvider.get(),
                        new VideoPlayerLifecyleEventHandler(),
                        videoOptions,
                        timelineMonitor,
                        mPlaybackMediaEventReportersFactoryProvider.get(),
                        mEventBus,
                        adEventTransport,
                        playbackSessionFailureManager,
                        videoSpecification);

        // Returned as the concrete task-scheduler session under the PlaybackSession type.
        return playbackSession;
    }

}
