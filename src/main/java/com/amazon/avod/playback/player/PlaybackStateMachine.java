/*
 * Runs one player instance as a state machine on its own worker thread. startProcessing starts
 * that thread and enqueues an initialize action. processStates then repeatedly enters a state,
 * executes it and polls the shared action queue until the current state names a successor. Other
 * threads act only by enqueueing actions and by calling shutdown, which enqueues a shutdown action
 * and joins the worker. A MediaException escaping a state is mapped by error code to a retriable,
 * restart, termination or fatal event, may trigger a manifest upload, and moves the machine to the
 * Error state; when the feature flag is on, the instance also answers buffer-duration requests
 * from renderer timestamps and the playback position.
 */
package com.amazon.avod.playback.player;

import amazon.android.config.ConfigurationValue;
import android.os.Process;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.event.PublishSonarEventBusEvent;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerConfig;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporterInterface;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporterInterface;
import com.amazon.avod.media.playback.support.PlayerStackFailover;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.AVSyncDebugReporter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.GeneratePlayerBufferDurationEvent;
import com.amazon.avod.playback.event.playback.PlaybackNeedsTerminationEvent;
import com.amazon.avod.playback.event.playback.PlayerBufferDurationEvent;
import com.amazon.avod.playback.event.playback.RendererDecoderStalledEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.InitializeAction;
import com.amazon.avod.playback.player.actions.ShutdownAction;
import com.amazon.avod.playback.player.states.PlaybackEngineState;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.player.states.PlaybackStateFactory;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.threading.ProfiledThread;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * Drives a single player instance. This class is not thread safe except for
 * where documented.
 */
class PlaybackStateMachine {

    /**
     * Prefix for the worker thread name and every log line; getDecoratedLogTag appends the
     * instance id, so the fourth machine created in the process logs as PSM:3.
     */
    private static final String LOG_TAG = "PSM";

    /**
     * Value used in error reporting when the HTTP error cannot be determined from MediaException.
     */
    private static final int DEFAULT_HTTP_ERROR_CODE = 0;

    // Thread priorities applied to the worker thread depending on the current playback state.
    private static final int mDefaultThreadPriority = Process.THREAD_PRIORITY_AUDIO;
    /**
     * Android priorities work like niceness, where lower values are more urgent: AUDIO (-16) is
     * used for every state other than Playing and Paused, DISPLAY (-4) while Playing and DEFAULT
     * (0) while Paused, and only when the config flag allows switching.
     */
    private static final int mPlayingThreadPriority = Process.THREAD_PRIORITY_DISPLAY;
    // Default priority in paused state
    private static final int mPausedThreadPriority = Process.THREAD_PRIORITY_DEFAULT;
    /**
     * Shared by all instances, so each state machine gets a distinct id: the first is 0, the next
     * 1, and so on.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);
    /**
     * Reported next to the measured buffer lengths in each PlayerBufferDurationEvent; the measured
     * values are not clamped to these bounds here.
     */
    public static final long VIDEO_MAX_BUFFER_DURATION_MILLIS = 30_000L;
    public static final long AUDIO_MAX_BUFFER_DURATION_MILLIS = 30_000L;
    /**
     * Taken from NEXT_ID during field initialization, before any constructor body runs, and fixed
     * for the life of the instance.
     */
    private final int mStateMachineId = NEXT_ID.getAndIncrement();

    /**
     * The playback state machine worker thread.
     */
    private final Thread mWorkerThread = new ProfiledThread(
        () -> {
            // Runs on the new thread itself, so the priority applies only to the worker;
            // processStates then holds the thread until a Shutdown state has been entered and
            // exited.
            Process.setThreadPriority(mDefaultThreadPriority);
            processStates();
        },
        String.format(Locale.US, "%s:WorkerThread", this.getClass().getSimpleName()),
        Profiler.TraceLevel.INFO);

    /**
     * Written by shutdown on the caller's thread and read by the worker in its error handler,
     * hence volatile. Once set, renderer initialization failures are posted as retriable errors
     * instead of going down the generic fatal and failover path.
     */
    private volatile boolean mIsShutdownEnqueued = false;

    /**
     * The event transport used for communication to/from the player.
     */
    private final PlaybackEventTransport mEventTransport;

    /**
     * The action queue holding the pending playback actions.
     */
    private final PlaybackActionQueue mActionQueue;

    /**
     * The state factory used for creating playback states.
     */
    private final PlaybackStateFactory mStateFactory;

    /**
     * The current state of the state machine.
     */
    private PlaybackEngineState mState;

    /**
     * Read once from configuration at construction; when false the worker keeps the AUDIO priority
     * it started with, whatever state it is in.
     */
    private final boolean mShouldChangeThreadPriorityBetweenStates;

    /**
     * Also read once at construction; it gates event-bus registration in startProcessing,
     * unregistration in shutdown, and the buffer-duration computation.
     */
    private final boolean mIsGeneratingPlayerBufferDurationEventEnabled;

    /**
     * The messaging bus for components internal to sonarplayer.
     */
    private SingleThreadedEventDispatcher mSonarPlayerEventBus;

    /**
     * Receives the exception for a manifest upload when postManifestIfNecessary judges the error
     * severe enough.
     */
    private final ManifestCapturerInterface mManifestCapturer;
    /**
     * Turns an exception, its retriable flag and its HTTP code into a severity that is compared
     * against mErrorSeverityLevelToUploadManifest.
     */
    private final ErrorReportingConfiguration mErrorConfig;
    private final boolean mIsUploadManifestsWhenFatalEnabled;
    /**
     * An error qualifies for manifest upload when uploads are enabled and its severity is at or
     * below this value.
     */
    private final int mErrorSeverityLevelToUploadManifest;

    /**
     * The renderer scheme controller used for determining Player stack failover policy.
     */
    private final RendererSchemeController mRendererSchemeController;

    /*
     * The Renderer scheme instance for the Player stack.
     */
    private final RendererScheme mRendererScheme;

    /**
     * Download sessions skip the player stack failover check in the generic error path, so their
     * unhandled errors go straight to the fatal event.
     */
    private final ContentSessionType mContentSessionType;

    /**
     * Gets the generic fatal errors and two specific error codes, in addition to the events posted
     * on the transport.
     */
    private final AloysiusErrorEventReporterInterface mAloysiusErrorEventReporter;

    /**
     * Constructs a new PlaybackStateMachine instance.
     */
    @SuppressWarnings("IndentationCheck")
    PlaybackStateMachine(@Nonnull final PlaybackEventTransport eventTransport,
                         @Nonnull final PlaybackActionQueue actionQueue,
                         @Nonnull final PlaybackStateFactory stateFactory,
                         @Nonnull final PlaybackStateMachineConfig playbackStateMachineConfig,
                         @Nonnull final ManifestCapturerInterface manifestCapturer,
                         @Nonnull final ErrorReportingConfiguration errorConfig,
                         final boolean isUploadManifestsWhenFatalEnabled,
                         final int errorSeverityLevelToUploadManifest,
                         @Nonnull  final RendererSchemeController rendererSchemeController,
                         @Nonnull final RendererScheme rendererScheme,
                         @Nonnull final ContentSessionType contentSessionType,
                         @Nonnull final AloysiusErrorEventReporterInterface aloysiusErrorEventReporter) {
        // Every collaborator is null-checked here, so a missing dependency fails during
        // construction rather than later on the worker thread.
        mEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mActionQueue = Preconditions.checkNotNull(actionQueue, "actionQueue");
        mStateFactory = Preconditions.checkNotNull(stateFactory, "stateFactory");
        // The machine starts in Uninitialized, which startProcessing requires before it will start
        // the worker.
        mState = mStateFactory.getState(PlaybackState.Uninitialized);
        Preconditions.checkNotNull(playbackStateMachineConfig, "playbackStateMachineConfig");
        // Configuration is sampled only here, so later configuration changes do not affect an
        // instance that already exists.
        mShouldChangeThreadPriorityBetweenStates = playbackStateMachineConfig.shouldChangeThreadPriorityBetweenStates();
        mIsGeneratingPlayerBufferDurationEventEnabled = playbackStateMachineConfig.isGeneratingPlayerBufferDurationEventEnabled();
        mManifestCapturer = Preconditions.checkNotNull(manifestCapturer, "manifestCapturer");
        mErrorConfig = Preconditions.checkNotNull(errorConfig, "errorConfig");
        mIsUploadManifestsWhenFatalEnabled = isUploadManifestsWhenFatalEnabled;
        mErrorSeverityLevelToUploadManifest = errorSeverityLevelToUploadManifest;
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mContentSessionType = Preconditions.checkNotNull(contentSessionType, "contentSessionType");
        mAloysiusErrorEventReporter = Preconditions.checkNotNull(aloysiusErrorEventReporter, "aloysiusErrorEventReporter");
    }

    @SuppressWarnings({"IllegalCatch", "checkstyle:methodlength", "PMD.AvoidCatchingNPE"})
    public PlaybackStateMachine(@Nonnull final PlaybackEventTransport eventTransport,
                                @Nonnull final DecryptionContextFactory decryptionContextFactory,
                                @Nonnull final PlaybackConfig playbackConfig,
                                @Nonnull final VideoRenderer videoRenderer,
                                @Nonnull final VideoPlaybackTimeline videoPlaybackTimeline,
                                @Nonnull final MediaProfiler mediaProfiler,
                                @Nonnull final RendererScheme rendererScheme,
                                @Nonnull final AloysiusPlaybackReporterInterface aloysiusPlaybackReporter,
                                @Nonnull final AloysiusInteractionReporterInterface aloysiusInteractionReporter,
                                @Nonnull final AloysiusPlayerHeuristicReporterInterface aloysiusPlayerHeuristicReporter,
                                @Nonnull final ManifestCapturerInterface manifestCapturer,
                                @Nonnull final RendererSchemeController rendererSchemeController,
                                @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
                                @Nonnull final ContentSessionType contentSessionType,
                                @Nonnull final AloysiusErrorEventReporterInterface aloysiusErrorEventReporter,
                                @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Creates a new action queue and takes the process-wide network manager and state machine
        // config singletons, then delegates to the private constructor.
        this(
                eventTransport,
                decryptionContextFactory,
                playbackConfig,
                new PlaybackActionQueue(),
                videoRenderer,
                videoPlaybackTimeline,
                mediaProfiler,
                NetworkConnectionManager.getInstance(),
                rendererScheme,
                PlaybackStateMachineConfig.getInstance(),
                aloysiusPlaybackReporter,
                aloysiusInteractionReporter,
                aloysiusPlayerHeuristicReporter,
                manifestCapturer,
                rendererSchemeController,
                avSyncDebugReporter,
                contentSessionType,
                aloysiusErrorEventReporter,
                aloysiusMicroTraceReporter
        );
    }

    @SuppressWarnings({"IllegalCatch", "checkstyle:methodlength", "PMD.AvoidCatchingNPE"})
    private PlaybackStateMachine(@Nonnull final PlaybackEventTransport eventTransport,
                                 @Nonnull final DecryptionContextFactory decryptionContextFactory,
                                 @Nonnull final PlaybackConfig playbackConfig,
                                 @Nonnull final PlaybackActionQueue actionQueue,
                                 @Nonnull final VideoRenderer videoRenderer,
                                 @Nonnull final VideoPlaybackTimeline videoPlaybackTimeline,
                                 @Nonnull final MediaProfiler mediaProfiler,
                                 @Nonnull final NetworkConnectionManager networkConnectionManager,
                                 @Nonnull final RendererScheme rendererScheme,
                                 @Nonnull final PlaybackStateMachineConfig stateMachineConfig,
                                 @Nonnull final AloysiusPlaybackReporterInterface aloysiusPlaybackReporter,
                                 @Nonnull final AloysiusInteractionReporterInterface aloysiusInteractionReporter,
                                 @Nonnull final AloysiusPlayerHeuristicReporterInterface aloysiusPlayerHeuristicReporter,
                                 @Nonnull final ManifestCapturerInterface manifestCapturer,
                                 @Nonnull final RendererSchemeController rendererSchemeController,
                                 @Nonnull final AVSyncDebugReporter avSyncDebugReporter,
                                 @Nonnull final ContentSessionType contentSessionType,
                                 @Nonnull final AloysiusErrorEventReporterInterface aloysiusErrorEventReporter,
                                 @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // The same action queue goes to both the state factory and this machine, so states and
        // outside callers feed one queue that processStates drains. Manifest upload settings come
        // from the ManifestCapturerConfig singleton, and each instance gets its own
        // ErrorReportingConfiguration.
        this(eventTransport,
             actionQueue,
             new PlaybackStateFactory(actionQueue,
                                      videoRenderer,
                                      eventTransport,
                                      videoPlaybackTimeline,
                                      mediaProfiler,
                                      networkConnectionManager,
                                      decryptionContextFactory,
                                      playbackConfig,
                                      rendererScheme,
                                      aloysiusPlaybackReporter,
                                      aloysiusInteractionReporter,
                                      aloysiusPlayerHeuristicReporter,
                                      rendererSchemeController,
                                      avSyncDebugReporter,
                                      aloysiusMicroTraceReporter),
             stateMachineConfig,
             manifestCapturer,
             new ErrorReportingConfiguration(),
             ManifestCapturerConfig.INSTANCE.isUploadManifestsWhenFatalEnabled(),
                ManifestCapturerConfig.INSTANCE.getErrorSeverityLevelToUploadManifest(),
             rendererSchemeController,
             rendererScheme,
             contentSessionType,
             aloysiusErrorEventReporter
        );
    }

    /**
     * Starts the processing of the playback state machine.
     *
     * Note -- this method synchronizes with other methods on this instance to
     * ensure that this method only transitions the state from Uninitialized to
     * initializing exactly once.
     *
     * @param format The audio format for the content stream.
     */
    public synchronized void startProcessing(@Nonnull final AudioFormat format) {
        // Throws IllegalStateException on a second call, or once the machine has left
        // Uninitialized, before Thread.start is reached, since that may not be called twice.
        Preconditions.checkState(mState.getState() == PlaybackState.Uninitialized);
        // Replaces the default class-based thread name with the per-instance tag before the thread
        // starts, so thread names match the log lines.
        mWorkerThread.setName(getDecoratedLogTag());
        mWorkerThread.start();
        // Registering on the transport lets the @Subscribe handlers below receive transport
        // events, including the one that supplies the sonar bus.
        if (mIsGeneratingPlayerBufferDurationEventEnabled) {
            mEventTransport.registerEventBusHandler(this);
        }
        // Initialize the player
        enqueueAction(new InitializeAction(format));
    }

    @Nonnull
    private String getDecoratedLogTag() {
        // Joins the fixed prefix and the instance id: id 3 gives PSM:3.
        return String.format(Locale.US, "%s:%d", LOG_TAG, mStateMachineId);
    }

    /**
     * Enqueues the given playback action to be processed later.
     */
    public void enqueueAction(@Nonnull final Action action) {
        // Does not touch the current state directly; the action takes effect only when
        // processStates next polls the queue and the current state maps it to a successor.
        mActionQueue.enqueueAction(action);
    }

    /**
     * Shuts down the state machine processing thread. Blocks until all components belonging to the state machine are
     * shutdown.
     *
     * @param isImmediate If a rapid teardown is acceptable.
     */
    public void shutdown(final boolean isImmediate) {
        // Set first so that a renderer initialization failure raised while teardown is under way
        // is routed to the retriable branch of the error handler.
        mIsShutdownEnqueued = true;
        final Stopwatch stopwatch = Stopwatch.createStarted(Tickers.androidTicker());
        PlayerDLog.logf("%s Starting shutdown, joining threads.", getDecoratedLogTag());
        // Mirrors the conditional registration in startProcessing; the sonar bus is only known
        // once a PublishSonarEventBusEvent has arrived.
        if (mIsGeneratingPlayerBufferDurationEventEnabled) {
            // Removing the handler from the playback and sonar event buses
            mEventTransport.unregisterEventBusHandler(this);
            if (mSonarPlayerEventBus != null) {
                mSonarPlayerEventBus.unregisterEventBusHandler(this);
            }
        }
        try {
            // The shutdown action goes through the same queue, so it is handled after any actions
            // already waiting, and the current state must map it to a successor or processStates
            // raises an error.
            enqueueAction(new ShutdownAction(isImmediate));
            // Blocks until processStates returns after entering and leaving Shutdown; if
            // startProcessing was never called the thread is not alive and join returns at once.
            mWorkerThread.join();
        } catch (final InterruptedException e) {
            // On interruption the wait ends early, and shutdown returns while the worker may still
            // be running.
            PlayerDLog.exceptionf(e, String.format(Locale.US,
                    "%s Interrupted while waiting for components to shut down.",  getDecoratedLogTag()));
        }
        PlayerDLog.logf("%s Shutdown complete in %s.",  getDecoratedLogTag(), new TimeSpan(stopwatch.stop()));
    }

    /**
     * @return the playback state.
     */
    @Nonnull
    public PlaybackEngineState getPlaybackState() {
        // Returns the state most recently entered without error; only the worker thread writes
        // this field.
        return mState;
    }

    /**
     * The same factory the worker uses to obtain every state it enters.
     */
    @Nonnull
    public PlaybackStateFactory getStateFactory() {
        return mStateFactory;
    }

    /**
     * Main loop that executes logic and handles transitions between states.
     */
    private void processStates() {

        // The first iteration enters Uninitialized with a null action; later iterations enter the
        // state the previous one named, or Error after an exception.
        PlaybackEngineState nextState = mStateFactory.getState(PlaybackState.Uninitialized);
        // Holds the action that caused the last transition and is passed to the next state's
        // onEnter; after an error it still holds the last polled action, so Error is entered with
        // it.
        Action action = null;
        final Stopwatch stateTimingStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());

        // Ends only after a state reporting Shutdown has been entered and its inner loop has
        // exited.
        while (mState.getState() != PlaybackState.Shutdown) {
            // Both flags are reset each iteration; the error handler sets them from a retriable
            // event, and they only feed the manifest-upload severity.
            boolean failedToInitialize = false;
            boolean isNoratableError = false;
            try {
                stateTimingStopwatch.reset();
                stateTimingStopwatch.start();
                PlayerDLog.logf("%s Entering playback state: %s", getDecoratedLogTag(), nextState.getClass().getSimpleName());
                // If onEnter throws, mState keeps the previous state and onExit is not called,
                // because the inner try has not begun yet; the catch below then moves the machine
                // to Error.
                nextState.onEnter(action);
                // mState changes only after onEnter succeeds, so getPlaybackState never reports a
                // state whose entry failed.
                mState = nextState;
                if (mShouldChangeThreadPriorityBetweenStates) {
                    // For example Playing selects DISPLAY, Paused selects DEFAULT, and any other
                    // state, Shutdown included, falls back to AUDIO.
                    final int newThreadPriority = (mState.getState() == PlaybackState.Playing) ? mPlayingThreadPriority
                            : (mState.getState() == PlaybackState.Paused) ? mPausedThreadPriority : mDefaultThreadPriority;
                    Process.setThreadPriority(newThreadPriority);
                }
                // Cleared so the inner loop keeps running until a new successor is chosen.
                nextState = null;

                try {
                    // Each pass executes the state once, then polls one action, so a state runs at
                    // least once per entry even when an action is already waiting; a null action,
                    // or one the state does not map, leaves nextState null and repeats the pass.
                    do {
                        mState.onExecute();
                        action = mActionQueue.getNextAction();
                        if (action != null) {
                            // A null result means the current state keeps running for this action
                            // rather than handing over to another state.
                            final PlaybackState stateName = mState.getNextState(action);
                            if (stateName != null) {
                                nextState = mStateFactory.getState(stateName);
                            }
                            // if its a shutdown action, fail explicitly
                            if (action.getActionType() == ActionType.Shutdown && nextState == null) {
                                // Every state is expected to map a shutdown action to a successor;
                                // an unmapped one is raised as a PlaybackException rather than
                                // left to keep the machine running.
                                throw new PlaybackException(PlaybackError.UNHANDLED_SHUTDOWN_ACTION,
                                        "Unhandled shutdown action. this should not happen!!");
                            }

                            if (nextState != null) {
                                PlayerDLog.logf("%s Current state: %s, next: %s, action: %s", getDecoratedLogTag(), mState.getState(), nextState.getState(), action.getActionType());
                            }
                        }
                    } while (mState.getState() != PlaybackState.Shutdown && nextState == null);
                } finally {
                    // Runs whether the inner loop ends normally or by exception, so time spent and
                    // onExit are recorded for every state that was successfully entered.
                    PlayerDLog.logf("%s Spent %s in playback state: %s", getDecoratedLogTag(),
                            TimeSpan.fromMicroseconds(stateTimingStopwatch.stop().elapsed(TimeUnit.MICROSECONDS)),
                            mState.getClass().getSimpleName());
                    // onExit of the old state always runs before onEnter of the next one, on both
                    // the normal and the error path.
                    mState.onExit();
                }
            } catch (final MediaException e) {
                PlayerDLog.exceptionf(e, String.format(Locale.US, "%s Transitioning playback states", getDecoratedLogTag()));
                // Position taken from the state that was current when the error occurred; it
                // timestamps every event posted below.
                long playbackTimeNanoseconds = this.getPlaybackState().getPlaybackTimeInNanoseconds();
                final MediaInternalErrorCode errorCode = e.getErrorCode();
                // Stays 0 unless one of the two retriable branches gets an HTTP code from its
                // event.
                int httpErrorCode = DEFAULT_HTTP_ERROR_CODE;
                // Renderer initialization failures are treated as retriable only once shutdown is
                // enqueued; before that the same codes fall through to the generic branch at the
                // end.
                if (mIsShutdownEnqueued && (errorCode.equals(PlaybackError.RENDERER_INITIALIZE_TIMEOUT) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_FAILED) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_FAILED_CODEC_CONFIG) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_NULL_SURFACE) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_INVALID_SURFACE) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_PARENT_VIEWGROUP_DETACHED_FROM_WINDOW) ||
                                            errorCode.equals(PlaybackError.RENDERER_INITIALIZE_PARENT_VIEWGROUP_VISIBILITY_GONE))) {
                    // The posted event decides whether the error is retriable and supplies the
                    // HTTP code used for the manifest severity.
                    RetriablePlaybackErrorEvent retriablePlaybackErrorEvent = new RetriablePlaybackErrorEvent(new TimeSpan(playbackTimeNanoseconds), e);
                    mEventTransport.postEvent(retriablePlaybackErrorEvent);
                    // Recorded as failedToInitialize, which only affects the manifest-upload
                    // severity below.
                    failedToInitialize = retriablePlaybackErrorEvent.isRetriable();
                    httpErrorCode = retriablePlaybackErrorEvent.getHttpErrorCode();
                } else if (errorCode.equals(PlaybackError.CONTENT_BUFFERING_NO_DATA_CONNECTION) ||
                        errorCode.equals(PlaybackError.PLAYBACK_CONTENT_BUFFERING_CONNECTION_RESTRICTED) ||
                        errorCode.equals(PlaybackError.DOWNLOAD_CONTENT_BUFFERING_CONNECTION_RESTRICTED)) {
                    // Connectivity-related buffering errors are posted as retriable whether or not
                    // shutdown has begun, unlike the renderer branch above.
                    final RetriablePlaybackErrorEvent retriablePlaybackErrorEvent =
                            new RetriablePlaybackErrorEvent(new TimeSpan(playbackTimeNanoseconds), e);
                    mEventTransport.postEvent(retriablePlaybackErrorEvent);
                    isNoratableError = retriablePlaybackErrorEvent.isRetriable();
                    httpErrorCode = retriablePlaybackErrorEvent.getHttpErrorCode();
                } else if (errorCode.equals(PlaybackError.RENDERER_CONFIGURE_WITH_INVALID_SURFACE)) {
                    // PlaybackNeedsTerminationEvent is sent to attempt to terminate the playback.
                    mEventTransport.postEvent(new PlaybackNeedsTerminationEvent(e));
                } else if (errorCode.equals(PlaybackError.RENDERER_AUDIOTRACK_DIED_RESTART_PLAYER)) {
                    // Restart events carry the playback position in milliseconds: 90_000_000_000
                    // ns becomes 90_000 ms.
                    mEventTransport.postEvent(
                            PlaybackRestartEvent.newAudioTrackDiedRestartPlayerEvent(
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                    e.getMessage())
                    );
                } else if (errorCode.equals(PlaybackError.RENDERER_AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED)) {
                    // The content session may be null here, in which case the restart event gets
                    // null URLs instead of the session's audio and video URLs.
                    final ContentSession contentSession = getPlaybackState().getPlaybackStateContext().getContentSession();
                    mEventTransport.postEvent(
                            PlaybackRestartEvent.newAudioTrackDolbyOrTunneledInitializeFailedRestartPlayerEvent(
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                    contentSession != null ? contentSession.getAudioVideoUrls() : null,
                                    e.getMessage())
                    );
                } else if (errorCode.equals(PlaybackError.RENDERER_DECODER_STALLED)) {
                    // A decoder stall is posted as its own event with the position as a TimeSpan,
                    // not as a restart event.
                    mEventTransport.postEvent(
                            new RendererDecoderStalledEvent(new TimeSpan(playbackTimeNanoseconds), e, e.getMessage())
                    );
                } else if (errorCode.equals(PlaybackError.RENDERER_SURFACE_DESTROYED_MIDSTREAM)) {
                    final ContentSession contentSession = getPlaybackState().getPlaybackStateContext().getContentSession();
                    mEventTransport.postEvent(
                            PlaybackRestartEvent.newRendererSurfaceDestroyedMidstreamPlayerEvent(
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                    contentSession != null ? contentSession.getAudioVideoUrls() : null,
                                    e.getMessage())
                    );
                } else if (errorCode.equals(PlaybackError.CORRUPT_FRAGMENT_ERROR)) {
                    // Corrupt fragments request a restart that carries only the position and the
                    // message.
                    mEventTransport.postEvent(
                            PlaybackRestartEvent.newPlayerCorruptedFragmentRestartEvent(
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                    e.getMessage()));
                } else if (errorCode.equals(PlaybackError.RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE)) {
                    // This error is fatal straight away and skips the canary and failover checks
                    // of the generic branch.
                    final FatalPlaybackErrorEvent fatalPlaybackErrorEvent =
                            new FatalPlaybackErrorEvent(new TimeSpan(playbackTimeNanoseconds), e, getPlaybackState().getConsumptionId());
                    mEventTransport.postEvent(fatalPlaybackErrorEvent);
                    // This is also reported to Aloysius

                    mAloysiusErrorEventReporter.reportError(PlaybackError.RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE.toString(),
                            e.getMessage(),
                            false,
                            new PlaybackException(PlaybackError.RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE, e.getMessage()));
                }else if (errorCode.equals(PlaybackError.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED)) {
                    // This branch both asks for a restart and reports the error to Aloysius,
                    // unlike the other restart branches.
                    mEventTransport.postEvent(
                            PlaybackRestartEvent.newEdgeDeliveryTokenExchangeRefreshTokenExpiredPlayerEvent(
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                    e.getMessage()));
                    mAloysiusErrorEventReporter.reportError(PlaybackError.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED.toString(),
                            e.getMessage(),
                            false,
                            new PlaybackException(PlaybackError.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED, e.getMessage()));
                } else {
                    // Every code not handled above lands here; the exception is stored on the
                    // state context first, then the code chooses between a canary restart, a
                    // failover restart and a fatal error.
                    getPlaybackState().getPlaybackStateContext().setFatalException(e);

                    // Determine if it is applicable to send playback restart event for a failure of an Auto Eval test renderer stack.
                    if (mRendererSchemeController.notifyAutoEvalCanaryPlaybackFailureEvent(e, getPlaybackState().getPlaybackStateContext().getSpecification())) {

                        // The canary check takes precedence: when it applies, no failover policy
                        // is consulted and no fatal event is posted.
                        PlayerDLog.warnf("%s Restarting the player as auto eval canary has failed due to: %s",
                                getDecoratedLogTag(), e);
                        mEventTransport.postEvent(
                                PlaybackRestartEvent.newAutoEvalCanaryFailedRestartEvent(
                                        TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds),
                                        e.getMessage()));

                        // The metric is reported only when a content session exists; the restart
                        // event above is posted either way.
                        final ContentSession contentSession = getPlaybackState().getPlaybackStateContext().getContentSession();
                        if (contentSession != null) {
                            contentSession.getContext().getPlaybackEventReporter().reportMetric(
                                            QoSMetric.Information.toString(),
                                            "PlayerAutoEvalCanaryFailed",
                                            TimeSpan.ZERO,
                                            String.format(Locale.US, "Failure cause : %s", e),
                                            null);
                        }
                    } else {
                        // Stays null for download sessions, which therefore always end in the
                        // fatal branch here.
                        PlayerStackFailover playerStackFailover = null;
                        if (!mContentSessionType.isDownload()) {
                            playerStackFailover = mRendererSchemeController
                                    .notifyPlayerStackFailoverPolicy(e, mRendererScheme.getSchemeType(),
                                            getPlaybackState().getPlaybackStateContext().getSpecification());
                        }
                        // Restart the player if a player stack failover applies
                        if (playerStackFailover != null) {
                            // A non-null policy turns the error into a restart under that policy
                            // instead of a fatal error.
                            PlayerDLog.warnf("%s Restarting the player as per player stack failover policy %s due to: %s",
                                    getDecoratedLogTag(), playerStackFailover, e);
                            mEventTransport.postEvent(PlaybackRestartEvent.newPlayerStackFailoverRestartEvent(playerStackFailover, e,
                                    TimeUnit.NANOSECONDS.toMillis(playbackTimeNanoseconds)));
                        } else {
                            // Reached only when neither the canary restart nor a failover applies;
                            // the error is posted as fatal and also reported to Aloysius.
                            final FatalPlaybackErrorEvent fatalPlaybackErrorEvent =
                                    new FatalPlaybackErrorEvent(new TimeSpan(playbackTimeNanoseconds), e, getPlaybackState().getConsumptionId());
                            mEventTransport.postEvent(fatalPlaybackErrorEvent);
                            // This is also reported to Aloysius

                            mAloysiusErrorEventReporter.reportError(fatalPlaybackErrorEvent);
                        }
                    }
                }
                // Runs for every MediaException after its branch, whatever that branch posted;
                // either retriable flag marks the error as retriable for the severity lookup.
                postManifestIfNecessary(e, isNoratableError || failedToInitialize, httpErrorCode);
                // Every handled error moves the machine to Error, which the next loop iteration
                // enters with the last polled action.
                nextState = mStateFactory.getState(PlaybackState.Error);
            }
        }
    }

    /**
     * Uploads the captured manifest for the exception when uploads are enabled and its severity is
     * at or below the threshold: with threshold 2, severities 1 and 2 upload and 3 does not.
     */
    private void postManifestIfNecessary(@Nonnull final MediaException e,
                                         final boolean isNoratableError,
                                         final int httpErrorCode) {
        Preconditions.checkNotNull(e, "exception");

        final int severity = mErrorConfig.getSeverityFor(e, isNoratableError, httpErrorCode);
        if (mIsUploadManifestsWhenFatalEnabled && severity <= mErrorSeverityLevelToUploadManifest) {
            PlayerDLog.logf("%s Attempt to post manifest due to exception: %s", getDecoratedLogTag(), e);

            mManifestCapturer.uploadFromException(e);
        }
    }

    /**
     * Handles the PublishSonarEventBusEvent and registers this instance with the sonar player event bus
     */
    @Subscribe
    private void handlePublishSonarEventBusEvent(@Nonnull final PublishSonarEventBusEvent publishSonarEventBusEvent) {

        // Regardless of whether or not we are generating events here we reference the bus so we can publish events
        // off the bus
        mSonarPlayerEventBus = publishSonarEventBusEvent.getSonarPlayerEventBus();
        // Registering on the sonar bus lets handleGeneratePlayerBufferDurationEvent also receive
        // generate requests posted there; this handler is reached only through the transport
        // registration, which needs the feature flag on.
        mSonarPlayerEventBus.registerEventBusHandler(this);
    }

    /**
     * Builds and posts a buffer event on the sonar player event bus
     */
    @Subscribe
    private void handleGeneratePlayerBufferDurationEvent(@Nonnull final GeneratePlayerBufferDurationEvent generatePlayerBufferDurationEvent) {
        // Buffer length is how far the renderer has been fed past the current playback position,
        // measured separately for video and audio.
        if (mIsGeneratingPlayerBufferDurationEventEnabled) {
            final long videoDecodedDurationInNanos = mState.getRenderer().getLastTimeStampPassedToRendererInNanos(SampleType.VIDEO_SAMPLE);
            final long audioDecodedDurationInNanos = mState.getRenderer().getLastTimeStampPassedToRendererInNanos(SampleType.AUDIO_SAMPLE);
            final long playbackTimeInNanoseconds = mState.getPlaybackTimeInNanoseconds();

            // For example a last video timestamp of 12_500_000_000 ns at a position of
            // 10_000_000_000 ns gives 2_500 ms; the result is negative if the renderer has been
            // fed less than the position.
            final long videoBufferMillis = TimeUnit.NANOSECONDS.toMillis(videoDecodedDurationInNanos - playbackTimeInNanoseconds);
            final long audioBufferMillis = TimeUnit.NANOSECONDS.toMillis(audioDecodedDurationInNanos - playbackTimeInNanoseconds);

            // The event is stamped with wall-clock time and pairs each measured length with its
            // fixed 30 s maximum.
            final PlayerBufferDurationEvent playerBufferDurationEvent =
                    new PlayerBufferDurationEvent(TimeSpan.fromMilliseconds(System.currentTimeMillis()),
                                                  videoBufferMillis, VIDEO_MAX_BUFFER_DURATION_MILLIS,
                                                  audioBufferMillis, AUDIO_MAX_BUFFER_DURATION_MILLIS);

            // Nothing is posted until a PublishSonarEventBusEvent has supplied the sonar bus.
            if (mSonarPlayerEventBus != null) {
                mSonarPlayerEventBus.postEvent(playerBufferDurationEvent);
            }
        }
    }

    /**
     * Supplies the two feature flags for the state machine from runtime configuration, each
     * defaulting to true.
     */
    static class PlaybackStateMachineConfig extends MediaConfigBase {

        private final ConfigurationValue<Boolean> mShouldChangeThreadPriorityBetweenStates = newBooleanConfigValue(
                "playback_shouldChangeThreadPriorityBetweenStates", true);

        private final ConfigurationValue<Boolean> mIsGeneratingPlayerBufferDurationEventEnabled = newBooleanConfigValue(
                "sonar_isGeneratingPlayerBufferDurationEventEnabled", true);

        /**
         * Holder idiom: the config is created on the first call to getInstance, and class
         * initialization guarantees that creation happens only once.
         */
        private static final class SingletonHolder {
            private static final PlaybackStateMachineConfig INSTANCE = new PlaybackStateMachineConfig();
        }

        @Nonnull
        public static PlaybackStateMachineConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private PlaybackStateMachineConfig() {
        }

        /**
         * Read only by the state machine constructor, so each instance keeps the value that was
         * current when it was created.
         */
        public boolean shouldChangeThreadPriorityBetweenStates() {
            return mShouldChangeThreadPriorityBetweenStates.getValue();
        }

        public boolean isGeneratingPlayerBufferDurationEventEnabled() {
            return mIsGeneratingPlayerBufferDurationEventEnabled.getValue();
        }
    }

}
