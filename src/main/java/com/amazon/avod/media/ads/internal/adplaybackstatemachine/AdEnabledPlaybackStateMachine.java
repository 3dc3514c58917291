/*
 * Drives ad-enabled playback as a finite state machine. Public commands (play, pause, seek, skip,
 * launch) and presentation callbacks (prepared, completion, error) are turned into triggers for
 * doTrigger. doTrigger holds a mutex while the base machine resolves the transition, then logs
 * whether the trigger fired. Concrete subclasses register the states and transitions in
 * initialize. Listener registration and plan lookup are delegated to the shared context, and error
 * and prepared callbacks find the ad clip that owns the reporting player by scanning the plan's
 * breaks. shutdown releases the URI proxy, fires SHUTDOWN and terminates reporters and the
 * executor as configured.
 */
package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachine;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.LiveAdTrackingManager;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlayerTriggerType;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.ads.internal.state.ClipErrorTrigger;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.pmet.PmetAcquisitionEventListener;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusAdIdentifierReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.trigger.ErrorTrigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

/**
 * The finite state machine responsible for transitioning between states during playback.
 */
public abstract class AdEnabledPlaybackStateMachine extends AdPlaybackStateMachine {

    /** Mutex used to synchronize state changes. */
    protected final Object mStateChangeMutex = new Object();

    /** Have we invoked onStarted for the main program presentation. */
    protected volatile boolean mOnStartedInvoked = false;

    /**
     * Indicates whether the video player has been prepared.
     */
    protected boolean mIsAdPlayerPrepared = false;

    /**
     * The services used to collect advertising identifiers.
     */
    protected final AdvertisingIdCollector mAdvertisingIdCollector;

    /**
     * All the services and components used within the ad-injected playback state machine.
     */
    protected final AdPlaybackStateMachineContext mContext;

    /**
     * Monitors the presentation timeline.
     */
    protected final TimelineMonitor mTimelineMonitor;

    /**
     * Used to select a break from the ad plan based on a time position.
     */
    protected final AdBreakSelector mBreakSelector;

    /**
     * Used to change the current level of volume.
     */
    protected final VolumeManager mVolumeManager;
    /**
     * Injected ads config; shutdown consults it to decide whether to shut down mAdExecutor.
     */
    protected final AdsConfig mConfig;

    /**
     * Toggles the diagnostics overlay.
     */
    protected final DiagnosticsOverlayToggler mDiagnosticsToggler;
    protected final PlaybackEventTransport mPlaybackEventTransport;
    /**
     * Terminated in shutdown unless mShouldUnifyMediaEventReporters is true; also receives the
     * cyclic-reporting pause flag.
     */
    protected final PlaybackMediaEventReporters mPlaybackMediaEventReporters;
    /**
     * Taken from mPlaybackMediaEventReporters rather than passed in as its own parameter.
     */
    protected final AloysiusAdIdentifierReporter mAloysiusAdIdentifierReporter;
    /** Used to report video player events for ad playback. */
    @Nonnull
    protected final AdEventTransport mAdEventTransport;

    /**
     * The handler used to inform others of Video Player lifecycle events.
     */
    @Nonnull
    protected final VideoPlayerLifecyleEventHandler mVideoPlayerLifecycleEventHandler;

    /** Ad-enabled video player. */
    protected AdEnabledVideoPlayer mAdEnabledVideoPlayer;

    /**
     * The executor built for {@link LiveAdTrackingManager}, sized by the {@link AdsConfig} beacon thread count.
     */
    protected final ExecutorService mAdExecutor;

    /** Terminated when this state machine shuts down. */
    protected final PmetAcquisitionEventListener mPmetAcquisitionEventListener;

    /** Bus for content management events. */
    protected final ContentManagementEventBus mEventBus;

    /**
     * If true, the media event reporters are not terminated by this state machine on shutdown.
     */
    protected final boolean mShouldUnifyMediaEventReporters;

    /**
     * Constructs a new AdEnabledPlaybackStateMachine.
     */
    public AdEnabledPlaybackStateMachine(
            @Nonnull final AdvertisingIdCollector advertisingIdCollector,
            @Nonnull final AdPlaybackStateMachineContext adPlaybackStateMachineContext,
            @Nonnull final TimelineMonitor timelineMonitor,
            @Nonnull final AdBreakSelector breakSelector,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final AdsConfig config,
            @Nonnull final DiagnosticsOverlayToggler diagnosticsToggler,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
            @Nonnull final AdEventTransport adEventTransport,
            @Nonnull final VideoPlayerLifecyleEventHandler videoPlayerLifecyleEventHandler,
            @Nonnull final AdEnabledVideoPlayer adEnabledVideoPlayer,
            @Nonnull final PmetAcquisitionEventListener pmetAcquisitionEventListener,
            @Nonnull final ContentManagementEventBus eventBus,
            final Boolean shouldUnifyMediaEventReporters) {
        // The name handed to the base state machine.
        super("AdEnabledPlayback");
        this.mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        this.mContext = Preconditions.checkNotNull(adPlaybackStateMachineContext, "context");
        this.mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");
        this.mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
        this.mVolumeManager = Preconditions.checkNotNull(volumeManager, "volumeManager");
        this.mConfig = Preconditions.checkNotNull(config, "config");
        this.mDiagnosticsToggler = Preconditions.checkNotNull(diagnosticsToggler, "diagnosticsToggler");
        this.mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        this.mPlaybackMediaEventReporters= Preconditions.checkNotNull(playbackMediaEventReporters, "playbackMediaEventReporters");
        // This relies on the null check on the line above, since it calls a method on the
        // reporters.
        this.mAloysiusAdIdentifierReporter = mPlaybackMediaEventReporters.getAloysiusAdIdentifierReporter();
        this.mAdEventTransport = Preconditions.checkNotNull(adEventTransport, "adEventTransport");
        this.mVideoPlayerLifecycleEventHandler = Preconditions.checkNotNull(videoPlayerLifecyleEventHandler, "videoPlayerLifecyleEventHandler");
        this.mAdEnabledVideoPlayer = Preconditions.checkNotNull(adEnabledVideoPlayer, "adEnabledVideoPlayer");
        // Built inside the constructor, so every machine owns a separate pool that shutdown may
        // stop.
        this.mAdExecutor = createAdExecutor();
        this.mPmetAcquisitionEventListener = Preconditions.checkNotNull(pmetAcquisitionEventListener, "pmetAcquisitionEventListener");
        this.mEventBus = Preconditions.checkNotNull(eventBus, "contentManagementEventBus");
        // The Boolean is auto-unboxed here, so a null argument throws NullPointerException during
        // construction.
        this.mShouldUnifyMediaEventReporters = shouldUnifyMediaEventReporters;
    }

    /**
     * Implementation to be provided by subclasses to add necessary states and transitions.
     */
    @Override
    public abstract void initialize();

    /**
     * Nothing is released here; cleanup is done in shutdown.
     */
    @Override
    public void onTerminated() {
        // No-op.
    }

    @Deprecated
    @Override
    public void setPresentationEventListener(final VideoPresentation presentation,
            final VideoPresentationEventListener listener) {
        throw new UnsupportedOperationException("setPresentationEventListener not implemented in DA");
    }

    @Override
    public boolean addAdEventListener(final AdEnabledVideoEventListener listener) {
        // A null listener fails here with the "listener" message; otherwise the context's add
        // result is returned unchanged.
        Preconditions.checkNotNull(listener, "listener");
        return mContext.addAdEventListener(listener);
    }

    @Override
    public boolean removeAdEventListener(final AdEnabledVideoEventListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mContext.removeAdEventListener(listener);
    }

    @Override
    public boolean addAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mContext.addAdPlanUpdateListener(listener);
    }

    @Override
    public boolean removeAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return mContext.removeAdPlanUpdateListener(listener);
    }

    /**
     * The plan is reached through mContext.getPlan(), as findScheduledClip does.
     */
    @Deprecated
    @Nonnull
    @Override
    public AdPlan getPlan() {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing: a plan passed here is neither stored nor forwarded.
     */
    @Override
    public void updateAdPlan(@Nonnull final AdPlan adPlan) { }

    @Nonnull
    @Override
    public AdPlaybackStateMachineContext getContext() {
        return mContext;
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings renderingSettings) {
        // Only the parent view is taken from the settings; it initializes the ad transitioner.
        mContext.getAdTransitioner().initialize(renderingSettings.getParentView());
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings renderingSettings,
                                     final VideoRenderingSettings secondRendererSettings) {
        // A second renderer is not supported in this machine.
        throw new UnsupportedOperationException();
    }

    private ExecutorService createAdExecutor() {
        // The pool is named for LiveAdTrackingManager and sized from the AdsConfig singleton, not
        // from mConfig. Under DiscardPolicy, a task submitted after mAdExecutor.shutdown() is
        // dropped instead of raising RejectedExecutionException.
        return ScheduledExecutorBuilder.newBuilderFor(LiveAdTrackingManager.class)
                .withFixedThreadPoolSize(AdsConfig.getInstance().getBeaconThreadCount())
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                // rejected tasks are silently discarded
                .withRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy()).withDefaultCoreThreadExpiry().build();
    }

    @Override
    public boolean doTrigger(final Trigger<PlayerTriggerType> trigger) {
        // Holding the mutex means the logged previous state is the state this trigger actually
        // left, and triggers from callbacks and public commands run one at a time. Java monitors
        // are reentrant, so a nested doTrigger on the same thread during a transition does not
        // block.
        synchronized (mStateChangeMutex) {
            final State<PlayerStateType, PlayerTriggerType> previousState = getCurrentState();

            // True only if the current state accepted the trigger and a transition happened; false
            // means the trigger was ignored.
            final boolean transitioned = super.doTrigger(trigger);
            if (transitioned) {
                PlayerDLog.logf("Trigger %s caused transition from %s to %s.", trigger, previousState, getCurrentState());
            } else {
                PlayerDLog.logf("Trigger %s was ignored based on the current state (%s).", trigger, previousState);
            }

            return transitioned;
        }
    }

    @Override
    public void shutdown(final boolean terminate) {
        // clean up the ad URI proxy
        mContext.getUriProxy().cleanup();

        // The result is kept so that super.shutdown() runs only if SHUTDOWN was accepted. If the
        // current state ignores SHUTDOWN, the reporters, the acquisition listener and the executor
        // are still terminated, but the base machine is not shut down.
        final boolean didTriggerShutdown = doTrigger(PlayerTriggers.SHUTDOWN);

        // Event reporters are terminated after the SHUTDOWN trigger, unless they are unified.
        if (!mShouldUnifyMediaEventReporters) {
            mPlaybackMediaEventReporters.terminate();
        }

        // Terminated every time, whatever the SHUTDOWN trigger returned.
        mPmetAcquisitionEventListener.terminate();

        // ExecutorService.shutdown() lets queued tasks finish but accepts no new ones. Those are
        // then discarded by the policy set in createAdExecutor.
        if (mConfig.shouldShutdownExecutor() && mAdExecutor != null) {
            mAdExecutor.shutdown();
        }
        // Only shut down the base state machine if the SHUTDOWN trigger caused a transition.
        if (didTriggerShutdown) {
            super.shutdown();
        }
    }

    @Override
    public void play() {
        // If the current state does not accept a command trigger, doTrigger only logs it, and the
        // boolean result is dropped here as in the other command methods.
        doTrigger(PlayerTriggers.PLAY);
    }

    @Override
    public void pause() {
        doTrigger(PlayerTriggers.PAUSE);
    }

    @Override
    public void skipCurrentAdClip() {
        // Skipping uses an ad-specific trigger type wrapped in a SimpleTrigger, so only states
        // that handle SKIP_CURRENT_AD_CLIP react to it.
        doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_CLIP));
    }

    @Override
    public void seekTo(final TimeSpan timeSpan) {
        // The one-argument seek always treats the time span as RELATIVE.
        doTrigger(new SeekTrigger(timeSpan, TimeCodePositionType.RELATIVE));
    }

    @Override
    public void seekTo(@Nonnull final TimeSpan timeSpan, @Nonnull final TimeCodePositionType timeCodePositionType) {
        doTrigger(new SeekTrigger(timeSpan, timeCodePositionType));
    }

    @Override
    public void launchPlayback() {
        // Starting playback fires PLAY_PRE_ROLLS rather than PLAY; which state accepts it depends
        // on the transitions a subclass adds in initialize.
        doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.PLAY_PRE_ROLLS));
    }

    @Override
    public void onCompletion(final VideoPresentation presentation) {
        doTrigger(PlayerTriggers.COMPLETED);
    }

    @Override
    public void onError(final VideoPresentation presentation, final MediaErrorCode errorCode) {

        // An error from a player that belongs to a clip in the plan becomes a ClipErrorTrigger
        // carrying PLAYBACK_ERROR and that clip. An error from any other player becomes a plain
        // ErrorTrigger with the media error code.
        final AdManagerBasedAdClip adClip = findScheduledClip(presentation.getPlayer());
        if (adClip != null) {
            // Locale.US keeps the message format independent of the device locale.
            final String message = String.format(Locale.US, "Ad playback error %s occured", errorCode);
            doTrigger(new ClipErrorTrigger(adClip, AdError.PLAYBACK_ERROR, message));
        } else {
            doTrigger(new ErrorTrigger(errorCode));
        }
    }

    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource playbackDataSource) {

        // The owning clip is told it is prepared before the PREPARED trigger fires, so states
        // handling PREPARED see the clip already marked.
        final AdManagerBasedAdClip adClip = findScheduledClip(presentation.getPlayer());
        if (adClip != null) {
            adClip.onPrepared();
        }

        // Set for any prepared presentation, whether or not it belongs to an ad clip. Unlike
        // mOnStartedInvoked, this field is not volatile.
        mIsAdPlayerPrepared = true;
        doTrigger(PlayerTriggers.PREPARED);
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation presentation,
                          @Nonnull final PlaybackDataSource playbackDataSource) {
        // Record onStarted was invoked to prevent further invocations
        if (!mOnStartedInvoked) {
            // The null check on playbackDataSource runs only on this first call. Later calls
            // return before reaching it, so they accept a null source.
            mOnStartedInvoked = true;
            mVideoPlayerLifecycleEventHandler.onStarted(
                    Preconditions.checkNotNull(playbackDataSource, "playbackDataSource"));
        }
    }

    @Nonnull
    @Override
    public PlaybackEventReporter getPrimaryPlayerEventReporter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRenderingSettingsOnPrimaryPlayer(@Nonnull final VideoRenderingSettings renderingSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCyclicReportingPaused(final boolean paused) {
        // The pause flag is passed straight through to the media event reporters.
        mPlaybackMediaEventReporters.setCyclicReportingPaused(paused);
    }

    /**
     * Finds the ad clip that contains the specific ad player instance. Returns {@code null} if one
     * couldn't be found.
     */
    private AdManagerBasedAdClip findScheduledClip(final VideoPlayer adPlayer) {
        // Scans every clip of every break in order and compares players by reference, so only the
        // exact player instance matches and the first matching clip wins.
        final Iterator<AdBreak> breakIterator = mContext.getPlan().getBreaks().iterator();

        while (breakIterator.hasNext()) {
            for (final AdClip adClip : breakIterator.next().getClips()) {
                if (adClip.getPlayer() == adPlayer) {
                    return CastUtils.castTo(adClip, AdManagerBasedAdClip.class);
                }
            }
        }

        // Reached when no clip matches, including when the plan has no breaks. onError and
        // onPrepared branch on this null.
        return null;
    }
}
