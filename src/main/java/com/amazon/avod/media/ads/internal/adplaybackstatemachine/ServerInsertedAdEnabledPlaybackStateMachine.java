/*
 * Wires and drives the ad-aware playback state machine for streams whose ads arrive inside the
 * manifest timeline, so ad breaks, seeks and skips all move one primary player. initialize builds
 * every state, registers which trigger leads from each state to which, and starts in the
 * uninitialized state, so it must run before any trigger is fired. Public calls become triggers:
 * seeks and ad skips send a SeekTrigger, play starts the primary player and then sends PLAY, and
 * reset sends RESTART only when the restart flag is set. The ServerInsertedManifestTimelineManager
 * is shared by the seek state, the ad clip state and this class. updateAdPlan gives that manager
 * the plan and stores it, and onPrepared hands the manager the stored plan again, so the plan seen
 * at prepare time depends on whether updateAdPlan ran first.
 */
package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.ads.internal.LiveAdTrackingManager;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.ActiveState;
import com.amazon.avod.media.ads.internal.state.AdBreakErrorState;
import com.amazon.avod.media.ads.internal.state.AdClipState;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackState;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlayerTriggerType;
import com.amazon.avod.media.ads.internal.state.AdPauseState;
import com.amazon.avod.media.ads.internal.state.PausedState;
import com.amazon.avod.media.ads.internal.state.PostPrimaryContentState;
import com.amazon.avod.media.ads.internal.state.ServerInsertedAdBreakState;
import com.amazon.avod.media.ads.internal.state.ServerInsertedSeekState;
import com.amazon.avod.media.ads.internal.state.ShutdownState;
import com.amazon.avod.media.ads.internal.state.TransitionState;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.pmet.PmetAcquisitionEventListener;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.event.playback.PresentationEvent;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.smoothstream.ServerInsertedManifestTimelineManager;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.PresentationMetrics;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An {@link AdEnabledPlaybackStateMachine} that extends the base class with the modified behaviour
 * that the Ads are server inserted as opposed to being client side stitched.
 */
public class ServerInsertedAdEnabledPlaybackStateMachine extends AdEnabledPlaybackStateMachine {

    /**
     * Shared timeline manager: the seek state and the ad clip state both receive it, and this
     * class notifies it of the ad plan in updateAdPlan and onPrepared.
     */
    private final ServerInsertedManifestTimelineManager mServerInsertedManifestTimelineManager;
    /**
     * Holds the last plan given to updateAdPlan. It starts as EmptyAdPlan rather than null, so an
     * onPrepared that arrives before any plan still passes a usable plan to the timeline manager.
     */
    private AdPlan mCurrentAdPlan = EmptyAdPlan.INSTANCE;
    /**
     * Fixed at construction. When false, reset does nothing and the RESTART transition is never
     * fired from this class.
     */
    private final boolean mShouldTriggerRestartToResetStateMachine;

    /**
     * Defines all the States in the FSM and links together all the transitions.
     */
    @Override
    public void initialize() {
        // Media event reporters are only initialized here when they are not unified. The title id,
        // the multiview flag (any type other than NONE) and the trailer flag all come from the
        // context's video specification.
        if (!mShouldUnifyMediaEventReporters) {
            mPlaybackMediaEventReporters.initialize(mAdEnabledVideoPlayer, null, false, mContext.getVideoSpecification().getTitleId(),
                    mContext.getVideoSpecification().getMultiviewType() != MultiviewType.NONE, mContext.getVideoSpecification().isTrailer());
        }

        mPmetAcquisitionEventListener.initialize();

        // Every state is built before any is set up, so each transition below can point at a state
        // that already exists.
        ActiveState activeState = new ActiveState(mContext);
        ShutdownState shutdownState = new ShutdownState(mContext);
        AdEnabledPlaybackState uninitializedState = new AdEnabledPlaybackState(StandardPlayerStateType.UNINITIALIZED, mContext);
        AdEnabledPlaybackState preparedState = new AdEnabledPlaybackState(StandardPlayerStateType.PREPARED, mContext);
        ServerInsertedAdCheckPrerollState adCheckPrerollState =
                new ServerInsertedAdCheckPrerollState(mContext, mBreakSelector, mPlaybackMediaEventReporters.getContentReporter(), mConfig);
        // The restart-tracking flag is read straight from the global player config, not from
        // mShouldTriggerRestartToResetStateMachine, so the public constructor can give the two
        // different values.
        PrimaryContentState primaryContentState = new PrimaryContentState(mContext, mPlaybackEventTransport,
                mPlaybackMediaEventReporters.getContentReporter(), mConfig, PlayerLifecycleConfig.getInstance().shouldTrackRestartForSsai());
        // The monitoring state gets its own LiveAdTrackingManager built here from the shared
        // transports and reporters; the state calls init on it on every entry and deInit on exit.
        ServerInsertedMonitoringPrimaryState primaryMonitoringState = new ServerInsertedMonitoringPrimaryState(mContext, mTimelineMonitor,
                mBreakSelector,
                new LiveAdTrackingManager(mPlaybackEventTransport, mAloysiusAdIdentifierReporter,
                mPlaybackMediaEventReporters.getContentReporter(), mTimelineMonitor, mContext, mAdExecutor, mAdvertisingIdCollector, mEventBus,
                AloysiusReportingExtensions.getInstance(), mPlaybackMediaEventReporters.getAloysiusErrorEventReporter(),
                mPlaybackMediaEventReporters.getDiagnosticsReporter(), mPlaybackMediaEventReporters.getAloysiusCustomMetricsReporter()));
        // The seek state and adClipState are given the same timeline manager instance that
        // updateAdPlan and onPrepared notify.
        ServerInsertedSeekState seekState = new ServerInsertedSeekState(mContext, mBreakSelector, mServerInsertedManifestTimelineManager);
        AdEnabledPlaybackState errorState = new AdEnabledPlaybackState(StandardPlayerStateType.ERROR, mContext);
        ServerInsertedAdBreakState adBreakState =
                new ServerInsertedAdBreakState(mContext, mPlaybackEventTransport, mPlaybackMediaEventReporters, mTimelineMonitor);
        AdBreakErrorState adBreakErrorState = new AdBreakErrorState(mContext);
        AdClipState adClipState = new AdClipState(mContext, mDiagnosticsToggler, mAdEventTransport, mPlaybackMediaEventReporters,
                mTimelineMonitor, mVolumeManager, mPlaybackEventTransport, mConfig, mPlaybackMediaEventReporters.getContentReporter(),
                mServerInsertedManifestTimelineManager);
        PostPrimaryContentState postPrimaryContentState = new PostPrimaryContentState(mContext, mBreakSelector);
        AdEnabledPlaybackState completedState = new AdEnabledPlaybackState(StandardPlayerStateType.COMPLETED, mContext);
        PausedState pausedState = new PausedState(mContext);
        // The transition state plays an ad transition-in lasting the configured time. It is
        // reached from the ad break on NO_MORE_ADS or AD_CLIP_ERROR, and leaves for primary
        // content on those same triggers.
        TransitionState transitionState =
                new TransitionState(mContext, TransitionState.TransitionType.TRANSITION_IN, mConfig.getAdTransitionInTime());
        AdPauseState adPauseState = new AdPauseState(mContext);

        // shutdownState and adPauseState are set up with no transitions of their own and no second
        // state.
        setupState(shutdownState);
        setupState(adPauseState);
        // activeState is the second state passed to setupState for most states below, and its
        // SHUTDOWN, ERROR, BEGIN_AD_BREAK and RESTART transitions are registered once here.
        // RESTART leads back to uninitializedState, and reset() fires that trigger.
        setupState(activeState)
                .registerTransition(StandardPlayerTriggerType.SHUTDOWN, shutdownState)
                .registerTransition(StandardPlayerTriggerType.ERROR, errorState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState)
                .registerTransition(StandardPlayerTriggerType.RESTART, uninitializedState);
        // PLAY_PRE_ROLLS is accepted both straight from uninitialized and after PREPARED, so the
        // pre-roll check does not depend on prepare finishing first.
        setupState(uninitializedState, activeState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, preparedState)
                .registerTransition(AdEnabledPlayerTriggerType.PLAY_PRE_ROLLS, adCheckPrerollState);
        setupState(preparedState, activeState)
                .registerTransition(AdEnabledPlayerTriggerType.PLAY_PRE_ROLLS, adCheckPrerollState);
        // After the pre-roll check, PLAY goes to primary content and BEGIN_AD_BREAK goes into the
        // ad break.
        setupState(adCheckPrerollState, activeState)
                .registerTransition(StandardPlayerTriggerType.PLAY, primaryContentState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);
        // An ad break has two ways out: NO_MORE_ADS_SKIP_TRANSITION goes straight to primary
        // content, while NO_MORE_ADS and AD_CLIP_ERROR go through transitionState first. Both
        // PLAY_AD and NEXT_AD_CLIP_SERVER_INSERTED lead to the ad clip state.
        setupState(adBreakState, activeState)
                .registerTransition(AdEnabledPlayerTriggerType.PLAY_AD, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION, primaryContentState)
                .registerTransition(AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.NO_MORE_ADS, transitionState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, transitionState);
        // No trigger registered in this method leads into adBreakErrorState.
        setupState(adBreakErrorState, adBreakState);
        setupState(transitionState, adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.NO_MORE_ADS, primaryContentState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, primaryContentState);
        // SEEK, COMPLETED and NEXT_AD_CLIP_SERVER_INSERTED all re-enter adClipState itself. A seek
        // during an ad, including the seek issued by skipCurrentAdClip, is therefore handled by
        // the ad clip state and not by seekState. PAUSE moves to adPauseState.
        setupState(adClipState, adBreakState)
                .registerTransition(StandardPlayerTriggerType.SEEK, adClipState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED, adClipState)
                .registerTransition(StandardPlayerTriggerType.PAUSE, adPauseState);
        // During primary content, SEEK goes to the server-inserted seek state. COMPLETED goes to
        // post-primary handling, not directly to the completed state.
        setupState(primaryContentState, activeState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT, primaryMonitoringState)
                .registerTransition(StandardPlayerTriggerType.SEEK, seekState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, postPrimaryContentState);
        // After a seek, playback either resumes monitoring for the next break or begins a break
        // right away.
        setupState(seekState, primaryContentState)
                .registerTransition(AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT, primaryMonitoringState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);
        // AD_PLAN_READY re-enters the monitoring state, which runs its enter again and schedules
        // the next break against the updated plan. PLAY returns to primaryContentState.
        setupState(primaryMonitoringState, primaryContentState)
                .registerTransition(StandardPlayerTriggerType.PAUSE, pausedState)
                .registerTransition(StandardPlayerTriggerType.PLAY, primaryContentState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_PLAN_READY, primaryMonitoringState);
        // pausedState registers no transitions of its own; primaryMonitoringState is passed as its
        // second state.
        setupState(pausedState, primaryMonitoringState);
        // After primary content ends, a break can still begin before COMPLETED leads to the
        // completed state.
        setupState(postPrimaryContentState, activeState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, completedState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);
        setupState(errorState, activeState);
        setupState(completedState, activeState);

        // Everything begins in uninitialized, so the first useful triggers are PREPARED or
        // PLAY_PRE_ROLLS.
        start(uninitializedState);
    }

    /**
     * Public constructor that can be customized with the passed in parameters for each dependency.
     */
    public ServerInsertedAdEnabledPlaybackStateMachine(
            @Nonnull final AdvertisingIdCollector advertisingIdCollector,
            @Nonnull final AdPlaybackStateMachineContext context,
            @Nonnull final TimelineMonitor timelineMonitor,
            @Nonnull final AdBreakSelector breakSelector,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final AdsConfig config,
            @Nonnull final DiagnosticsOverlayToggler diagnosticsToggler,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final PlaybackMediaEventReporters mediaEventReporters,
            @Nonnull final AdEventTransport adEventTransport,
            @Nonnull final VideoPlayerLifecyleEventHandler videoPlayerLifecyleEventHandler,
            @Nonnull final AdEnabledVideoPlayer videoPlayer,
            @Nonnull final PmetAcquisitionEventListener pmetAcquisitionEventListener,
            @Nonnull final ContentManagementEventBus eventBus,
            final boolean shouldUnifyMediaEventReporters,
            @Nonnull final ServerInsertedManifestTimelineManager serverInsertedManifestTimelineManager,
            final boolean shouldTriggerRestartToResetStateMachine) {
        super(advertisingIdCollector, context, timelineMonitor, breakSelector, volumeManager, config, diagnosticsToggler,
                playbackEventTransport, mediaEventReporters, adEventTransport, videoPlayerLifecyleEventHandler, videoPlayer,
                pmetAcquisitionEventListener, eventBus, shouldUnifyMediaEventReporters);

        // This is the only dependency null-checked in this constructor; all the others are passed
        // to the base constructor unchanged.
        mServerInsertedManifestTimelineManager =
                Preconditions.checkNotNull(serverInsertedManifestTimelineManager, "serverInsertedManifestTimelineManager");
        mShouldTriggerRestartToResetStateMachine = shouldTriggerRestartToResetStateMachine;
    }

    /**
     * Constructor that takes the remaining dependencies from the given playback session and the global configs.
     */
    public ServerInsertedAdEnabledPlaybackStateMachine(
            @Nonnull final AdvertisingIdCollector advertisingIdCollector,
            @Nonnull final AdPlaybackStateMachineContext context,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final DiagnosticsOverlayToggler diagnosticsToggler,
            @Nonnull final PlaybackSession session,
            @Nonnull final AdEnabledVideoPlayer videoPlayer,
            @Nonnull final ServerInsertedManifestTimelineManager serverInsertedManifestTimelineManager) {
        // Pulls most dependencies from the session's resources, builds a fresh AdBreakSelector and
        // reads the global config singletons. The unify flag picks which reporter set is passed
        // and is also passed as shouldUnifyMediaEventReporters, so initialize agrees with the
        // chosen reporters. The restart flag comes from shouldTrackRestartForSsai.
        this(Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector"),
                Preconditions.checkNotNull(context, "context"),
                Preconditions.checkNotNull(session.getResources().getTimelineMonitor(), "timelineMonitor"),
                new AdBreakSelector(),
                Preconditions.checkNotNull(volumeManager, "volumeManager"),
                AdsConfig.getInstance(),
                Preconditions.checkNotNull(diagnosticsToggler, "diagnosticsToggler"),
                Preconditions.checkNotNull(session.getResources().getPlaybackEventTransport(), "playbackEventTransport"),
                AloysiusConfig.getInstance().shouldUnifyMediaEventReporters()
                        ? session.getResources().getMediaEventReporters()
                        : session.getResources().getMediaEventReportersAd(),
                session.getResources().getAdEventBus(),
                Preconditions.checkNotNull(session.getResources()
                                .getVideoPlayerLifecyleEventHandler(), "videoPlayerLifecyleEventHandler"),
                videoPlayer,
                session.getResources().getPmetAcquisitionEventListener(),
                session.getResources().getContentManagementEventBus(),
                AloysiusConfig.getInstance().shouldUnifyMediaEventReporters(),
                serverInsertedManifestTimelineManager,
                PlayerLifecycleConfig.getInstance().shouldTrackRestartForSsai());
    }

    @Override
    public void skipCurrentAdClip() {
        // With no current ad clip the skip is logged and dropped, and no seek is issued.
        final AdManagerBasedAdClip currentAdClip = getContext().getCurrentAdClip();
        if (currentAdClip == null) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring the current adskip request as current ad clip is null");
            return;
        }
        // The skip target is the end of the current clip on the stream timeline: a clip starting
        // at 30s with a 15s duration gives a seek to 45s.
        final TimeSpan skipTimeSpan = TimeSpan.add(
                currentAdClip.getAdClipStartTime(),
                getContext().getCurrentAdClip().getDuration());
        PlayerDLog.logf("ServerInsertedPlaybackSession: Skipped the ad clip with id: %s, seeking to: %s",
                currentAdClip.getAdId(), skipTimeSpan);
        // Goes through the relative seekTo overload. While the ad clip state is current, the SEEK
        // trigger re-enters that state.
        seekTo(skipTimeSpan);
    }

    @Override
    public void seekTo(final TimeSpan timeSpan) {
        // The one-argument form always treats the time as RELATIVE.
        doTrigger(
                new SeekTrigger(timeSpan, TimeCodePositionType.RELATIVE));
    }

    @Override
    public void seekTo(@Nonnull final TimeSpan timeSpan, @Nonnull final TimeCodePositionType timeCodePositionType) {
        doTrigger(
                new SeekTrigger(timeSpan, timeCodePositionType));
    }

    @Override
    public void play() {
        // The primary player is started before the PLAY trigger fires, so the state that handles
        // PLAY sees a player that is already running.
        getContext().getPrimaryPlayer().start();
        doTrigger(PlayerTriggers.PLAY);
    }

    @Override
    public void pause() {
        // Only the primary player is paused. No trigger is fired, so this call does not move the
        // machine into pausedState or adPauseState.
        getContext().getPrimaryPlayer().pause();
    }

    @Override
    public void updateAdPlan(@Nonnull final AdPlan adPlan) {
        // A null plan throws before the manager is notified or the stored plan changes.
        Preconditions.checkNotNull(adPlan, "adPlan");
        // This overload also passes the state machine context; onPrepared later uses the overload
        // without it.
        mServerInsertedManifestTimelineManager.notifyAdPlanRetrievalComplete(adPlan, mContext);
        // The plan is stored only after the manager call returns, so if that call throws,
        // mCurrentAdPlan keeps the previous plan.
        mCurrentAdPlan = adPlan;
    }

    @Override
    public void reset() {
        // When the flag is false a reset request is ignored and the current state stays as it is.
        if (mShouldTriggerRestartToResetStateMachine) {
            doTrigger(PlayerTriggers.RESTART);
        }
    }

    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource playbackDataSource) {
        final AloysiusDiagnosticsReporter reporter = mPlaybackMediaEventReporters.getDiagnosticsReporter();
        final PlaybackPmetMetricReporter pmetMetricReporter = PlaybackPmetMetricReporter.getInstance();

        // The DAG presentation is reported to both the diagnostics reporter and the PMET metrics
        // before any other prepare handling.
        reporter.handlePresentationEvent(new PresentationEvent(PresentationEvent.PresentationType.DAG));
        pmetMetricReporter.reportPresentationMetrics(PresentationMetrics.DAG);

        // Re-sends the stored plan to the manager before the base handling runs. If updateAdPlan
        // has not been called, this is EmptyAdPlan.
        mServerInsertedManifestTimelineManager.notifyAdPlanRetrievalComplete(mCurrentAdPlan);

        super.onPrepared(presentation, playbackDataSource);
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation videoPresentation,
                          @Nonnull final PlaybackDataSource playbackDataSource) {
        // Adds nothing to the base handling.
        super.onStarted(videoPresentation, playbackDataSource);
    }

    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface playbackResources) {
    }
}
