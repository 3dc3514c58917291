/*
 * Drives the loading phase of playback: on entry it binds the content session from a LoadAction,
 * starts the protocol at the requested or live-window position, initializes data forwarding and
 * subtitles, configures codecs and begins timing sample queueing. isContentReadyToWatch asks
 * whether playback can start from the stored resume time, and seeks during loading move that time
 * and flush the renderer and subtitles. Load-complete timing and the PlaybackLoadedEvent go
 * through tryReportLoadingComplete from handleReadyToWatch or onExit, guarded by mIsFeedingSamples
 * so they fire once per feeding period. Live streams whose first content URL is not DASH are
 * rejected.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayerBindState;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.LoadAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;

import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success;
import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.BufferFill;
import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.ConfigureVideoRendererCodecs;
import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.Licensing;
import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.LoadingSamples;
import static com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup;
import static com.amazon.avod.pmet.LifecycleProfilerMetrics.CONFIGURE_CODECS;
import static com.amazon.avod.pmet.LifecycleProfilerMetrics.QUEUEING_SAMPLES;

/**
 * Responsible for fetching samples before the first play event, and handles seek requests while loading.
 */
public class LoadingState extends BufferingBaseState {

    /**
     * Null-checked around the codec-configuration trace markers in onEnter.
     */
    private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Presentation position, in nanoseconds, from which loading must be able to start; set from
     * the protocol's start or seek result and read by isContentReadyToWatch.
     */
    private long mResumeTimeInNanoseconds = 0;

    /**
     * True between the first updateResumeTime and the next tryReportLoadingComplete; keeps the
     * queueing timers and BufferFill and LoadingSamples trace markers from being started twice or
     * stopped without a start.
     */
    private boolean mIsFeedingSamples = false;

    /**
     * Uses the Android ticker and the configured state-machine tick interval; the package-private
     * constructor lets both be supplied directly.
     */
    public LoadingState(@Nonnull final PlaybackStateDependencies dependencies,
                        @Nonnull final PlaybackStateContext context) {
        this(dependencies, context, Tickers.androidTicker(),
                dependencies.getConfig().getPlaybackStateMachineTickInterval());
    }

    LoadingState(@Nonnull final PlaybackStateDependencies dependencies,
                 @Nonnull final PlaybackStateContext context,
                 @Nonnull final Ticker ticker,
                 @Nonnull final TimeSpan tickInterval) {
        super(dependencies, context, ticker, tickInterval);
        mAloysiusMicroTraceReporter = dependencies.getAloysiusMicroTraceReporter();
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Loading;
    }

    @Override
    public void onEnter(@Nonnull final Action action) throws MediaException {
        // The superclass entry runs before the action type check, so a wrong action still reaches
        // the base class first.
        super.onEnter(action);

        Preconditions.checkArgument(action instanceof LoadAction, "Can only accept LoadAction in LoadingState!");

        final LoadAction loadAction = (LoadAction) action;
        final ContentSession contentSession = loadAction.getContentSession();
        // The session is stored in the shared context before later steps read it back from there,
        // such as checkForManifestSupport.
        mPlaybackStateContext.setContentSession(contentSession);
        contentSession.notifyPlayerBindStateChange(PlayerBindState.ATTACHED_LOADING);

        final VideoSpecification videoSpec = loadAction.getSpec();
        mPlaybackStateContext.setSpecification(videoSpec);

        TimeSpan startingPointInPresentation = videoSpec.getStartTime();

        // For live streams the start is snapped with resolveToTimeWindowBoundary: a LIVE_CACHE
        // session uses the specification's start time, and any other session type uses the content
        // session's start time.
        if (videoSpec.isLiveStream()) {
            final TimeSpan sessionStartTime = contentSession.getContext().getSessionType() !=
                    ContentSessionType.LIVE_CACHE
                            ? contentSession.getStartTime()
                            : videoSpec.getStartTime();
            startingPointInPresentation = resolveToTimeWindowBoundary(sessionStartTime, true);
        }

        final PlaybackSessionProtocol protocol = contentSession.getProtocol();
        final ContentSessionState sessionState = contentSession.getContext().getState();
        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.START_PROTOCOL);
        // The protocol may return a resume position other than the requested start; that returned
        // value, not the request, becomes the resume time below.
        final TimeSpan resumeTime = protocol.start(startingPointInPresentation);
        final VideoRenderer renderer = getRenderer();
        // The protocol is set on the context before the DataForwarder is initialized.
        mPlaybackStateContext.setProtocol(protocol);
        mPlaybackStateDependencies.getDataForwarder().initialize(protocol, sessionState);
        mPlaybackStateContext.getSubtitlesEngine()
                .initialize(mPlaybackStateDependencies.getEventTransport(),
                        new VideoPlaybackTimeline(renderer),
                        protocol,
                        contentSession.getContext().getStreamSelections());
        profiler.stop(ProfilerTags.START_PROTOCOL);

        if (mAloysiusMicroTraceReporter != null) {
            mAloysiusMicroTraceReporter.onMicroTraceEventStart(PlaybackStartup,
                    ConfigureVideoRendererCodecs,
                    Licensing,
                    null,
                    null);
        }

        mPlaybackStateContext.getLifecycleProfiler().start(CONFIGURE_CODECS);
        profiler.start(ProfilerTags.CONFIGURE_CODECS);
        // Quick-clip requests use their own surface creation timeout from the config; the returned
        // status flag is merged with earlier flags below.
        final int statusFlag = getRenderer().configureCodecs(protocol.getVideoConfig(),
                protocol.getAudioConfig(),
                protocol.isEncryptedContent(),
                contentSession.getContext().getContentBufferLookAheadSize(),
                contentSession.getContext().getRendererBufferTracker(),
                mPlaybackStateContext.getSpecification().isQuickClipRequest()
                        ? mPlaybackStateDependencies.getConfig()
                                .getPlayerSurfaceCreationTimeoutForQuickClips()
                        : mPlaybackStateDependencies.getConfig().getPlayerSurfaceCreationTimeout());

        final int existingFlags = mPlaybackStateContext.getRendererStatusFlags();
        // Bitwise OR keeps flags already recorded, e.g. existing 0b01 with returned 0b10 stores
        // 0b11; nothing here clears a bit.
        mPlaybackStateContext.setRendererStatusFlags(statusFlag | existingFlags);
        mPlaybackStateContext.getLifecycleProfiler().end(CONFIGURE_CODECS);

        profiler.stop(ProfilerTags.CONFIGURE_CODECS);

        if (mAloysiusMicroTraceReporter != null) {
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(PlaybackStartup,
                    ConfigureVideoRendererCodecs,
                    Licensing,
                    Success,
                    null);
        }

        // Runs after codec configuration; this is where sample-queueing timing and its trace
        // markers begin.
        updateResumeTime(resumeTime);

        // Throws ContentException only after the protocol and codecs are already set up, so a
        // rejected live manifest fails onEnter late.
        checkForManifestSupport();

        // With prewarming, rendering settings are required at this point, decryption is configured
        // here instead of in LaunchingState, and the renderer is resumed with first-frame-and-halt
        // set.
        if (shouldPrewarmRenderer()) {
            PlayerDLog.logf("Prewarming renderer in LoadingState");
            renderer.setRenderFirstFrameAndHalt(true);

            configureOutputDisplay(Preconditions.checkNotNull(loadAction.getRenderingSettings(),
                    "RenderingSettings must be nonnull in loading state when prewarming is enabled!"));
            configureDecryption(loadAction.getOfflineKeyId(),
                    loadAction.getDrmScheme(),
                    loadAction.getRendererSchemeType(),
                    loadAction.isDash());

            renderer.resume();
        }

    }

    @Override
    public void onExit() throws MediaException {
        // Reporting happens after the superclass exit; if handleReadyToWatch already reported, the
        // cleared flag makes this a no-op.
        super.onExit();

        tryReportLoadingComplete();
    }

    @Override
    protected boolean isContentReadyToWatch() {
        // Depends on mResumeTimeInNanoseconds, so a seek during loading changes what counts as
        // ready.
        return canStartFromTimeInNanos(mResumeTimeInNanoseconds);
    }

    @Override
    protected PlaybackState handleSeekAction(@Nonnull final SeekAction seekAction,
                                             @Nonnull final PlaybackState currentState) throws MediaException {
        TimeSpan toTime = seekAction.getToTime();

        if (mPlaybackStateContext.getSpecification().isLiveStream()) {
            // Live seeks are snapped to the time window like the initial start, but with false as
            // the boundary argument instead of true.
            toTime = resolveToTimeWindowBoundary(toTime, false);
        }

        // The protocol's actual seek result, not the requested time, becomes the new resume time.
        final TimeSpan actualResumeTime = getPlaybackSessionProtocol().seekTo(toTime, false);

        // Both flushes run before the new resume time is stored, so the position update follows
        // them.
        getRenderer().flush();
        getSubtitlesEngine().flush(false);

        updateResumeTime(actualResumeTime);

        return null;
    }

    @Override
    protected void handleReadyToWatch() {
        super.handleReadyToWatch();

        // Reports completion before waitForNextAction, so the loaded event is posted before the
        // machine waits.
        tryReportLoadingComplete();
        waitForNextAction();
    }

    /**
     * Sets the readiness target, the timeline's observed time and the protocol play position to
     * the same nanosecond value, e.g. a 90 s resume stores 90,000,000,000 in all three.
     */
    private void updateResumeTime(@Nonnull final TimeSpan resumeTime) {
        mResumeTimeInNanoseconds = resumeTime.getTotalNanoSeconds();
        getTimeline().setObservedTimeInNanos(mResumeTimeInNanoseconds);
        getPlaybackSessionProtocol().setPlayPositionInNanos(mResumeTimeInNanoseconds);

        // Only a call made while not feeding starts timers and traces; a later seek updates
        // positions without restarting them, so load timing spans the whole loading phase.
        if (!mIsFeedingSamples) {
            mPlaybackStateContext.getLifecycleProfiler().start(QUEUEING_SAMPLES);
            getProfiler().start(ProfilerTags.QUEUEING_SAMPLES);
            mAloysiusMicroTraceReporter.onMicroTraceEventStart(PlaybackStartup,
                    BufferFill,
                    null,
                    null,
                    null);
            mAloysiusMicroTraceReporter.onMicroTraceEventStart(PlaybackStartup,
                    LoadingSamples,
                    BufferFill,
                    null,
                    null);
            mIsFeedingSamples = true;
        }
    }

    @Override
    protected void sendBufferStatusEvents(final float totalMillis) {
        // No buffer status events are sent while loading.
    }

    /**
     * Stops the lifecycle and profiler timers and both trace markers, then posts a
     * PlaybackLoadedEvent at the current playback time to listeners and to the event reporter, and
     * clears the flag so a repeat call does nothing.
     */
    private void tryReportLoadingComplete() {
        if (mIsFeedingSamples) {
            mPlaybackStateContext.getLifecycleProfiler().end(QUEUEING_SAMPLES);
            getProfiler().stop(ProfilerTags.QUEUEING_SAMPLES);
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(PlaybackStartup,
                    BufferFill,
                    null,
                    Success,
                    null);
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(PlaybackStartup,
                    LoadingSamples,
                    BufferFill,
                    Success,
                    null);

            final PlaybackLoadedEvent event = new PlaybackLoadedEvent(new TimeSpan(getPlaybackTimeInNanoseconds()),
                    mPlaybackStateContext.getContentSession().getConsumptionId());
            postEvent(event);
            getPlaybackEventReporter().handlePlaybackLoadedEvent(event);
            mIsFeedingSamples = false;
        }
    }

    /**
     * Only the first content URL is checked; a null URL set or an empty list skips the check, and
     * non-live content passes with any manifest type.
     */
    private void checkForManifestSupport() throws ContentException {
        final AudioVideoUrls audioVideoUrls = mPlaybackStateContext.getContentSession().getAudioVideoUrls();
        if (audioVideoUrls != null && !audioVideoUrls.getContentUrls().isEmpty()) {
            final ContentUrl contentUrl = audioVideoUrls.getContentUrls().get(0);

            // Live streams are only supported with DASH manifests.
            if (mPlaybackStateContext.getSpecification().isLiveStream() && !ContentUrl.isDashUrl(contentUrl.getUrl())) {
                PlayerDLog.errorf("Unsupported non-dash manifest for live stream!");
                throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST,
                        "Unsupported non-dash manifest for live stream!");
            }
        }

    }

    /**
     * Profiler tag names for spans in this class; each start in this class is paired with a stop
     * using the same tag.
     */
    private static class ProfilerTags {
        public static final String CONFIGURE_CODECS = "VideoRenderer.configureCodecs";
        public static final String START_PROTOCOL = "PlaybackSessionProtocol.start";
        public static final String QUEUEING_SAMPLES = "QueueingSamples";
    }
}
