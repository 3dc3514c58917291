/*
 * Keeps the per-session state for one playback and hands the real prepare, restart, terminate and
 * halt work to a lifecycle workflow, passing itself so the workflow can read and write that state.
 * Each entry point checks and stores the caller's input in a mutable session context first, then
 * calls the workflow, so the workflow always sees the updated values. Resources are fixed at
 * construction and shared by every call. A one-shot terminated flag turns later prepare, start,
 * restart and terminate calls into logged no-ops, and halt too when a config switch says so. start
 * needs a video specification already stored by prepare or restart.
 */
package com.amazon.avod.playback.session.workflow;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlayerStackFailover;
import com.amazon.avod.media.playback.support.PlayerStackFailoverType;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.LifecycleProfilerFactory;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.PlaybackRestartEvent.PlaybackRestartType;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.event.playback.AudioTrackChangeEvent;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionFailureManager;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.SmoothStreamingContentEventAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.playback.smoothstream.fsm.VideoPlaybackEngineFactory;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.qos.metadata.EventSubtypes;
import com.amazon.avod.qos.reporter.ContentTypeForReporting;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.util.PlayerDLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Implementation of PlaybackSession that defers the actual session re-creation/re-initialization to
 * the lifecycle workflow.
 */
public class TaskSchedulerBasedPlaybackSession implements PlaybackSession {

    /**
     * Receives this session on every lifecycle call; this class never schedules or runs lifecycle
     * tasks itself.
     */
    @Nonnull
    private final PlayerLifecycleWorkflow mPlayerLifecycleWorkflow;
    /**
     * Holds the collaborators the session and workflow need, such as the event transport, failure
     * manager, cache manager and media event reporters; the same instance is kept for the
     * session's lifetime.
     */
    @Nonnull
    private final PlaybackSessionResources mResources;
    /**
     * Mutable per-session state: video specification, URLs, storage path, output settings, engine,
     * content session and ads manager. The getters below read from it, so they return whatever the
     * workflow or the calls here have stored so far.
     */
    @Nonnull
    private final PlaybackSessionContext mContext;
    /**
     * Goes from false to true once, in terminate, and is never reset; the other entry points read
     * it to decide whether to ignore the call.
     */
    private final AtomicBoolean mIsTerminated = new AtomicBoolean(false);

    /**
     * Public constructor for TaskSchedulerBasedPlaybackSession.
     *
     * @param playerLifecycleWorkflow Reference to the workflow in charge of executing lifecycle events.
     * @param executorService ExecutorService for the session resources.
     * @param contentSessionFactory Factory that generates content sessions
     * @param profiler Profiler for media components
     * @param playbackEngineFactory Factory that generates playback engine objects
     * @param playbackEventTransport Event transport to publish playback events with
     * @param diagnosticDataCollector Collector to use to gather any diagnostic data from
     * @param bitrateChangeAdapter Adapter to use to respond to bitrate changes
     * @param contentEventAdapter Adapter to use to respond to content events
     * @param avodContentUrlPolicyManager Content URL policy manager
     * @param playbackHeartbeatV2 Heartbeat to use to report playback progress, if any.
     * @param videoCacheManager Video cache manager associated with this session.
     * @param pvDownloadService The download service.
     * @param smoothStreamingVideoPresentationEventReporter Reporter to publish video presentation status to
     * @param playbackSupportEvaluator Settings evaluation for player features
     * @param drmSystem The DRM system to use
     * @param rendererSchemeController Controller for renderer schemes
     * @param subtitlesEngine Engine that presents the subtitles.
     * @param liveWindowDuration Duration of the live window.
     * @param adUriProxy AdUriProxy that rewrites Ad and beacon urls
     * @param adPlanFactory Factory that provides Ad Plans
     * @param playerEventListener listens to player lifecycle events
     * @param videoOptions the video options
     * @param timelineMonitor monitor the sequence of ads timelines
     * @param mediaEventReportersFactory factory for the media event reporters
     * @param contentManagementEventBus content management event bus that allows components to publish and listen to content management events
     * @param adEventTransport Event transport to publish ad events with
     * @param playbackSessionFailureManager Manager that executes recovery actions for playback failures
     * @param videoSpecification The video specification for the viewing session.
     */
    public TaskSchedulerBasedPlaybackSession(
            @Nonnull final PlayerLifecycleWorkflow playerLifecycleWorkflow,
            @Nonnull final ExecutorService executorService,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final VideoPlaybackEngineFactory playbackEngineFactory,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final DiagnosticDataCollector diagnosticDataCollector,
            @Nonnull final SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter,
            @Nonnull final SmoothStreamingContentEventAdapter contentEventAdapter,
            @Nonnull final AVODContentUrlPolicyManager avodContentUrlPolicyManager,
            @Nullable final PlaybackHeartbeatV2 playbackHeartbeatV2,
            @Nonnull final VideoCacheManager videoCacheManager,
            @Nonnull final DownloadService pvDownloadService,
            @Nonnull final SmoothStreamingVideoPresentationEventReporter smoothStreamingVideoPresentationEventReporter,
            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final SubtitlesEngine subtitlesEngine,
            @Nonnull final LiveWindowDuration liveWindowDuration,
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final AdPlanFactory adPlanFactory,
            @Nonnull final VideoPlayerLifecyleEventHandler playerEventListener,
            @Nonnull final VideoOptions videoOptions,
            @Nonnull final TimelineMonitor timelineMonitor,
            @Nonnull final PlaybackMediaEventReporters.Factory mediaEventReportersFactory,
            @Nonnull final ContentManagementEventBus contentManagementEventBus,
            @Nonnull final AdEventTransport adEventTransport,
            @Nonnull final PlaybackSessionFailureManager playbackSessionFailureManager,
            @Nonnull final VideoSpecification videoSpecification ) {
        // Builds a DAG-based context and resource set and delegates to the package-private
        // constructor. Each session gets its own ConsumptionIdProvider, lifecycle profiler and
        // single-threaded event dispatcher. The context is built with the shared
        // AloysiusDeviceFulfillmentReporter.INSTANCE, and the same video specification is given to
        // both context and resources.
        this(playerLifecycleWorkflow,
             new DAGBasedPlaybackSessionContext(videoOptions, rendererSchemeController, AloysiusDeviceFulfillmentReporter.INSTANCE, videoSpecification),
             new DAGBasedPlaybackSessionResources(executorService, contentSessionFactory, profiler,
                                                  playbackEngineFactory, playbackEventTransport, diagnosticDataCollector,
                                                  bitrateChangeAdapter, contentEventAdapter, avodContentUrlPolicyManager, playbackHeartbeatV2,
                                                  videoCacheManager, pvDownloadService, smoothStreamingVideoPresentationEventReporter, playbackSupportEvaluator,
                                                  drmSystem, rendererSchemeController, subtitlesEngine, LifecycleProfilerFactory.createLifecycleProfiler(),
                                                  liveWindowDuration, adUriProxy, adPlanFactory, playerEventListener,
                                                  timelineMonitor, mediaEventReportersFactory, contentManagementEventBus,
                                                  adEventTransport, playbackSessionFailureManager, new ConsumptionIdProvider(), videoSpecification,
                                                  new SingleThreadedEventDispatcher("SonarPlayerEventBus")));
    }

    /**
     * Package-private constructor for TaskSchedulerBasedPlaybackSession.
     *
     * @param playerLifecycleWorkflow Reference to the workflow in charge of executing lifecycle events.
     * @param sessionContext Context of the playback session
     * @param sessionResourcess Resources of the playback session
     */
    TaskSchedulerBasedPlaybackSession(
    		@Nonnull final PlayerLifecycleWorkflow playerLifecycleWorkflow,
    		@Nonnull final PlaybackSessionContext sessionContext,
    		@Nonnull final PlaybackSessionResources sessionResourcess) {
        // Each argument is checked with checkNotNull, so a null throws NullPointerException with
        // the given name before any field is set; this constructor lets a ready-made context and
        // resource set be injected.
        mPlayerLifecycleWorkflow = checkNotNull(playerLifecycleWorkflow, "playerLifecycleWorkflow");
        mContext = checkNotNull(sessionContext, "playbackSessionContext");
        mResources = checkNotNull(sessionResourcess, "playbackSessionResources");
    }

    @Override
    public void prepare(@Nonnull final VideoSpecification videoSpec,
    					@Nullable final File storagePath,
    					@Nullable final AudioVideoUrls audioVideoUrls,
    					final boolean preinit) {
        // After terminate, prepare returns without touching the context or the workflow.
        if (mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring prepare call after Terminate for %s", this);
            return;
        }

        // A null argument leaves the URLs already in the context in place instead of clearing
        // them.
        if (audioVideoUrls != null) {
            mContext.setAudioVideoUrls(audioVideoUrls);
        }

        // The specification, storage path and preinit flag are stored before the workflow is
        // called, because the workflow reads them back from this session; a null storage path is
        // stored as it is.
        mContext.setVideoSpec(checkNotNull(videoSpec, "videoSpecification"));
        mContext.setStoragePath(storagePath);
        mContext.setPreinit(preinit);
        mPlayerLifecycleWorkflow.preparePlaybackSession(this);
    }

    @Override
    public void start(@Nonnull final VideoRenderingSettings settings) {
        // After terminate, start returns without posting any event.
        if (mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring start call after Terminate for %s", this);
            return;
        }

        // Both checks run before any state changes. The video specification must already be in the
        // context from prepare or restart, or a NullPointerException is thrown here.
        checkNotNull(settings, "settings");
        final VideoSpecification videoSpecification = checkNotNull(mContext.getVideoSpec(), "videoSpecification");

        // Output settings are stored and the context told playback started before the launch event
        // goes out.
        mContext.setOutputSettings(settings);
        mContext.notifyPlaybackStarted();
        // The launch event carries the specification's start time, whether the primary player is
        // already prepared, the surface handling mode and the title id.
        mResources.getPlaybackEventTransport().postEvent(
                new PlaybackLaunchedEvent(videoSpecification.getStartTime(),
                        mContext.isPrimaryPlayerPrepared(),
                        settings.getSurfaceHandlingMode(),
                        videoSpecification.getTitleId())
        );
    }

    @Override
    public void restart(@Nonnull VideoSpecification videoSpecification, @Nonnull final PlaybackRestartEvent restartEvent) {
        // After terminate, restart returns at once; the other restart branches run only when the
        // session is live.
        if (mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring restart call after Terminate for %s", this);
            return;
        } else if (EventSubtypes.Audio.PLAYBACK_AUDIO_TRACK_CHANGE_TYPES.contains(restartEvent.getTypeString())) {
            ForwardingPlaybackResourcesCacheImpl.getInstance().clearAll();

            (AloysiusConfig.getInstance().shouldUnifyMediaEventReporters()
                    ? mResources.getMediaEventReporters()
                    : mResources.getMediaEventReportersMain())
                    .getAloysiusInteractionReporter().reportAudioTrackChange();

            // The consumption id comes from the current content session; the content type is
            // always VOD_MAIN here.
            mResources.getPlaybackEventTransport().postEvent(
                    new AudioTrackChangeEvent(videoSpecification.getStartTime(),
                                              restartEvent.getLanguageCode(),
                                              this.getContentSession().getConsumptionId(),
                                              videoSpecification.getPrimaryAudioTrackId(),
                                              ContentTypeForReporting.VOD_MAIN,
                                              videoSpecification.getAudioFormat(),
                                              videoSpecification.getAudioCodec()));
        }

        // For an expired edge delivery refresh token the shared forwarding resources cache is
        // cleared before the restart.
        if (restartEvent.getType() == PlaybackRestartType.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED) {
             PlayerDLog.warnf("Restarting player because of expired access token url");
             ForwardingPlaybackResourcesCacheImpl.getInstance().clearAll();
        }

        // The restart type becomes a PlaybackException with the event's message and goes to the
        // failure manager with the context's current renderer scheme type.
        if (restartEvent.getType() == PlaybackRestartType.AUTO_EVAL_CANARY_FAILED) {
            mResources.getPlaybackSessionFailureManager().executeRecoveryAction(
                  new PlaybackException(PlaybackException.PlaybackError.AUTO_EVAL_CANARY_FAILURE, restartEvent.getMessage()),
                  mContext.getRendererSchemeType());
        }

        // Handled like the canary failure above, with the poor-player-performance error code.
        if (restartEvent.getType() == PlaybackRestartType.AUTO_EVAL_POOR_PLAYER_PERFORMANCE) {
            mResources.getPlaybackSessionFailureManager().executeRecoveryAction(
                  new PlaybackException(PlaybackException.PlaybackError.AUTO_EVAL_POOR_PLAYER_PERFORMANCE, restartEvent.getMessage()),
                  mContext.getRendererSchemeType());
        }
        // The restart type is one enum value, so at most one of these getType() branches runs for
        // an event. A stack failover must carry a PlayerStackFailover, or a NullPointerException
        // with the given message is thrown.
        if (restartEvent.getType() == PlaybackRestartType.PLAYER_STACK_FAILOVER) {
            final PlayerStackFailover playerStackFailover = checkNotNull(restartEvent.getPlayerStackFailover(), "PlayerStackFailover cannot be null for TYPE_PLAYER_STACK_FAILOVER restarts!");
            // The scheme override for a non-permanent failover lives only in the rebuilt
            // specification. A permanent failover runs a recovery action with the event's cause
            // and leaves the specification as it was passed in.
            if (playerStackFailover.getFailoverType() != PlayerStackFailoverType.PERMANENT) {
                // Non-permanent failover: apply the supplied scheme to this restart's video specification only
                videoSpecification = VideoSpecification.newBuilder(videoSpecification)
                                .setRendererSchemeType(playerStackFailover.getFailoverScheme().toString())
                                .setDoNotUseStoredAssets(true)
                                .build();
            } else {
                // The current renderer scheme type is read from the context before the new
                // specification is stored below.
                mResources.getPlaybackSessionFailureManager().executeRecoveryAction(restartEvent.getPlayerStackFailoverCause(), mContext.getRendererSchemeType());
            }
        }
        // When Dolby or tunneled audio failed to start, the specification is rebuilt with
        // AudioFormat.STEREO and tunnel mode off. For example, a request for a Dolby format
        // restarts as stereo, non-tunneled playback.
        if (restartEvent.getType() == PlaybackRestartType.AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER) {
            videoSpecification = VideoSpecification.newBuilder(videoSpecification).setAudioFormat(AudioFormat.STEREO).setDisableTunnelMode(true).build();
        }

        // A mismatched session handoff gets its own recovery call on the failure manager, with no
        // exception built.
        if (restartEvent.getType() == PlaybackRestartType.PLAYER_SESSION_HANDOFF_MISMATCHING) {
            mResources.getPlaybackSessionFailureManager().executeRecoveryFromHandOffMismatching();
        }
        // A stalled renderer or decoder gets its own recovery call on the failure manager.
        if (restartEvent.getType() == PlaybackRestartType.RENDERER_DECODER_STALLED) {
            mResources.getPlaybackSessionFailureManager().executeRecoveryFromRendererStall();
        }
        // An SFR fallback gets its own recovery call on the failure manager.
        if (restartEvent.getType() == PlaybackRestartType.SFR_FALLBACK) {
            mResources.getPlaybackSessionFailureManager().executeRecoveryFromSFRFallback();
        }

        // When the event says to ignore the offline key id, it is cleared in the context;
        // otherwise the stored id is kept for the restart.
        if (restartEvent.shouldIgnoreOfflineKeyId()) {
            mContext.setOfflineKeyId(null);
        }

        // The ads manager may be null, as when no ad-enabled manager is in the context; if present
        // it is reset before the restart.
        final AdEnabledPlaybackManager adsManager = mContext.getAdEnabledPlaybackManager();
        if (null != adsManager) {
            adsManager.reset();
        }
        // The specification is stored only after every rewrite above, so the workflow restarts
        // with the final version.
        mContext.setVideoSpec(checkNotNull(videoSpecification, "videoSpecification"));
        mPlayerLifecycleWorkflow.restartPlaybackSession(this, restartEvent);
    }

    @Override
    public void terminate(boolean allocationsWillBeAvailableSoon, @Nullable final MediaException mediaError) {
        // compareAndSet lets only the first terminate call through, even when calls race; every
        // later call only logs.
        if (!mIsTerminated.compareAndSet(false, true)) {
            PlayerDLog.warnf("Ignoring rogue terminate call for %s", this);
            return;
        }
        // Both arguments go to the workflow unchanged; the media error may be null.
        mPlayerLifecycleWorkflow.terminate(this, allocationsWillBeAvailableSoon, mediaError);
    }

    @Override
    public void halt() {
        // Halt is skipped after terminate only when the lifecycle config asks for it; with that
        // switch off, halt reaches the workflow even on a terminated session.
        if (PlayerLifecycleConfig.getInstance().shouldSkipHaltAfterTermination() && mIsTerminated.get()) {
            PlayerDLog.warnf("Ignoring halt call after terminate for %s", this);
            return;
        }
        mPlayerLifecycleWorkflow.halt(this);
    }

    @Override
    @Nonnull
    public PlaybackSessionContext getContext() {
        // Returns the same context instance for the session's lifetime.
        return mContext;
    }

    @Override
    @Nonnull
    public PlaybackSessionResources getResources() {
    	// Returns the same resource instance for the session's lifetime.
    	return mResources;
    }

    @Override
    @Nullable
    public VideoPlaybackEngine getPlaybackEngine() {
        // Read from the context, so it is null until an engine has been stored there.
        return mContext.getPlaybackEngine();
    }

    @Override
    @Nullable
    public PlaybackDataSource getDataSource() {
        // Read from the context; null until a data source has been stored there.
        return mContext.getDataSource();
    }

    @Override
    @Nullable
    public ContentSession getContentSession() {
        // Read from the context; null until a content session has been stored there.
        return mContext.getContentSession();
    }

    @Override
    @Nullable
    public VideoCacheManager getCacheManager() {
        // The only getter here that reads from resources rather than the context.
        return mResources.getCacheManager();
    }

    @Override
    @Nullable
    public PVDownloadPlayerShim getDownload() {
        // Read from the context; null until a download has been stored there.
        return mContext.getDownload();
    }
}
