/*
 * Turns main-player and ad-player lifecycle callbacks into Aloysius playback media events and puts
 * them on a MediaEventQueue. Handlers receive events from up to three buses, which initialize
 * registers and terminate unregisters. Each handler reads the AloysiusPlaybackStateTracker's state
 * before triggering a transition, then decides whether to emit Start, Stop, Context, Exit or
 * ReadyToWatch, while produce emits Update events and optional device metrics. Every event goes
 * through the createMediaEvent overloads, which resolve content context, playhead and livehead and
 * then fill dropped-frame deltas, frame rate and buffers from player statistics.
 * initializeVideoPlayback must complete first, since handlers and builders check the
 * initialization latch.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.smoothstream.manifest.acquisition.events.NewContentDownloadedEvent;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdClipVideoPlayerSetEvent;
import com.amazon.avod.media.ads.AdClipVideoPlayerUnsetEvent;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.reporting.SessionInitializationType;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter.PlaybackMediaEvent.Action;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackStateTracker.ActionType;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackStateTracker.PlaybackState;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackStateTracker.TransitioningTo;
import com.amazon.avod.media.playback.reporting.sonar.SessionInitEvent;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.event.playback.AdPlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackPausedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackPlayingEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackStartedEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.playback.session.workflow.CustomMetricsAccumulator;
import com.amazon.avod.playback.sye.events.SyePlaybackStartEvent;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The AloysiusPlaybackReporter is responsible for interacting with the Aloysius Queue and
 * constructing Aloysius Playback media events. These events correspond to different playback scenarios
 * such as Update{Ads/Main/EntirePlayback}
 */
public class AloysiusPlaybackReporter implements AloysiusPlaybackReporterInterface, MediaEventProducer {
    private static final String LOG_PREFIX = "AloysiusPlaybackReporter";

    /**
     * The primary player's dropped frame count at the end of the last playback reporting iteration.
     */
    private int mPrimaryTotalDroppedFrames = 0;

    /**
     * The currently active ad's dropped frame count at the end of the last reporting iteration, should reset between ads.
     */
    private int mAdTotalDroppedFrames = 0;

    /**
     * Accumulates custom metrics which should be reported by the {@link AloysiusCustomMetricsReporter}.
     */
    private final CustomMetricsAccumulator mCustomMetricsAccumulator = new CustomMetricsAccumulator();

    /**
     * Destination of every event built here, always added together with the current
     * MediaEventContext. The custom metrics reporter is built over this same queue, and
     * getAppInstanceId delegates to it.
     */
    @Nonnull
    protected final MediaEventQueue mMediaEventQueue;

    /**
     * Supplies the consumption ID stamped on every event. It also records which actions were
     * logged for each ID, and the ReadyToWatch handlers rely on that record so the action is
     * reported at most once per ID.
     */
    @Nonnull
    protected final ConsumptionIdProvider mConsumptionIdProvider;

    /**
     * Optional content bus. When present, this reporter registers with it in initialize,
     * unregisters in terminate, and posts SessionInitEvents to it; when null, session init types
     * are dropped.
     */
    private final ContentManagementEventBus mEventBus;

    /**
     * Optional playback event source, registered and unregistered exactly like the content bus.
     */
    private final PlaybackEventTransport mEventTransport;

    /**
     * Optional ad event source, registered and unregistered exactly like the other two buses.
     */
    @Nullable
    private final AdEventTransport mAdEventTransport;

    /**
     * Becomes true in handlePlaybackStartEvent and false in reportPlaybackExit. produce sends
     * main-content Update events only while it is true.
     */
    protected boolean mPlaybackStarted;

    /**
     * State machine shared by every handler. Handlers capture the current state before calling
     * trigger, because the decision to emit an event depends on the state held before the
     * transition.
     */
    protected AloysiusPlaybackStateTracker mAloysiusPlaybackStateTracker;

    /**
     * String form of the UUID passed to setClientId. It is copied into an event only when it is
     * non-null.
     */
    private String mClientId;

    /**
     * This event context is passed along with all events reported to the {@link MediaEventQueue},
     * so if there is any relevant info that the event processing listener / downstream consumer of this event
     * will need, it should be included here.
     */
    protected MediaEventContext mMediaEventContext;

    /**
     * Captured from AdsConfig at construction. When true, the ad pause, complete and playing
     * handlers drive the tracker's ad transitions and make the ad Stop event depend on the outcome
     * of those transitions.
     */
    private final boolean mIsAdsAloysiusStateTransitionEnabled;

    /**
     * Set by onBeginAdBreak and onEndAdBreak and cleared by initialize and terminate. The
     * createMediaEvent overloads that take no explicit context read it to choose AdBreak or
     * Feature. The two setters are not synchronized, so the flag is atomic rather than guarded by
     * the reporter's lock.
     */
    private final AtomicBoolean mIsAds = new AtomicBoolean(false);

    /**
     * Provides insight into whether or not the initial config for this media session has been provided to the component.
     */
    @Nonnull
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /**
     * The main video player, set by initializeVideoPlayback and cleared on terminate.
     */
    @Nullable
    private VideoPlayer mVideoPlayer;

    /**
     * Used only for live playback, where it supplies the livehead through
     * getLiveTimeWindowEndMillis. initializeVideoPlayback rejects a null controller when the
     * session is live.
     */
    @Nullable
    private PlaybackExperienceController mPlaybackExperienceController;

    /**
     * Player of the current ad clip, replaced on every set event. It supplies ad statistics and,
     * when SSAI is off, the ad playhead. produce sends an ad Update only while this is non-null.
     */
    @Nullable
    private VideoPlayer mCurrentAdVideoPlayer;

    /**
     * Whether or not the media session is live.  This field is set when initializeVideoPlayback
     * is called, so it can safely be used to exhibit different processing paths based on live state.
     */
    private boolean mIsLive;

    /**
     * When false, live events carry a null playhead. Non-live playback always carries a playhead,
     * whatever this flag says.
     */
    private final boolean mShouldReportPlayheadInLive;

    /**
     * When true, reportPlaybackExit sends device fulfillment and the Exit event even when the
     * tracker was still Uninitialized.
     */
    private final boolean mShouldIgnoreStateWhenReportingPlaybackExit;

    /**
     * When true, the playhead comes from the main player even for AdBreak events, so the ad clip
     * player's position is never read.
     */
    private final boolean mSSAIEnabled;

    /**
     * Receives the consumption ID when main playback loads with an ID and when playback exits.
     */
    private final AloysiusDeviceFulfillmentReporter mAloysiusDeviceFulfillmentReporter;

    /**
     * Custom metrics sink created over the same queue. It reports lifecycle profiler metrics at
     * playback start and device metrics from produce, and setMediaEventContext keeps its context
     * in step with this reporter's.
     */
    private final AloysiusCustomMetricsReporter mCustomMetricsReporter;

    /**
     * Read once from AloysiusConfig at construction. It gates the device metrics collection done
     * at the end of every initialized produce call.
     */
    private final boolean mShouldReportDeviceMetrics;

    /**
     * Weak reference, so this reporter does not keep the Context alive. A null or already cleared
     * reference makes reportDeviceMetrics do nothing.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * Fails fast through checkNotNull on the queue, ID provider, state tracker, both configs and
     * the fulfillment reporter, while the three buses and the context may be null. Every config
     * flag is copied into a final field here, so later config changes do not reach an existing
     * reporter.
     */
    public AloysiusPlaybackReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                    @Nullable final ContentManagementEventBus eventBus,
                                    @Nullable final PlaybackEventTransport eventTransport,
                                    @Nullable final AdEventTransport adEventTransport,
                                    @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                                    final boolean playbackStarted,
                                    @Nonnull final AloysiusPlaybackStateTracker stateTracker,
                                    @Nonnull final AdsConfig adsConfig,
                                    @Nonnull final AVODServiceConfig avodServiceConfig,
                                    @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter,
                                    @Nullable final Context context) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mConsumptionIdProvider = Preconditions.checkNotNull(consumptionIdProvider, "consumptionIdProvider");
        mEventBus = eventBus;
        mEventTransport = eventTransport;
        mAdEventTransport = adEventTransport;
        mPlaybackStarted = playbackStarted;
        mAloysiusPlaybackStateTracker = Preconditions.checkNotNull(stateTracker, "stateTracker");
        mIsAdsAloysiusStateTransitionEnabled = Preconditions.checkNotNull(adsConfig, "adsConfig").isAdsAloysiusStateTransitionEnabled();
        Preconditions.checkNotNull(avodServiceConfig);
        mShouldReportPlayheadInLive = avodServiceConfig.shouldReportPlayheadInLive();
        mShouldIgnoreStateWhenReportingPlaybackExit = avodServiceConfig.shouldIgnoreStateWhenReportingPlaybackExit();
        mSSAIEnabled = adsConfig.isSSAIEnabled();
        mAloysiusDeviceFulfillmentReporter = Preconditions.checkNotNull(aloysiusDeviceFulfillmentReporter, "aloysiusDeviceFulfillmentReporter");
        mCustomMetricsReporter = new AloysiusCustomMetricsReporter(mediaEventQueue);
        mShouldReportDeviceMetrics = AloysiusConfig.getInstance().shouldReportDeviceMetrics();
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Constructs an {@link AloysiusPlaybackReporter} with the default configurations and no context.
     */
    public AloysiusPlaybackReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                    @Nullable final ContentManagementEventBus eventBus,
                                    @Nullable final PlaybackEventTransport eventTransport,
                                    @Nullable final AdEventTransport adEventTransport,
                                    @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                                    @Nonnull final AloysiusPlaybackStateTracker stateTracker) {
        // Delegates with playbackStarted false, the singleton configs, the shared fulfillment
        // reporter and a null context. Because the context is null, reportDeviceMetrics never
        // produces anything for a reporter built this way.
        this(mediaEventQueue, eventBus, eventTransport, adEventTransport, consumptionIdProvider,
                false, stateTracker, AdsConfig.getInstance(), AVODServiceConfig.getInstance(),
                AloysiusDeviceFulfillmentReporter.INSTANCE, null);
    }

    /**
     * Constructs an {@link AloysiusPlaybackReporter} with the default configurations and the given context.
     */
    public AloysiusPlaybackReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                    @Nullable final ContentManagementEventBus eventBus,
                                    @Nullable final PlaybackEventTransport eventTransport,
                                    @Nullable final AdEventTransport adEventTransport,
                                    @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                                    @Nonnull final AloysiusPlaybackStateTracker stateTracker,
                                    @Nonnull final Context context) {
        // Same as the previous constructor, except that the given context is kept, so device
        // metrics can be collected when the config enables them.
        this(mediaEventQueue, eventBus, eventTransport, adEventTransport, consumptionIdProvider,
                false, stateTracker, AdsConfig.getInstance(), AVODServiceConfig.getInstance(),
                AloysiusDeviceFulfillmentReporter.INSTANCE, context);
    }

    public synchronized void initializeVideoPlayback(@Nonnull VideoPlayer currentPlayer,
                                                     @Nullable PlaybackExperienceController playbackExperienceController,
                                                     boolean isLive) {
        // For example, isLive true with a null controller throws IllegalStateException here,
        // before the latch is started, so the reporter stays uninitialized.
        Preconditions.checkState(playbackExperienceController != null || !isLive, "playbackExperienceController must be nonnull for live streams");

        // The latch is started with 30 seconds and completed only after the player, controller and
        // live flag are all assigned. Handlers that check it therefore see the whole
        // configuration.
        mInitializationLatch.start(30, TimeUnit.SECONDS);

        mVideoPlayer = Preconditions.checkNotNull(currentPlayer, "videoPlayer");
        mPlaybackExperienceController = playbackExperienceController;
        mIsLive = isLive;

        mInitializationLatch.complete();
    }

    @Override
    public synchronized void initialize() {
        // Registering this object lets its handler and @Subscribe methods receive events from each
        // bus that exists. Any bus that is null is skipped.
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }
        if (mEventTransport != null) {
            mEventTransport.registerEventBusHandler(this);
        }
        if (mAdEventTransport != null) {
            mAdEventTransport.registerEventBusHandler(this);
        }
        // A new session starts outside any ad break, so events without an explicit context default
        // to Feature.
        mIsAds.set(false);
    }

    @Override
    public synchronized void terminate() {
        // Mirrors initialize by unregistering from each bus that exists. After the player
        // references are cleared, main-content events read empty statistics and a null main
        // playhead. The ad clip player, the state tracker and the latch are left as they are.
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }
        if (mEventTransport != null) {
            mEventTransport.unregisterEventBusHandler(this);
        }
        if (mAdEventTransport != null) {
            mAdEventTransport.unregisterEventBusHandler(this);
        }
        mPlaybackExperienceController = null;
        mVideoPlayer = null;
        // Clears the lifecycle metrics collected so far, so that the next session accumulates from
        // empty.
        mCustomMetricsAccumulator.reset();
        mIsAds.set(false);
    }

    @Override
    public synchronized void produce() {
        // Until initializeVideoPlayback completes, produce returns here, so neither Update events
        // nor device metrics are emitted.
        if (!mInitializationLatch.isInitialized()) {
            return;
        }

        // If there is a current ad video player and there is explicitly a state for ads playing,
        // we report Ads
        if (mCurrentAdVideoPlayer != null
                && mAloysiusPlaybackStateTracker.getPlayerCurrentState() == PlaybackState.AdPlaying) {
            // The ad branch is checked first, so at most one Update is sent per call. It passes an
            // explicit AdBreak context and a null timestamp, which makes the playhead come from
            // the player.
            addMediaEvent(createMediaEvent(Action.Update, PlaybackMediaEvent.ContentContext.AdBreak, null), mMediaEventContext);
        } else if (mPlaybackStarted && mConsumptionIdProvider.getConsumptionId() != null &&
                (mAloysiusPlaybackStateTracker.getPlayerCurrentState() == PlaybackState.MainPlaying)) {
            // A main Update needs a started session, a non-null consumption ID and the MainPlaying
            // state. Its context comes from the ad-break flag, so during an ad break set through
            // onBeginAdBreak this Update is tagged AdBreak.
            addMediaEvent(createMediaEvent(Action.Update, null), mMediaEventContext);
        }

        // Report the current device usage metrics to the reporter.
        if (mShouldReportDeviceMetrics) {
            // Runs on every initialized call, whether or not an Update was sent above.
            reportDeviceMetrics();
        }
    }

    @Override
    public synchronized void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        // The custom metrics reporter is given the same context, so that metric events and
        // playback events carry matching context.
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
        mCustomMetricsReporter.setMediaEventContext(mediaEventContext);
    }

    @Nullable
    @Override
    public synchronized MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable final MediaEventContext eventContext) {
        // Not synchronized; only the event is checked for null. The context can be null, for
        // instance when no context has been set yet.
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), eventContext);
    }

    public void setClientId(@Nonnull final UUID clientId) {
        // Calling toString on the UUID produces the string that is stored. A null UUID fails at
        // that toString call, before the check is reached.
        mClientId = Preconditions.checkNotNull(clientId.toString(), "clientId");
    }

    public void reportSessionInitType(final SessionInitializationType type) {
        if (mEventBus != null) {
            // Posted only when a content bus exists; otherwise the type is dropped.
            mEventBus.postEvent(new SessionInitEvent(type));
        }
    }

    public void updateConsumptionId(@Nonnull String consumptionId) {
        // Overwrites the provider's ID directly, so events built afterwards carry the new ID.
        mConsumptionIdProvider.setConsumptionId(consumptionId);
    }

    @Subscribe
    public synchronized void handleNewContentDownloadedEvent(NewContentDownloadedEvent event) {
        // The session ID of the downloaded content's URL becomes the consumption ID. An event
        // without a content URL leaves the ID unchanged.
        mInitializationLatch.checkInitialized();
        if (event.getContentUrl() != null) {
            mConsumptionIdProvider.setConsumptionId(event.getContentUrl().getSessionId());
        }
    }

    @Override
    public synchronized void handleSeekStart(SeekStartEvent seekStartEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        // The transition happens on every seek, even from a paused or ad state. A Stop event is
        // sent only when the state held before the seek was MainPlaying.
        mAloysiusPlaybackStateTracker.trigger(ActionType.MainPause);

        if (currentState == PlaybackState.MainPlaying) {
            // Uses the seek-stop builder, which takes the event timestamp as the playhead even for
            // live playback when live playheads are enabled.
            addMediaEvent(createMediaEventForSeekStop(Action.Stop, PlaybackMediaEvent.ContentContext.Feature,
                    seekStartEvent.getEventTimeStamp()), mMediaEventContext);
        }
    }

    @Override
    public synchronized void handleAdPlaybackStartedEvent(AdPlaybackStartedEvent adPlaybackStartedEvent) {
        // Intentionally no-op.
    }

    @Override
    public synchronized void handleResumeEvent(ResumeEvent resumeEvent) {
        mInitializationLatch.checkInitialized();
        PlayerDLog.devf("PlaybackEvent : ResumeEvent received");
        // The state is captured before MainResume is triggered, because the events below depend on
        // where playback was resuming from.
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        mAloysiusPlaybackStateTracker.trigger(ActionType.MainResume);
        // Resuming from an ad switches the context back to the main feature
        if ((currentState == PlaybackState.AdPlaying) || (currentState == PlaybackState.AdPaused)) {
            // For example, resuming from AdPaused sends Context(Feature) and then Start, resuming
            // from MainPaused sends only Start, and resuming while already MainPlaying sends
            // nothing.
            addMediaEvent(createMediaEvent(Action.Context, PlaybackMediaEvent.ContentContext.Feature,
                    resumeEvent.getEventTimeStamp()), mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : ResumeEvent sending context switch to main from ad");
        }
        if (currentState != PlaybackState.MainPlaying) {
            // Start takes its context from the ad-break flag, not from the Feature context used by
            // the switch above.
            addMediaEvent(createMediaEvent(Action.Start, resumeEvent.getEventTimeStamp()), mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : ResumeEvent sending main player start event");
        }
    }

    @Override
    public synchronized void handlePlaybackStartEvent(@Nonnull TimeSpan startTime, @Nullable LifecycleProfiler lifecycleProfiler) {
        mInitializationLatch.checkInitialized();
        // Set first so that produce can send main Updates from now on, even if building the events
        // below throws.
        mPlaybackStarted = true;
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        final TransitioningTo transitionTo = mAloysiusPlaybackStateTracker.trigger(ActionType.MainStart);
        // A switch from ad to main playback is reported as a context event
        if (transitionTo == TransitioningTo.MainPlayer) {
            if ((currentState == PlaybackState.AdPlaying) || (currentState == PlaybackState.AdPaused)) {
                addMediaEvent(createMediaEvent(Action.Context, startTime), mMediaEventContext);
                PlayerDLog.devf("PlaybackEvent : sending switch event during switch");
            }
        }
        if (currentState != PlaybackState.MainPlaying) {
            PlayerDLog.devf("PlaybackEvent : Start sending Main PlaybackStartEvent");
            // Any state other than MainPlaying produces a Start, so a repeated start while already
            // playing sends nothing.
            addMediaEvent(createMediaEvent(Action.Start, startTime), mMediaEventContext);
        }

        // Accumulate custom metrics derived from LifecycleProfiler, and then report them.
        mCustomMetricsAccumulator.accumulateLifecycleProfilerMetrics(lifecycleProfiler);
        // Metrics gathered from the profiler are reported right away through the custom metrics
        // reporter, at each playback start.
        mCustomMetricsAccumulator.reportAccumulatedMetrics(mCustomMetricsReporter);
    }

    @Override
    public synchronized void handlePlaybackPlayingEvent(AdPlaybackPlayingEvent adPlaybackPlayingEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        // Triggering AdBegin yields the direction of the transition. A Context(AdBreak) switch is
        // sent only when that direction is the ad player and playback was in a main state before.
        final TransitioningTo transitionTo = mAloysiusPlaybackStateTracker.trigger(ActionType.AdBegin);
        if (transitionTo == TransitioningTo.AdPlayer) {
            if ((currentState == PlaybackState.MainPlaying) || (currentState == PlaybackState.MainPaused)) {
                final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Context, PlaybackMediaEvent.ContentContext.AdBreak, null);
                addMediaEvent(playbackMediaEvent, mMediaEventContext);
                PlayerDLog.devf("PlaybackEvent : sending context switch event for ad begin");
            }
        }
        // The state is read again after AdBegin. With ad state transitions enabled, an ad still
        // marked AdPaused is moved back to playing with AdResume.
        if (mIsAdsAloysiusStateTransitionEnabled && mAloysiusPlaybackStateTracker.getPlayerCurrentState() == PlaybackState.AdPaused) {
            // A paused ad that is playing again moves back to the ad playing state
            mAloysiusPlaybackStateTracker.trigger(ActionType.AdResume);
        }
        // Sent on every ad playing event with AdBreak context, so an ad resuming from pause gets a
        // second Start.
        addMediaEvent(createMediaEvent(Action.Start, PlaybackMediaEvent.ContentContext.AdBreak, null), mMediaEventContext);
        PlayerDLog.devf("PlaybackEvent : Play sending Ads PlaybackStartEvent");
    }

    @Override
    public synchronized void handlePlaybackPausedEvent(AdPlaybackPausedEvent adPlaybackPausedEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        /*
         * When state management is enabled, the stop is only reported if the ad was playing
         * and the AdPause transition keeps the ad player active.
         */
        if (!mIsAdsAloysiusStateTransitionEnabled || (
                (mAloysiusPlaybackStateTracker.trigger(ActionType.AdPause) ==
                        TransitioningTo.AdPlayer) && (currentState == PlaybackState.AdPlaying)
        )) {
            final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Stop, PlaybackMediaEvent.ContentContext.AdBreak, null);
            addMediaEvent(playbackMediaEvent, mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : Pause sending Ads PlaybackStopEvent");
        }
    }

    /**
     * Completion uses the same AdPause transition and the same gating as a pause, so a finished ad
     * leaves the tracker in the same state a paused ad would.
     */
    public synchronized void handlePlaybackCompletedEvent(AdPlaybackCompletedEvent adPlaybackDoneEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        if (!mIsAdsAloysiusStateTransitionEnabled || (
                (mAloysiusPlaybackStateTracker.trigger(ActionType.AdPause) ==
                        TransitioningTo.AdPlayer) && (currentState == PlaybackState.AdPlaying)
        )) {
            final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Stop, PlaybackMediaEvent.ContentContext.AdBreak, null);
            addMediaEvent(playbackMediaEvent, mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : Complete sending Ads PlaybackStopEvent");
        }
    }

    public synchronized void reportPlaybackExit(@Nullable TimeSpan stopTimestamp) {
        mInitializationLatch.checkInitialized();
        // When configured, the exit is reported regardless of the current state.
        mPlaybackStarted = false;
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        // MainStop is triggered from every state, including Uninitialized, but the decisions below
        // use the state captured before it.
        mAloysiusPlaybackStateTracker.trigger(ActionType.MainStop);
        if (mShouldIgnoreStateWhenReportingPlaybackExit || currentState != PlaybackState.Uninitialized) {
            // Make sure a consumption ID exists so the exit can be reported.
            mConsumptionIdProvider.generateIfNull();
            final String consumptionId = mConsumptionIdProvider.getConsumptionId();
            if(consumptionId != null) {
                mAloysiusDeviceFulfillmentReporter.reportDeviceFulfillment(consumptionId);
            }
        }
        // Without the ignore flag, a session that never left Uninitialized gets no Exit event.
        // With the flag set, Exit is sent anyway, and its playhead is read from the player because
        // no timestamp is passed.
        if (mShouldIgnoreStateWhenReportingPlaybackExit || (currentState != PlaybackState.Uninitialized)) {
            // Do not report a state exit without a start.
            addMediaEvent(createMediaEvent(Action.Exit, null), mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : sending exit for Main");
        }

    }

    @Override
    public synchronized void handlePauseEvent(PauseEvent pausedEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        // Pauses from any state other than MainPlaying are ignored entirely, with no transition
        // triggered and no event sent.
        if (currentState == PlaybackState.MainPlaying) {
            mAloysiusPlaybackStateTracker.trigger(ActionType.MainPause);
            final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Stop, pausedEvent.getEventTimeStamp());
            addMediaEvent(playbackMediaEvent, mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : PauseEvent sending stop for Main");
        }
    }


    @Override
    public synchronized void handleBufferStartEvent(BufferStartEvent bufferStartEvent) {
        mInitializationLatch.checkInitialized();
        // Buffering pauses the main playback state, so the transition is triggered explicitly here.
        mAloysiusPlaybackStateTracker.trigger(ActionType.MainPause);
        addMediaEvent(createMediaEvent(Action.Stop, bufferStartEvent.getEventTimeStamp()), mMediaEventContext);
        PlayerDLog.devf("PlaybackEvent : BufferStartEvent sending stop for Main");
    }

    @Override
    public synchronized void handlePlaybackLoadedEvent(PlaybackLoadedEvent loadedEvent) {
        mInitializationLatch.checkInitialized();
        // An ID carried by the loaded event replaces the current one and is reported for device
        // fulfillment. Without such an ID the provider is left as it is.
        if (loadedEvent.getConsumptionId() != null) {
            mConsumptionIdProvider.setConsumptionId(loadedEvent.getConsumptionId());
            mConsumptionIdProvider.generateIfNull();
            final String consumptionId = mConsumptionIdProvider.getConsumptionId();
            if(consumptionId != null) {
                mAloysiusDeviceFulfillmentReporter.reportDeviceFulfillment(consumptionId);
            }
        }
        final PlaybackMediaEvent.Action action = PlaybackMediaEvent.Action.ReadyToWatch;
        // createMediaEvent records each action it builds against the current ID, so a second
        // loaded event for the same ID returns here. For example, two loads with ID A send one
        // ReadyToWatch, and a later load with ID B sends another.
        if (mConsumptionIdProvider.hasLoggedEventForId(mConsumptionIdProvider.getConsumptionId(),
                                                       action.name())) {
            return;
        }
        addMediaEvent(createMediaEvent(action, PlaybackMediaEvent.ContentContext.Feature, loadedEvent.getEventTimeStamp()),
                mMediaEventContext);
    }

    @Subscribe
    public synchronized void handleAdClipVideoPlayerSet(AdClipVideoPlayerSetEvent adClipVideoPlayerSetEvent) {
        mInitializationLatch.checkInitialized();
        // Replaces any earlier ad player; events are not checked for order.
        mCurrentAdVideoPlayer = (VideoPlayer) adClipVideoPlayerSetEvent.getVideoPlayer();
    }


    @Subscribe
    public synchronized void handleAdClipVideoPlayerUnset(AdClipVideoPlayerUnsetEvent adClipVideoPlayerUnsetEvent) {
        mInitializationLatch.checkInitialized();
        // The player is cleared only when the unset event names the same instance, compared by
        // reference. An unset for an earlier clip that arrives after a newer set leaves the newer
        // player in place.
        if ((mCurrentAdVideoPlayer == adClipVideoPlayerUnsetEvent.getVideoPlayer()) && (mCurrentAdVideoPlayer != null)) {
            mCurrentAdVideoPlayer = null;
        }
    }

    @Override
    public synchronized void handlePlaybackLoadedEvent(AdPlaybackLoadedEvent adPlaybackLoadedEvent) {
        mInitializationLatch.checkInitialized();
        final PlaybackMediaEvent.Action action = PlaybackMediaEvent.Action.ReadyToWatch;
        // Skip if ReadyToWatch has already been logged for this consumption ID.
        if (mConsumptionIdProvider.hasLoggedEventForId(mConsumptionIdProvider.getConsumptionId(),
                                                       action.name())) {
            return;
        }
        addMediaEvent(createMediaEvent(action, PlaybackMediaEvent.ContentContext.AdBreak, null) , mMediaEventContext);
    }

    @Subscribe
    public synchronized void handleFragmentDownloadedEvent(ContentEventFragmentDownloaded fragment) {
        mInitializationLatch.checkInitialized();
        final FragmentInformationHolder fragmentInfo = fragment.getFragmentInformationHolder();
        // Only audio and video fragments update the consumption ID, which is taken from the
        // session ID of the fragment's content URL.
        if (fragmentInfo.isVideo() || fragmentInfo.isAudio()) {
            mConsumptionIdProvider.setConsumptionId(fragmentInfo.getContentUrl().getSessionId());
        }
    }

    public synchronized void handleSyePlaybackStartEvent(SyePlaybackStartEvent event) {
    }

    @Override
    public synchronized String getAppInstanceId() {
        return mMediaEventQueue.getAppInstanceId();
    }

    @Nonnull
    public ConsumptionIdProvider getConsumptionIdProvider() {
        return mConsumptionIdProvider;
    }

    @Override
    public synchronized void handlePlaybackStopEvent(@Nullable TimeSpan stopTimestamp) {
        mInitializationLatch.checkInitialized();
        final PlaybackState currentState = mAloysiusPlaybackStateTracker.getPlayerCurrentState();
        // Only the two playing states stop anything. A stop while playing main content sends a
        // Stop tagged by the ad-break flag. A stop while AdPlaying triggers AdPause whatever the
        // ads config says and sends Stop(AdBreak), and any other state is ignored.
        if (currentState == PlaybackState.MainPlaying) {
            mAloysiusPlaybackStateTracker.trigger(ActionType.MainPause);
            final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Stop, stopTimestamp);
            addMediaEvent(playbackMediaEvent, mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : PlaybackStopEvent sending stop for Main");
        } else if (currentState == PlaybackState.AdPlaying) {
            mAloysiusPlaybackStateTracker.trigger(ActionType.AdPause);
            final PlaybackMediaEvent playbackMediaEvent = createMediaEvent(Action.Stop, PlaybackMediaEvent.ContentContext.AdBreak, stopTimestamp);
            addMediaEvent(playbackMediaEvent, mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : PlaybackStopEvent sending stop for Ads");
        }
    }

    public void onBeginAdBreak() {
        // Not synchronized. It changes only the context chosen by the overloads without an
        // explicit context, and it leaves the state tracker untouched.
        mIsAds.set(true);
    }

    public void onEndAdBreak() {
        mIsAds.set(false);
    }

    protected PlaybackMediaEvent createMediaEvent(Action action, PlaybackMediaEvent.ContentContext contentContext, @Nullable Long playhead,
                                                  @Nullable Long livehead) {
        // The core builder that every other overload ends in. The given playhead and livehead are
        // used as they are, and the player statistics for the chosen context are added to them.
        mInitializationLatch.checkInitialized();
        PlaybackMediaEvent.Builder playbackMediaEventBuilder = new PlaybackMediaEvent.Builder();
        PlayerDLog.devf("PlaybackMediaEvent Action: %s, Context: %s", action.name(), contentContext.name());

        if (mIsLive) {
            // The livehead is set only for live sessions. On the event, the livehead field is
            // omitted from JSON when null, so non-live events carry no livehead key.
            playbackMediaEventBuilder.livehead(livehead);
        }

        // The action is recorded against the current ID before the builder validates anything, so
        // an event that later fails validation still counts as logged for ReadyToWatch checks.
        mConsumptionIdProvider.eventLoggedForId(mConsumptionIdProvider.getConsumptionId(), action.name());
        playbackMediaEventBuilder.action(action);
        playbackMediaEventBuilder.playhead(playhead);
        playbackMediaEventBuilder.consumptionId(mConsumptionIdProvider.getConsumptionId());
        playbackMediaEventBuilder.contentContext(contentContext);
        if (mClientId != null) {
            playbackMediaEventBuilder.clientId(mClientId);
        }

        // We check if the event is targeted against either ads or main to grab the corresponding metrics.
        if (PlaybackMediaEvent.ContentContext.AdBreak.equals(contentContext) && mCurrentAdVideoPlayer != null) {
            PlayerStatistics playerStatistics;
            try {
                playerStatistics = mCurrentAdVideoPlayer.getPlayerStatistics();
            } catch (final IllegalStateException | NullPointerException ex) {
                PlayerDLog.exceptionf(ex, "Exception caught when creating Aloysius playback media event.");
                playerStatistics = PlayerStatistics.EMPTY_PLAYER_STATS;
            }

            final RendererPerformanceData rendererPerformanceData = playerStatistics.getRendererPerformanceData();
            final int currentTotalDroppedFrames = rendererPerformanceData.getTotalRenderDropNum();
            // If the current total render drop value from the player's perspective is less than the last recorded value,
            // this indicates that a new ad playback session has started and their counters have reset.
            // To handle this, we report the new total as the dropped frame count for this session.
            if (currentTotalDroppedFrames < mAdTotalDroppedFrames) {
                // We enforce a lower bound of 0 on the value reported to ensure that is the minimum reported.
                // Calls to createMediaEvent may happen before any frames have been rendered,
                // and thus their may not be any frames to be dropped yet.
                playbackMediaEventBuilder.droppedFrames(Math.max(0, currentTotalDroppedFrames));
            } else {
                playbackMediaEventBuilder.droppedFrames(Math.max(0, currentTotalDroppedFrames - mAdTotalDroppedFrames));
            }
            // We enforce a lower bound of 0 on the value reported to ensure that is the minimum reported.
            // Calls to createMediaEvent may happen before any frames have been rendered, and thus their may not be any frames to be dropped yet.
            mAdTotalDroppedFrames = Math.max(0, currentTotalDroppedFrames);

            playbackMediaEventBuilder.averageFrameRate(rendererPerformanceData.getAverageFramesPerSecond());
            playbackMediaEventBuilder.frontBuffer(playerStatistics.getFrontBuffers());
            playbackMediaEventBuilder.backBuffer(playerStatistics.getBackBuffer());
            playbackMediaEventBuilder.rendererBuffer(rendererPerformanceData.getRendererBuffers());
        } else {
            // The main video player may not have been set yet, in which case empty statistics are reported.
            PlayerStatistics playerStatistics;
            // A player that is not yet set or was cleared by terminate produces empty statistics
            // instead of an exception.
            if (mVideoPlayer == null) {
                playerStatistics = PlayerStatistics.EMPTY_PLAYER_STATS;
            } else {
                try {
                    playerStatistics = mVideoPlayer.getPlayerStatistics();
                } catch (final IllegalStateException ex) {
                    PlayerDLog.exceptionf(ex, "Exception caught when creating Aloysius playback media event.");
                    playerStatistics = PlayerStatistics.EMPTY_PLAYER_STATS;
                }
            }

            final RendererPerformanceData rendererPerformanceData = playerStatistics.getRendererPerformanceData();
            final int currentTotalDroppedFrames = rendererPerformanceData.getTotalRenderDropNum();

            // We enforce a lower bound of 0 on the value reported to ensure that is the minimum reported.
            // Calls to createMediaEvent may happen before any frames have been rendered, and their may not be any frames to be dropped yet.
            playbackMediaEventBuilder.droppedFrames(Math.max(0, currentTotalDroppedFrames - mPrimaryTotalDroppedFrames));
            mPrimaryTotalDroppedFrames = Math.max(0, currentTotalDroppedFrames);

            playbackMediaEventBuilder.averageFrameRate(rendererPerformanceData.getAverageFramesPerSecond());
            playbackMediaEventBuilder.frontBuffer(playerStatistics.getFrontBuffers());
            playbackMediaEventBuilder.backBuffer(playerStatistics.getBackBuffer());
            playbackMediaEventBuilder.rendererBuffer(rendererPerformanceData.getRendererBuffers());
        }

        return playbackMediaEventBuilder.build();
    }

    protected PlaybackMediaEvent createMediaEventForSeekStop(Action action, PlaybackMediaEvent.ContentContext contentContext,
                                                             @Nullable TimeSpan timeStamp) {
        // Same as the timestamp overload, except that live playback with live playheads enabled
        // uses a supplied timestamp before falling back to the player's position.
        mInitializationLatch.checkInitialized();
        PlayerDLog.devf("PlaybackMediaEvent Action: %s, Context: %s", action.name(), contentContext.name());
        Long playhead = null;
        Long livehead = null;
        if (mIsLive) {
            if (mShouldReportPlayheadInLive) {
                if (timeStamp != null) {
                    playhead = timeStamp.getTotalMilliseconds();
                } else {
                    // With no timestamp, the position comes from the player that matches the
                    // context and SSAI setting.
                    playhead = getPlayheadFromPlayerInMillis(contentContext);
                }
            }
            if (mPlaybackExperienceController != null) {
                // The livehead is filled only when a controller exists; without one it stays null
                // even for live playback.
                livehead = mPlaybackExperienceController.getLiveTimeWindowEndMillis();
            }
        } else {
            if (timeStamp != null) {
                playhead = timeStamp.getTotalMilliseconds();
            } else {
                playhead = getPlayheadFromPlayerInMillis(contentContext);
            }
        }
        return createMediaEvent(action, contentContext, playhead, livehead);
    }

    /**
     * For non-live playback, a supplied timestamp overrides the playhead value read from the player.
     */
    protected PlaybackMediaEvent createMediaEvent(Action action, PlaybackMediaEvent.ContentContext contentContext,
                                                  @Nullable TimeSpan timeStamp) {
        mInitializationLatch.checkInitialized();
        PlayerDLog.devf("PlaybackMediaEvent Action: %s, Context: %s", action.name(), contentContext.name());
        Long playhead = null;
        Long livehead = null;
        // Live playback ignores the supplied timestamp. For example, a live seek timestamp of 5000
        // ms is dropped here, and the playhead is the player's UTC position, or null when live
        // playheads are disabled.
        if (mIsLive) {
            if (mShouldReportPlayheadInLive) {
                playhead = getPlayheadFromPlayerInMillis(contentContext);
            }
            if (mPlaybackExperienceController != null) {
                livehead = mPlaybackExperienceController.getLiveTimeWindowEndMillis();
            }
        } else {
            if (timeStamp != null) {
                // Non-live timestamps are converted to milliseconds and replace the player's
                // position.
                playhead = timeStamp.getTotalMilliseconds();
            } else {
                playhead = getPlayheadFromPlayerInMillis(contentContext);
            }
        }
        return createMediaEvent(action, contentContext, playhead, livehead);
    }

    protected PlaybackMediaEvent createMediaEvent(Action action, @Nullable Long playhead, @Nullable Long livehead) {
        // Explicit playhead and livehead values are passed through unchanged, and the context
        // comes from the ad-break flag.
        final PlaybackMediaEvent.ContentContext contentContext = (mIsAds.get()) ?
                PlaybackMediaEvent.ContentContext.AdBreak : PlaybackMediaEvent.ContentContext.Feature;
        return createMediaEvent(action, contentContext, playhead, livehead);
    }

    protected PlaybackMediaEvent createMediaEvent(Action action, @Nullable TimeSpan timeStamp) {
        // The context is resolved from the ad-break flag, and the timestamp rules of the
        // three-argument overload then apply.
        final PlaybackMediaEvent.ContentContext contentContext = (mIsAds.get()) ?
                PlaybackMediaEvent.ContentContext.AdBreak : PlaybackMediaEvent.ContentContext.Feature;
        return createMediaEvent(action, contentContext, timeStamp);
    }

    @Nullable
    private Long getPlayheadFromPlayerInMillis(final PlaybackMediaEvent.ContentContext contentContext) {
        // The latch is checked again here because the playhead can be read for any event context.
        mInitializationLatch.checkInitialized();
        // With SSAI enabled the playhead always comes from the main player.
        // Otherwise ad breaks use the ad player and everything else uses the main player.

        if (mSSAIEnabled) {
            return getPlayheadFromMainPlayerInMillis();
        }
        switch (contentContext) {
            case AdBreak:
                // An AdBreak context with no ad player reports 0, whereas a missing main player
                // reports null.
                return mCurrentAdVideoPlayer != null ? mCurrentAdVideoPlayer.getCurrentPosition() : Long.valueOf(0);
            default:
                return getPlayheadFromMainPlayerInMillis();
        }
    }

    @Nullable
    private Long getPlayheadFromMainPlayerInMillis() {
        mInitializationLatch.checkInitialized();
        if (mVideoPlayer == null) {
            return null;
        }

        // Live sessions report the player's UTC position and non-live sessions its plain position,
        // so live playheads are on a different scale from non-live ones.
        return mIsLive ? mVideoPlayer.getCurrentPositionUTC() : mVideoPlayer.getCurrentPosition();
    }

    /**
     * Reads information about the current device usage from the application's context
     * and constructs a custom metrics event which is registered with the media event queue.
     */
    private void reportDeviceMetrics() {
        // A missing context, whether never given or already collected, silently skips device
        // metrics for this call.
        final Context context = mContextRef.get();
        if (context != null) {
            // Collect and construct the common fields of the device metrics event.
            final ImmutableMap.Builder<String, Double> metricsBuilder = ImmutableMap.builder();

            // Only Android 10 and above supports thermal state collection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The thermal status constant is stored as a double so that it fits the map's
                // value type.
                metricsBuilder.put("thermal_status", (double)powerManager.getCurrentThermalStatus());
            }

            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            final long totalMemory = memInfo.totalMem;
            final long usedMemory = totalMemory - memInfo.availMem;

            // Fraction of RAM in use. For example, a totalMem of 4000 with 1000 available gives
            // 3000 / 4000 = 0.75.
            metricsBuilder.put("memory_usage_ratio", (double)usedMemory / totalMemory);

            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            final long totalStorage = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Storage is block count times block size for the data directory. For example, 1000
            // blocks with 250 available gives a ratio of 0.75, whatever the block size.
            final long usedStorage = totalStorage - statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

            metricsBuilder.put("storage_usage_ratio", (double)usedStorage / totalStorage);

            // Android automatically reports all battery-related information as a sticky intent.
            // Registering a null receiver returns the current sticky intent immediately.
            final Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // A missing intent or a missing temperature extra both give -1, which is the sentinel
            // checked below.
            final int batteryTemp = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : -1;

            // batteryTemp being -1 indicates an invalid value due to an absent intent.
            // Otherwise scale the temperature since it is reported in tenths of a degree Celsius.
            if (batteryTemp != -1) {
                // For example, a raw reading of 312 becomes 31.2 degrees Celsius.
                metricsBuilder.put("battery_temp_celsius", batteryTemp / 10.0);
            }
            final AloysiusCustomMetricsEvent event = new AloysiusCustomMetricsEvent(metricsBuilder.build());
            // Metrics go out through the custom metrics reporter, which is kept on the same queue
            // and context as playback events.
            mCustomMetricsReporter.reportMetrics(event);
        }
    }

    /**
     * Model class which represents the Aloysius playback media event.
     */
    protected static class PlaybackMediaEvent implements MediaEvent {
        /**
         * Aloysius Playback event actions.
         */
        enum Action {
            /**
             * Used both as the event's action and, through name(), as the key under which the
             * consumption ID provider records logged actions.
             */
            ReadyToWatch, Open, Start, Stop, Context, Update, Exit
        }

        /**
         * Aloysius Playback event content contexts.
         */
        enum ContentContext {
            Feature, AdBreak
        }

        private final Action mAction;
        private final Long mPlayhead;
        /**
         * Only this field carries the non-null inclusion rule, so a null livehead is left out of
         * the serialized event.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private final Long mLivehead;
        private final String mConsumptionId;
        private final ContentContext mContentContext;
        private final Buffers mBuffers;
        /**
         * The builder rejects negative values, and createMediaEvent clamps dropped-frame deltas at
         * zero before setting them.
         */
        private final @Nonnegative int mDroppedFrames;
        private final @Nonnegative double mAverageFrameRate;
        private final String mClientId;

        /**
         * Groups the front, back and renderer buffer lists into a single value attached to each
         * event.
         */
        static class Buffers {
            @SuppressWarnings("unused")
            private final List<Buffer> mFront;
            @SuppressWarnings("unused")
            private final List<Buffer> mBack;
            @SuppressWarnings("unused")
            private final List<Buffer> mRenderer;

            /**
             * All three lists must be non-null, so a Builder must have each buffer setter called
             * before build, or this constructor throws.
             */
            private Buffers(final @Nonnull List<Buffer> front,
                            final @Nonnull List<Buffer> back,
                            final @Nonnull List<Buffer> renderer) {
                mFront = Preconditions.checkNotNull(front, "front");
                mBack = Preconditions.checkNotNull(back, "back");
                mRenderer = Preconditions.checkNotNull(renderer, "renderer");
            }

            public @Nonnull List<Buffer> getFront() {
                return mFront;
            }

            public @Nullable List<Buffer> getBack() {
                return mBack;
            }

            public @Nonnull List<Buffer> getRenderer() {
                return mRenderer;
            }
        }

        private PlaybackMediaEvent(@Nonnull final Builder builder) {
            // The builder itself is checked before its fields are read. The buffers are checked
            // when the Buffers object is created here.
            mAction = Preconditions.checkNotNull(builder, "builder").mAction;
            mPlayhead = builder.mPlayhead;
            mLivehead = builder.mLivehead;
            mConsumptionId = builder.mConsumptionId;
            mContentContext = builder.mContentContext;
            mBuffers = new Buffers(builder.mFrontBuffers, builder.mBackBuffers, builder.mRendererBuffers);
            mDroppedFrames = builder.mDroppedFrames;
            mAverageFrameRate = builder.mAverageFrameRate;
            mClientId = builder.mClientId;
        }

        @Nullable
        public ContentContext getContentContext() {
            return mContentContext;
        }

        @Nonnull
        public Action getAction() {
            return mAction;
        }

        @Nullable
        public Long getPlayhead() {
            return mPlayhead;
        }

        @Nullable
        public Long getLivehead() {
            return mLivehead;
        }

        @Nullable
        public String getConsumptionId() {
            return mConsumptionId;
        }

        @Nonnull
        public Buffers getBuffers() {
            return mBuffers;
        }

        public int getDroppedFrames() {
            return mDroppedFrames;
        }

        public double getAverageFrameRate() {
            return mAverageFrameRate;
        }

        @Nullable
        public String getClientId() {
            return mClientId;
        }

        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Playback;
        }

        /**
         * Fields that are never set keep their defaults: null references, 0 dropped frames and a
         * frame rate of 0.0.
         */
        protected static class Builder {
            private Action mAction;
            private Long mPlayhead;
            private Long mLivehead;
            private String mConsumptionId;
            private ContentContext mContentContext;
            private List<Buffer> mFrontBuffers;
            private List<Buffer> mBackBuffers;
            private List<Buffer> mRendererBuffers;
            private int mDroppedFrames;
            private double mAverageFrameRate;
            private String mClientId;

            public Builder action(@Nonnull Action action) {
                mAction = Preconditions.checkNotNull(action, "action type");
                return this;
            }

            public Builder contentContext(@Nonnull ContentContext contentContext) {
                mContentContext = Preconditions.checkNotNull(contentContext, "contentContext");
                return this;
            }

            public Builder playhead(@Nonnegative @Nullable final Long playhead) {
                // A null playhead is allowed and is stored as null, while a negative value such as
                // -1 throws IllegalArgumentException.
                if (playhead != null) {
                    Preconditions.checkArgument(playhead >= 0, "playhead must be non negative");
                }
                mPlayhead = playhead;
                return this;
            }

            public Builder livehead(@Nonnegative @Nullable final Long livehead) {
                // Follows the same rule as playhead: null is accepted, and any negative value is
                // rejected.
                if(livehead != null) {
                    Preconditions.checkArgument(livehead >= 0, "livehead must be non negative");
                }
                mLivehead = livehead;
                return this;
            }

            public Builder consumptionId(@Nullable String consumptionId) {
                mConsumptionId = consumptionId;
                return this;
            }

            protected Builder frontBuffer(@Nonnull final List<Buffer> buffers) {
                mFrontBuffers = Preconditions.checkNotNull(buffers, "front buffers");
                return this;
            }

            protected Builder backBuffer(@Nonnull final List<Buffer> buffers) {
                mBackBuffers = Preconditions.checkNotNull(buffers, "back buffers");
                return this;
            }

            protected Builder rendererBuffer(@Nonnull final List<Buffer> buffers) {
                mRendererBuffers = Preconditions.checkNotNull(buffers, "renderer buffers");
                return this;
            }

            public Builder droppedFrames(@Nonnegative final int droppedFrames) {
                // Rejects negatives, so callers must pass a clamped delta, as createMediaEvent
                // does with Math.max.
                Preconditions.checkArgument(droppedFrames >= 0, "droppedFrames must be non negative");
                mDroppedFrames = droppedFrames;
                return this;
            }

            public Builder averageFrameRate(@Nonnegative final double averageFrameRate) {
                // The renderer's average frame rate is passed in as it is, and this check rejects
                // any negative value.
                Preconditions.checkArgument(averageFrameRate >= 0, "averageFrameRate must be non negative");
                mAverageFrameRate = averageFrameRate;
                return this;
            }

            public Builder clientId(@Nullable final String clientId) {
                mClientId = clientId;
                return this;
            }

            public PlaybackMediaEvent build() {
                // build itself checks nothing. Missing buffers surface as exceptions from the
                // Buffers constructor.
                return new PlaybackMediaEvent(this);
            }
        }
    }
}
