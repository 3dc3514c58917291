/*
 * Creates the session's video playback engine, attaches it to the session context, starts content
 * preparation and reports task success once the engine signals that content is loaded. `execute`
 * creates the engine through the factory, using the context's renderer and DRM schemes and a
 * reporter set chosen by config. It stores and initializes the engine, registers this task on the
 * playback event transport and calls `prepareContent`. `onPreparedEvent` and `executeAbort` share
 * `mIsStateActive` under `mStateMutex`. Whichever of them runs first after `execute` clears the
 * flag and unregisters the handler, which turns the other into a no-op. Success is reported only
 * from `onPreparedEvent`.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * Prepare the media player for playback. Validates the required parameters to build the
 * video stream and creates the playback engine through the engine factory.
 */
public class PreparePlayerEngine extends AsyncResponseBasedTask {
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final ManifestCapturerInterface mManifestCapturer;

    /**
     * Set true by `execute` and cleared by the first loaded event or abort. The shown code reads
     * and writes it only while holding `mStateMutex`.
     */
    private Boolean mIsStateActive = false;
    private final Object mStateMutex = new Object();
    /**
     * Reporter used to close the `PlayerInit` micro trace step; `execute` skips that report when
     * this is null.
     */
    private AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Constructor for the task to prepare the player.
     */
    PreparePlayerEngine(@Nonnull final EventBus taskFlowEvents,
                               @Nonnull final ExceptionCallback exceptionCallback,
                               @Nonnull final PlaybackSessionResources sessionResources,
                               @Nonnull final PlaybackSessionContext sessionContext,
                               @Nonnull final ManifestCapturerInterface manifestCapturer,
                               @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(taskFlowEvents, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(sessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(sessionContext, "playbackSessionContext");
        mManifestCapturer = Preconditions.checkNotNull(manifestCapturer, "manifestCapturer");
        // Here the micro trace reporter comes from the session's unified media event reporters and
        // must be non-null. The engine in `execute` may be given a different reporter set.
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(sessionResources.getMediaEventReporters().getAloysiusMicroTraceReporter(), "aloysiusMicroTraceReporter");
    }

    /**
     * Constructor for the task to prepare the player.
     *
     * Used for Micro Trace scenarios
     */
    PreparePlayerEngine(@Nonnull final EventBus taskFlowEvents,
                               @Nonnull final ExceptionCallback exceptionCallback,
                               @Nonnull final PlaybackSessionResources sessionResources,
                               @Nonnull final PlaybackSessionContext sessionContext,
                               @Nonnull final ManifestCapturerInterface manifestCapturer,
                               @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                               @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        super(taskFlowEvents, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(sessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(sessionContext, "playbackSessionContext");
        mManifestCapturer = Preconditions.checkNotNull(manifestCapturer, "manifestCapturer");
        // Stored without a null check, unlike the other fields; `execute` tolerates a null value.
        mAloysiusMicroTraceReporter = aloysiusMicroTraceReporter;
    }
    /**
     * Constructor for the task to prepare the player.
     * @param taskFlowEvents The event bus which publishes the results of the task.
     * @param exceptionCallback The exception handler for handling exceptions thrown by the task object.
     * @param sessionResources The class holding resources required for the workflow of a given PlaybackSession.
     * @param sessionContext The class holding references to objects which define the context
     *                       of a single playback, such as a {@link com.amazon.avod.playback.player.VideoPlaybackEngine}.
     * @param manifestCapturer The manifest capturer handed to the playback engine.
     */
    public PreparePlayerEngine(@Nonnull final EventBus taskFlowEvents,
                               @Nonnull final ExceptionCallback exceptionCallback,
                               @Nonnull final PlaybackSessionResources sessionResources,
                               @Nonnull final PlaybackSessionContext sessionContext,
                               @Nonnull final ManifestCapturerInterface manifestCapturer) {
        // Delegates to the package-private constructor, taking the custom metrics reporter from
        // the session's media event reporters.
        this(taskFlowEvents, exceptionCallback, sessionResources, sessionContext, manifestCapturer,
                sessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    @Override
    protected void execute() throws MediaException {
        // The whole setup runs under the mutex. A loaded event or abort on another thread
        // therefore waits until registration and `prepareContent` are done, and then sees the
        // active flag set.
        synchronized (mStateMutex) {
            // Set before the handler is registered, so an event delivered immediately after
            // registration is accepted rather than ignored.
            mIsStateActive = true;

            // When unification is enabled, the engine gets the unified reporter set; otherwise it
            // gets the main set. The profiler and the event reporter's playback reporter come from
            // session resources either way.
            boolean useUnifiedReporters = AloysiusConfig.getInstance().shouldUnifyMediaEventReporters();
            final PlaybackMediaEventReporters mediaEventReporters = useUnifiedReporters
                    ? mPlaybackSessionResources.getMediaEventReporters()
                    : mPlaybackSessionResources.getMediaEventReportersMain();

            // The engine is created before the video spec and content session are checked. A null
            // in either makes `checkNotNull` throw before the engine is stored in the context.
            final VideoPlaybackEngine engine = mPlaybackSessionResources.getVideoPlaybackEngineFactory()
                    .createVideoPlaybackEngine(mPlaybackSessionContext.getRendererSchemeType(),
                            mPlaybackSessionContext.getDrmScheme(),
                            mediaEventReporters.getPlaybackReporter(),
                            mediaEventReporters.getAloysiusInteractionReporter(),
                            mediaEventReporters.getAloysiusPlayerHeuristicReporter(),
                            mManifestCapturer,
                            mediaEventReporters.getAloysiusDeviceReporter(),
                            mediaEventReporters.getAloysiusPlayerReporter(),
                            mPlaybackSessionResources.getEventReporter().getPlaybackReporter(),
                            mPlaybackSessionContext.getContentSessionType(),
                            mediaEventReporters.getAloysiusErrorEventReporter(),
                            mediaEventReporters.getAloysiusMicroTraceReporter(),
                            mPlaybackSessionResources.getLifecycleProfiler());

            // Ensure we have the required parameters to build the video stream.
            final VideoSpecification videoSpec =
                    Preconditions.checkNotNull(mPlaybackSessionContext.getVideoSpec(), "videoSpecification");
            // This content session is the same one `onPreparedEvent` later restricts to buffered
            // content.
            final ContentSession contentSession =
                    Preconditions.checkNotNull(mPlaybackSessionContext.getContentSession(), "contentSession");

            // The context holds the engine before it is initialized or prepared.
            mPlaybackSessionContext.setPlaybackEngine(engine);
            // The engine is initialized with the audio format taken from the checked video spec,
            // and only then gets its subtitles engine and profiler.
            engine.initialize(videoSpec.getAudioFormat());
            engine.setSubtitlesEngine(mPlaybackSessionResources.getSubtitlesEngine());
            engine.setLifecycleProfiler(mPlaybackSessionResources.getLifecycleProfiler());

            // Registration must precede `prepareContent`, otherwise a `PlaybackLoadedEvent` raised
            // during preparation would not reach `onPreparedEvent`.
            mPlaybackSessionResources.getPlaybackEventTransport().registerEventBusHandler(this);

            // Completion is signalled asynchronously through onPreparedEvent.
            engine.prepareContent(videoSpec, contentSession, mPlaybackSessionContext.getOutputSettings(),
                    mPlaybackSessionContext.getOfflineKeyId(), mPlaybackSessionContext.getDrmScheme(),
                    mPlaybackSessionContext.getRendererSchemeType(), mPlaybackSessionContext.isDashSession());
            // Marks `DAG_PREPARE` as ended once `prepareContent` returns, which may come before
            // the content is loaded.
            mPlaybackSessionResources.getLifecycleProfiler().end(LifecycleProfilerMetrics.DAG_PREPARE);

            // The micro trace step is reported as a success as soon as preparation has been
            // started, not when the loaded event arrives.
            if (mAloysiusMicroTraceReporter != null) {
                mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                        AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PreparePlaybackSession,
                        AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                        AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success,
                        null);
            }
        }
    }

    /**
     * Give the success event when the primary player is prepared.
     *
     * @param event the playback loaded event.
     */
    @Subscribe
    public void onPreparedEvent(final PlaybackLoadedEvent event) {
        // Holds the same mutex as `execute`, so this waits for setup to finish if the event
        // arrives early.
        synchronized (mStateMutex) {
            // Only the first loaded event after `execute` does any work. Later duplicates, or an
            // event after abort, find the flag false and are ignored.
            if (mIsStateActive) {
                mIsStateActive = false;

                // The context learns that the primary player is prepared before the content
                // session is changed and success is signalled.
                mPlaybackSessionContext.notifyPrimaryPlayerPrepared();

                // Restrict playback to content that has already been buffered.
                final ContentSession contentSession = mPlaybackSessionContext.getContentSession();
                // Throws `IllegalStateException` if the context no longer has a content session at
                // this point.
                Preconditions.checkState(contentSession != null);
                // Playback is restricted to buffered content only after the loaded event has
                // arrived.
                contentSession.setPlaybackRestrictedToBufferedContent(true);

                // Unregistering stops further loaded events from reaching this task once it has
                // succeeded.
                mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);

                // Success is signalled last, after the context and content session have been
                // updated.
                notifyTaskSuccess();
            }
        }
    }

    /**
     * Abort only undoes registration. It reports neither success nor failure.
     */
    @Override
    public void executeAbort() {
        synchronized (mStateMutex) {
            // Only acts if `execute` ran and no loaded event has consumed the flag; otherwise the
            // handler is already unregistered or was never registered.
            if (mIsStateActive) {
                mIsStateActive = false;
                mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
            }
        }
    }

    /**
     * Package-private setter for the active flag, taken under the same mutex as the task's other
     * state changes.
     */
    void setIsStateActive(final boolean isStateActive) {
        synchronized (mStateMutex) {
            mIsStateActive = isStateActive;
        }
    }

    /**
     * Package-private read of the active flag under the mutex, so it sees the latest value written
     * by any thread.
     */
    boolean getIsStateActive() {
        synchronized (mStateMutex) {
            return mIsStateActive;
        }
    }

}
