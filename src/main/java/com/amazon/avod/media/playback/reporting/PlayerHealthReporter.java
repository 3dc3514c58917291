/*
 * Turns content errors posted on a ContentManagementEventBus into player-health reports. Those
 * reports are buffer-fullness breach metrics and, for stale or slow manifests, a
 * RetriableServiceErrorEvent that carries a front-buffer health label. initialize stores the
 * player, specification and session and then registers the handlers on the bus; terminate
 * unregisters them, cancels sampling and shuts the scheduler down. When player-health reporting is
 * disabled in config, both calls return at once. A qualifying error starts one periodic task on
 * the scheduler, which samples front-buffer fullness a fixed number of times and sends breaches to
 * the PMET, QoS and Aloysius reporters. The run counter, the capacity high-water mark and the
 * breach flag are shared by the handlers and that task, and are cleared when a cycle ends.
 */
package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.LiveManifestStatus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.event.RetriableServiceErrorEvent;
import com.amazon.avod.content.event.SlowManifestErrorEvent;
import com.amazon.avod.content.event.StaleManifestErrorEvent;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.BufferType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetric;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for media player health reporting.
 */
public class PlayerHealthReporter {
    private final ContentManagementEventBus mEventBus;
    private final VideoPresentationEventReporter mEventReporter;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    private final AloysiusDiagnosticsReporter mAloysiusDiagnosticsReporter;
    /**
     * Runs the periodic fullness sampler; initialize turns on remove-on-cancel and terminate shuts
     * it down for good.
     */
    private final ScheduledThreadPoolExecutor mBufferFullnessReportScheduler;
    private final PlayerHealthMetricsConfig mPlayerHealthMetricsConfig;
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    /**
     * These flags and thresholds are copied once in the constructor, so config changes after
     * construction do not reach this instance.
     */
    private final boolean mIsPlayerHealthReportEnabled;
    private final boolean mIsBufferFullnessReportEnabledForAcquisitionError;
    private final boolean mIsBufferFullnessReportEnabledForStaleManifest;
    private final long mBufferFullnessReportIntervalMillis;
    /**
     * Number of runs before the final one; a sampling cycle runs this many times plus one before
     * it cancels itself.
     */
    private final int mContinuousBufferFullnessReportCount;
    /**
     * A buffer whose computed fullness percentage is at or below this value counts as a breach.
     */
    private final long mCriticalLowLevelOfBufferFullness;
    private final boolean mShouldReportRetriableManifestErrorToAloysius;
    /**
     * Millisecond thresholds that getFrontBufferFullnessMessage uses to label the shortest front
     * buffer as critical, low or normal.
     */
    private final long mCriticalFrontBufferThresholdInMilliseconds;
    private final long mNormalFrontBufferThresholdInMilliseconds;

    /**
     * Set only by initialize and left null while reporting is disabled; reportBufferFullnessStats
     * treats null as not initialized.
     */
    private VideoPlayer mVideoPlayer;
    private VideoSpecification mVideoSpec;
    private PlaybackSession mPlaybackSession;
    private PlaybackEventReporter mPlaybackEventReporter;
    /**
     * Counts the runs of the current sampling task; notifyTaskComplete resets it to zero.
     */
    private final AtomicInteger mCounter = new AtomicInteger();
    /**
     * Largest live capacity computed in the current cycle, so the denominator of the fullness
     * percentage never shrinks within a cycle; zero means nothing has been computed yet.
     */
    private final AtomicLong mCurrentFrontBufferCapacityInNanos = new AtomicLong();
    /**
     * Set once a breach is reported, so later runs in the same cycle skip sampling; the final run
     * and terminate clear it.
     */
    private final AtomicBoolean mIsFrontBufferFullnessBreachedAndReported = new AtomicBoolean();
    /**
     * The single sampling task; while it is not done, further error events do not schedule another
     * one.
     */
    private ScheduledFuture<?> mBufferFullnessScheduledTask;
    /**
     * Taken lazily from the playback session's content session the first time that session exists,
     * then cached until terminate.
     */
    private ContentSessionState mContentSessionState;
    private Heuristics mHeuristics;

    /**
     * Takes every collaborator explicitly and copies the config values into final fields;
     * aloysiusConfig is only read here and is not kept. Only the event bus may be null; any other
     * null argument fails at once with a NullPointerException that names it.
     */
    PlayerHealthReporter(@Nullable final ContentManagementEventBus eventBus,
                         @Nonnull final VideoPresentationEventReporter playbackEventReporter,
                         @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter,
                         @Nonnull final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter,
                         @Nonnull final ScheduledThreadPoolExecutor bufferFullnessReportScheduler,
                         @Nonnull final PlayerHealthMetricsConfig playerHealthMetricsConfig,
                         @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                         @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
                         @Nonnull final AloysiusConfig aloysiusConfig) {
        mEventBus = eventBus;
        mEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter,
                "pmetMetricReporter");
        mAloysiusDiagnosticsReporter = Preconditions.checkNotNull(aloysiusDiagnosticsReporter,
                "aloysiusDiagnosticsReporter");
        mBufferFullnessReportScheduler =
                Preconditions.checkNotNull(bufferFullnessReportScheduler,
                        "bufferFullnessReportScheduler");
        mPlayerHealthMetricsConfig = Preconditions.checkNotNull(playerHealthMetricsConfig,
                "playerHealthMetricsConfig");
        mLiveStreamingPlaybackConfig = Preconditions.checkNotNull(liveStreamingPlaybackConfig,
                "liveStreamingPlaybackConfig");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig,
                "smoothStreamingPlaybackConfig");
        Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");

        mIsPlayerHealthReportEnabled = mPlayerHealthMetricsConfig.isPlayerHealthReportEnabled();
        mIsBufferFullnessReportEnabledForAcquisitionError =
                mPlayerHealthMetricsConfig.isBufferFullnessReportEnabledForAcquisitionError();
        mIsBufferFullnessReportEnabledForStaleManifest =
                mPlayerHealthMetricsConfig.isBufferFullnessReportEnabledForStaleManifest();
        mBufferFullnessReportIntervalMillis =
                mPlayerHealthMetricsConfig.getBufferFullnessReportIntervalMillis();
        mContinuousBufferFullnessReportCount =
                mPlayerHealthMetricsConfig.getContinuousBufferFullnessReportCount();
        mCriticalLowLevelOfBufferFullness =
                mPlayerHealthMetricsConfig.getCriticalLowLevelOfBufferFullness();
        mShouldReportRetriableManifestErrorToAloysius =
                aloysiusConfig.shouldReportRetriableManifestError();
        mCriticalFrontBufferThresholdInMilliseconds =
                aloysiusConfig.getCriticalFrontBufferThresholdInMilliseconds();
        mNormalFrontBufferThresholdInMilliseconds =
                aloysiusConfig.getNormalFrontBufferThresholdInMilliseconds();


    }

    /**
     * Uses the shared config and reporter instances and a dedicated one-thread scheduler, so
     * sampling runs on that thread rather than on the thread that delivers bus events.
     */
    public PlayerHealthReporter(@Nullable final ContentManagementEventBus eventBus,
                                 @Nonnull final  VideoPresentationEventReporter playbackEventReporter,
                                 @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters) {
        this(eventBus,
            playbackEventReporter,
            PlaybackPmetMetricReporter.getInstance(),
            playbackMediaEventReporters.getDiagnosticsReporter(),
            ScheduledExecutorBuilder.newBuilderFor("bufferFullnessReportScheduler")
                                    .withFixedThreadPoolSize(1)
                                    .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                                    .build(),
            PlayerHealthMetricsConfig.getInstance(),
            LiveStreamingPlaybackConfig.getInstance(),
            SmoothStreamingPlaybackConfig.INSTANCE,
            AloysiusConfig.getInstance());
    }

    /**
     * Must run before events arrive, because the handlers read the fields stored here. Registering
     * on the bus last means no handler sees a half-set reporter.
     */
    public void initialize(@Nonnull final VideoPlayer player,
                           @Nonnull final VideoSpecification videoSpecification,
                           @Nonnull final PlaybackSession playbackSession) {
        if (!mIsPlayerHealthReportEnabled) {
            return;
        }
        mVideoPlayer = Preconditions.checkNotNull(player, "player");
        mVideoSpec = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mPlaybackSession = Preconditions.checkNotNull(playbackSession, "playbackSession");
        // Captured once and may be null; the breach reporter checks it before use.
        mPlaybackEventReporter = mEventReporter.getPlaybackReporter();
        // With remove-on-cancel, a cancelled periodic task leaves the executor queue at once
        // instead of staying there until its next due time.
        mBufferFullnessReportScheduler.setRemoveOnCancelPolicy(true);
        if (mEventBus != null) {
            mEventBus.registerEventBusHandler(this);
        }
    }

    /**
     * Undoes initialize. The executor is shut down and never recreated, so any later
     * scheduleAtFixedRate on this instance would be rejected by it.
     */
    public void terminate() {
        if (!mIsPlayerHealthReportEnabled) {
            return;
        }
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
        }
        if (mBufferFullnessScheduledTask != null) {
            // cancel(true) interrupts a run in progress and also stops all future runs.
            mBufferFullnessScheduledTask.cancel(true);
        }

        mBufferFullnessReportScheduler.shutdown();
        // Clearing the cached session state makes the next capacity computation look it up again.
        mContentSessionState = null;
        mHeuristics = null;
        mCurrentFrontBufferCapacityInNanos.set(0);
        mIsFrontBufferFullnessBreachedAndReported.set(false);
    }

    @Subscribe
    public void handleRetriableContentEventError(@Nonnull final RetriableContentEventError event) {
        Preconditions.checkNotNull(event, "event");
        // Acquisition errors start a sampling cycle only when that is enabled in config.
        if (mIsBufferFullnessReportEnabledForAcquisitionError) {
            reportBufferFullnessStats(event);
        }
    }

    @Subscribe
    public void handleStaleManifestErrorEvent(@Nonnull final StaleManifestErrorEvent event) {
        Preconditions.checkNotNull(event, "event");
        // A stale manifest can both start sampling and post a retriable error; each path has its
        // own config switch.
        if (mIsBufferFullnessReportEnabledForStaleManifest) {
            reportBufferFullnessStats(event);
        }

        if (mShouldReportRetriableManifestErrorToAloysius) {
            reportRetriableManifestErrorToAloysius(event.getException(), event.getLiveManifestStatus());
        }
    }

    @Subscribe
    public void handleSlowManifestErrorEvent(@Nonnull final SlowManifestErrorEvent event) {
        Preconditions.checkNotNull(event, "event");
        if (mShouldReportRetriableManifestErrorToAloysius) {
            reportRetriableManifestErrorToAloysius(event.getException(), event.getLiveManifestStatus());
        }
    }

    /**
     * Posts a STREAMING RetriableServiceErrorEvent built from the current title, the exception,
     * the manifest status description and a label from getFrontBufferFullnessMessage. That label
     * comes from player statistics read on the calling thread. The method needs a non-null
     * mEventBus, which holds when the call arrives through the bus, because the handlers are
     * registered only on a non-null bus.
     */
    private void reportRetriableManifestErrorToAloysius(final @Nonnull ContentException contentException,
                                                        final @Nonnull LiveManifestStatus manifestStatus) {
        // Fails fast if initialize never stored a specification.
        Preconditions.checkNotNull(mVideoSpec, "mVideoSpec");
        Preconditions.checkNotNull(contentException, "contentException");
        Preconditions.checkNotNull(manifestStatus, "manifestStatus");

        final RetriableServiceErrorEvent retriableServiceErrorEvent =
                new RetriableServiceErrorEvent(
                    new PlayableContent(mVideoSpec.getTitleId(),
                        mVideoSpec.isTrailer(),
                        mVideoSpec.isRapidRecapRequest()),
                    ContentSessionType.STREAMING,
                    contentException,
                    null,
                    null,
                    null,
                    manifestStatus.getStatusDescription(),
                    getFrontBufferFullnessMessage());

        mEventBus.postEvent(retriableServiceErrorEvent);
    }

    /**
     * Runs at most one sampling cycle at a time; events that arrive while a cycle is running are
     * dropped, not queued.
     */
    private void reportBufferFullnessStats(@Nonnull final ContentEventErrorBase event) {
        // Nothing is sampled before initialize, or when player-health reporting is disabled.
        if (mVideoPlayer == null || mVideoSpec == null || mPlaybackSession == null) {
            return;
        }

        if (mBufferFullnessScheduledTask != null &&
                !mBufferFullnessScheduledTask.isDone()) {
            return;
        }

        // The first run comes one interval after the event and then one every interval. Example:
        // an interval of 1000 ms and a count of 3 give runs at 1, 2, 3 and 4 seconds; the fourth
        // sees the counter at 4 > 3, so it is the last.
        mBufferFullnessScheduledTask = mBufferFullnessReportScheduler.scheduleAtFixedRate(
            new Runnable() {
                @Override
                public void run() {
                    final boolean isLastRun =
                            mCounter.incrementAndGet() > mContinuousBufferFullnessReportCount;
                    if (isLastRun) {
                        // notifyTaskComplete stops future runs but this run still finishes.
                        // Because it also clears the breach flag, the final run samples again even
                        // if an earlier run already reported a breach.
                        notifyTaskComplete();
                    }

                    // Once a breach has been reported, the remaining runs of the cycle skip
                    // sampling.
                    if (!mIsFrontBufferFullnessBreachedAndReported.get()) {
                        PlayerStatistics playerStatistics;
                        // Falls back to empty statistics on these exceptions, including a
                        // NullPointerException from an unset player, because an exception escaping
                        // a periodic task stops all its later runs.
                        try {
                            playerStatistics = mVideoPlayer.getPlayerStatistics();
                        } catch (IllegalStateException | NullPointerException e) {
                            PlayerDLog.exceptionf(e,
                                "Exception caught when fetching player statistics.");
                            playerStatistics = PlayerStatistics.EMPTY_PLAYER_STATS;
                        }

                        for (Buffer buffer : playerStatistics.getFrontBuffers()) {

                            final Long bufferTimeCapacityInMilliseconds
                                    = buffer.getTimeCapacityMillis();

                            // Skips buffers with no positive reported capacity; the denominator
                            // comes from calculateBufferTimeCapacity, which ignores this capacity
                            // for live streams.
                            if (bufferTimeCapacityInMilliseconds != null && bufferTimeCapacityInMilliseconds > 0) {
                                // Uses double arithmetic, clamps negative availability to 0, caps
                                // the result at 100 and truncates it. Example: 3000 ms available
                                // out of 20000 ms gives 15; a zero capacity with time available
                                // gives infinity, which is capped to 100.
                                long bufferFullness = (long)Math.min(100,
                                        (double)Math.max(0, buffer.getTimeAvailableMillis())
                                        / (double)calculateBufferTimeCapacity(buffer)
                                        * 100);
                                // Every front buffer at or below the critical level in the same
                                // run is reported on its own before the flag stops the later runs.
                                if (bufferFullness <= mCriticalLowLevelOfBufferFullness) {
                                    reportBufferFullnessStats(
                                            PlaybackPmetMetric.BUFFER_FULLNESS_BREACH,
                                            buffer.getType().name(),
                                            event,
                                            bufferFullness);
                                    mIsFrontBufferFullnessBreachedAndReported.set(true);
                                }
                            }
                        }
                    }
                    // Clears a flag that this final run may have set, so the next cycle starts
                    // unflagged.
                    if (isLastRun) {
                        mIsFrontBufferFullnessBreachedAndReported.set(false);
                    }
                }
            },
            mBufferFullnessReportIntervalMillis,
            mBufferFullnessReportIntervalMillis,
            TimeUnit.MILLISECONDS);
    }

    /**
     * Sends one breach to three sinks: the PMET reporter with title, CDN, origin and content
     * pivot; the QoS playback reporter as an Information metric; and the Aloysius diagnostics
     * reporter as a discrete event. Needs mVideoSpec, which initialize sets.
     */
    private void reportBufferFullnessStats(
            @Nonnull final PlaybackPmetMetric playbackPmetMetric,
            @Nonnull final String bufferType,
            @Nonnull final ContentEventErrorBase event,
            final long percent) {

        Preconditions.checkNotNull(playbackPmetMetric, "metric");
        Preconditions.checkNotNull(bufferType, "bufferType");
        Preconditions.checkNotNull(event, "event");

        final String titleId = event.getTitleId();
        final ContentUrl contentUrl = event.getUrl();
        // The event URL may be absent; cdn and origin then stay null and appear as null in the
        // message.
        final String cdn = contentUrl == null ? null : contentUrl.getCdnName();
        final String origin = contentUrl == null ? null : contentUrl.getOrigin();
        // Live takes precedence over recap; everything else is VOD.
        final ContentTypePivot contentTypePivot =
                ContentType.isLive(mVideoSpec.getContentType()) ?
                        ContentTypePivot.LIVE :
                        mVideoSpec.isRapidRecapRequest() ?
                        ContentTypePivot.RECAP :
                        ContentTypePivot.VOD;

        mPmetMetricReporter
                .reportBufferFullnessBreachThresholdEvent(contentTypePivot,
                        cdn,
                        origin,
                        titleId,
                        BufferType.forValue(bufferType));

        // Locale.US keeps the number format fixed; the message reads metric name, dash, buffer
        // type, colon and percent, followed by cdn and origin.
        final String aloysiusMessage = String.format(Locale.US, "%s-%s: %d, cdn: %s, origin: %s",
                playbackPmetMetric.getMetricName(),
                bufferType,
                percent,
                cdn,
                origin);

        // When this is null the QoS metric is skipped, but the PMET and Aloysius sinks still fire.
        if (mPlaybackEventReporter != null) {
            mPlaybackEventReporter.reportMetric(
                QOSEventName.Information.name(),
                playbackPmetMetric.name(),
                null,
                aloysiusMessage,
                null);
        }

        final AloysiusDiagnosticEvent aloysiusDiagnosticEvent =
                new AloysiusDiagnosticEvent(
                        playbackPmetMetric.name(),
                        aloysiusMessage,
                        AloysiusDiagnosticsState.Discrete);
        mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(aloysiusDiagnosticEvent);
    }

    /**
     * Returns the denominator of the fullness percentage in milliseconds. For a live stream with
     * session state, it computes a target from the manifest window and the play position and keeps
     * the largest value seen in this cycle. Otherwise it uses the buffer's own capacity, or 0 if
     * there is none.
     */
    private long calculateBufferTimeCapacity(@Nonnull final Buffer buffer) {
        updateContentSessionInfo();

        if (mVideoSpec.isLiveStream() && mContentSessionState != null) {
            // For live, apply dynamic target buffer duration scaling:
            // (TimeWindowEnd + liveFutureBufferSize) - (CurrentPlayPosition + liveDynamicFrontMargin),
            // capped by the streaming future buffer size
            final long timeWindowEndNanos = mContentSessionState.getMediaTimeWindowEndNanos();
            final long additionalLiveBuffer = TimeUnit.SECONDS.toNanos(
                    mLiveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(mHeuristics));
            final long endOfBufferTarget = timeWindowEndNanos + additionalLiveBuffer;

            final long currentPlaybackPosition = mContentSessionState.getPlayPositionInNanos();
            final long smoothFutureBufferNanos = TimeUnit.SECONDS.toNanos(
                    mSmoothStreamingPlaybackConfig.getStreamingFutureBufferSizeSeconds(mHeuristics));

            final long targetBufferNanos = endOfBufferTarget - currentPlaybackPosition;
            final long currentFrontMarginNanos = mContentSessionState.getLiveDynamicFrontMargin()
                    .getCurrentFrontMarginNanos();
            final long desiredBufferNanos = targetBufferNanos - currentFrontMarginNanos;

            // Example: a window end of 100 s, a live future buffer of 10 s, a position of 80 s and
            // a front margin of 5 s give 25 s desired; with a 30 s streaming future buffer the
            // capacity is 25 s.
            final long bufferDurationCapacity = Math.min(smoothFutureBufferNanos, desiredBufferNanos);

            // update and get value
            mCurrentFrontBufferCapacityInNanos.set(
                    Math.max(mCurrentFrontBufferCapacityInNanos.get(), bufferDurationCapacity));
            // Taking the max with the previous value, which starts each cycle at zero, means a
            // shrinking or negative target never lowers the denominator and the result is never
            // below 0.
            return TimeUnit.NANOSECONDS.toMillis(mCurrentFrontBufferCapacityInNanos.get());
        }

        // Non-live path, which live streams also take until a content session exists.
        return buffer.getTimeCapacityMillis() == null ? 0 : buffer.getTimeCapacityMillis();
    }

    /**
     * Caches state and heuristics from the first available content session; until one exists, each
     * call tries again and the live branch is skipped.
     */
    private void updateContentSessionInfo() {
        if (mContentSessionState == null) {
            ContentSession contentSession = mPlaybackSession.getContentSession();
            if (contentSession != null) {
                ContentSessionContext context = contentSession.getContext();
                mContentSessionState = context.getState();
                mHeuristics = context.getHeuristics();
            }
        }
    }

    /**
     * Labels the shortest front buffer: FrontBufferCritical below the critical threshold,
     * FrontBufferLow below the normal one, otherwise FrontBufferNormal. Example with thresholds of
     * 2000 and 10000: 1500 ms is critical, 5000 is low and exactly 10000 is normal. No front
     * buffers counts as 0 ms.
     */
    @Nonnull
    String getFrontBufferFullnessMessage() {
        final long millisecondsInFrontBuffer = getMillisecondsInFrontBuffer();

        if (millisecondsInFrontBuffer < mCriticalFrontBufferThresholdInMilliseconds) {
            return "FrontBufferCritical";
        } else if (millisecondsInFrontBuffer < mNormalFrontBufferThresholdInMilliseconds) {
            return "FrontBufferLow";
        } else {
            return "FrontBufferNormal";
        }
    }

    /**
     * Minimum time available across the front buffers, or 0 when there are none. Zero also marks
     * the value as not yet set, so a buffer with 0 ms is replaced by the next buffer's value: 0
     * then 4000 gives 4000, while 4000 then 0 gives 0.
     */
    private long getMillisecondsInFrontBuffer() {
        PlayerStatistics playerStatistics;
        try {
            // Same fallback as the sampler, so a missing or unready player yields 0 ms instead of
            // an exception.
            playerStatistics = mVideoPlayer.getPlayerStatistics();
        } catch (IllegalStateException | NullPointerException e) {
            PlayerDLog.exceptionf(e, "Exception caught when fetching player statistics.");
            playerStatistics = PlayerStatistics.EMPTY_PLAYER_STATS;
        }

        long millisecondsInFrontBuffer = 0;

        for (Buffer buffer : playerStatistics.getFrontBuffers()) {
            if (millisecondsInFrontBuffer == 0) {
                millisecondsInFrontBuffer = buffer.getTimeAvailableMillis();
            } else {
                millisecondsInFrontBuffer =
                        Math.min(
                                millisecondsInFrontBuffer,
                                buffer.getTimeAvailableMillis());
            }

        }

        return millisecondsInFrontBuffer;
    }

    /**
     * Ends a cycle by resetting the counter, the capacity high-water mark and the breach flag,
     * then cancelling the task. The cancel also makes isDone true, so the next error event may
     * schedule a new cycle.
     */
    private void notifyTaskComplete() {
        mCounter.set(0);
        mCurrentFrontBufferCapacityInNanos.set(0);
        mIsFrontBufferFullnessBreachedAndReported.set(false);
        mBufferFullnessScheduledTask.cancel(true);
    }
}
