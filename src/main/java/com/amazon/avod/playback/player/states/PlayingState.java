/*
 * Implements the Playing state of the playback engine's state machine. onEnter accepts only a
 * PlayAction and resumes the renderer. On its first entry it posts the playback-start event and a
 * batch of start-time diagnostics. On a later entry into a live stream it first checks that the
 * playback position lies inside the live time window, and enqueues a corrective SeekAction if it
 * does not. onExecute runs once per state-machine tick: it posts resume, status, aspect-ratio and
 * bitrate events, feeds samples and subtitles to the renderer, and moves the machine on by
 * enqueueing a PauseAction at end of stream or a BufferAction when the renderer runs dry. Timing
 * is shared through mTimeOfLastStatusEventInNanoseconds (set by onEnter, advanced by the status
 * logic) and the one-shot flags for the start, resume and completion events.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.PlayerBindState;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.InvalidRendererTimestampException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsLogType;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.config.PlayerConfigurationDiagnostics;
import com.amazon.avod.playback.event.playback.BitrateChangeEvent;
import com.amazon.avod.playback.event.playback.HeuristicTreatmentUpdateEvent;
import com.amazon.avod.playback.event.playback.PlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.event.playback.VideoAspectRatioChangeEvent;
import com.amazon.avod.playback.player.LiveManifestUrlParser;
import com.amazon.avod.playback.player.LowFpsChecker;
import com.amazon.avod.playback.player.PlaybackLiveTimeWindowTracker;
import com.amazon.avod.playback.player.PlaybackPerformanceReporter;
import com.amazon.avod.playback.player.RendererActivityWatchdog;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.BufferAction;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PmetLifecycleProfilerReporter;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.model.internal.AudioAdaptationSetSwitchContext;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.qos.reporter.QosLifecycleProfilerReporter;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents playing state where the playback has started and is currently playing.
 */
public final class PlayingState extends PlaybackEngineState {

    /**
     * Tolerance for comparing aspect ratios in sendVideoAspectRatioChangeEvent. A change from
     * 1.777 to 1.78 (difference 0.003) is ignored, while a change from 1.78 to 2.39 (difference
     * 0.61) posts an event.
     */
    private static final Double DELTA = 0.01;
    /**
     * The time in nanoseconds of the last position status event.
     */
    private long mTimeOfLastStatusEventInNanoseconds = Long.MAX_VALUE;
    /**
     * This checks for rendered frames that are below an acceptable threshold of frame rate.
     */
    private final LowFpsChecker mFpsChecker;

    /**
     * Validates the renderer timestamps on every tick.
     */
    private final RendererActivityWatchdog mRendererActivityWatchdog;

    /**
     * Indicates whether the playback complete event was passed to the infrastructure.
     */
    private boolean mSentPlaybackCompletedEvent = false;

    /**
     * Indicates whether the playback start event was passed to the infrastructure.
     */
    private boolean mSentPlaybackStartEvent = false;

    /**
     * If playback has been suspended, we will send a resume event. This field indicates
     * if resume event for the current playback session was sent.
     */
    private boolean mSentResumeEvent = false;

    /**
     * The playback time that must pass after the last status event before sending a ResumeEvent.
     */
    private final long mTimeToRenderedBeforePostingResumeInNanoseconds;

    /**
     * The time period between status event posts (in nanoseconds).
     */
    private final long mStatusEventIntervalInNanoseconds;

    /**
     * If we are in non-frame accurate devices, then we need to send special events to handle aspect ratio changes.
     */
    private final boolean mIsNonFrameAccurateAspectRatioHandlingEnabled;

    /**
     * The most recent aspect ratio we sent out.
     */
    private double mLastVideoAspectRatio;

    /**
     *  Used for handling LiveOutOfTimeWindow use case
     */
    private final PlaybackLiveTimeWindowTracker mPlaybackLiveTimeWindowTracker;

    /**
     * Indicates whether to log video stream metaData on current playback on startup
     */
    private final boolean mShouldReportMetaData;

    /**
     * The time to sleep in between playback state machine ticks.
     */
    private final int mSleepTimeMillis;

    /**
     * Aloysius Reporting Tool
     */
    private final AloysiusReportingExtensions mREX;

    /**
     * Indicator for feature flag reporter.
     */
    private final boolean mFeatureFlagsReporterEnabled;

    /**
     * Server-side reporter for some Playback related situations
     */
    private final PlaybackInsightsEventReporter mPlaybackInsights;

    /**
     * Last known values of bitrates for audio and video.
     */
    @Nonnull
    private final Map<SampleType, Integer> mLastBitrates;

    /**
     * Wrapper for device specific rendering logic.
     */
    @Nonnull
    private final VideoRenderer mRenderer;

    /**
     * Full constructor taking every collaborator explicitly; the public two-argument constructor
     * builds them from the dependencies' config. Null checks cover the checker, watchdog, tracker,
     * reporting extensions and insights reporter. The TimeSpan arguments and the performance
     * reporter are dereferenced directly here, so they must be non-null as well.
     */
    PlayingState(
            @Nonnull final PlaybackStateDependencies playbackStateDependencies,
            @Nonnull final PlaybackStateContext playbackStateContext,
            @Nonnull final LowFpsChecker fpsChecker,
            @Nonnull final RendererActivityWatchdog rendererActivityWatchdog,
            @Nonnull final TimeSpan timeToRenderBeforePostingResume,
            final boolean shouldReportMetaData,
            @Nonnull final TimeSpan sleepTime,
            @Nonnull final TimeSpan statusReportingInterval,
            final boolean isNonFrameAccurateAspectRatioHandlingEnabled,
            @Nonnull final PlaybackPerformanceReporter playbackPerformanceReporter,
            @Nonnull final Ticker androidTicker,
            @Nonnull final PlaybackLiveTimeWindowTracker playbackLiveTimeWindowTracker,
            @Nonnull final AloysiusReportingExtensions rex,
            final boolean featureFlagsReporterEnabled,
            @Nonnull final PlaybackInsightsEventReporter playbackInsightsEventReporter) {
        super(playbackStateDependencies, playbackStateContext, androidTicker);
        mFpsChecker = Preconditions.checkNotNull(fpsChecker, "checker");
        mRendererActivityWatchdog =
                Preconditions.checkNotNull(rendererActivityWatchdog, "rendererActivityWatchdog");
        // Both intervals are stored in nanoseconds so sendEventsOnExecute can compare them
        // directly with differences of playback time.
        mTimeToRenderedBeforePostingResumeInNanoseconds = timeToRenderBeforePostingResume.getTotalNanoSeconds();
        mStatusEventIntervalInNanoseconds = statusReportingInterval.getTotalNanoSeconds();
        mIsNonFrameAccurateAspectRatioHandlingEnabled = isNonFrameAccurateAspectRatioHandlingEnabled;
        mPlaybackLiveTimeWindowTracker =
                Preconditions.checkNotNull(playbackLiveTimeWindowTracker, "playbackLiveTimeWindowTracker");
        mShouldReportMetaData = shouldReportMetaData;
        // Narrowed to an int millisecond count, the form passed to sleep() in onExecute.
        mSleepTimeMillis = (int)sleepTime.getTotalMilliseconds();
        mREX = Preconditions.checkNotNull(rex, "rex");
        mFeatureFlagsReporterEnabled = featureFlagsReporterEnabled;
        mPlaybackInsights = Preconditions.checkNotNull(playbackInsightsEventReporter, "playbackInsightsEventReporter");
        // Both sample types start at -1, so the first positive bitrate the renderer reports always
        // differs and posts a BitrateChangeEvent with -1 as the previous value. Seeding both keys
        // also means get() in sendBitrateChangeEvent finds a value for these two types, which the
        // int unboxing there depends on.
        mLastBitrates = Maps.newEnumMap(SampleType.class);
        mLastBitrates.put(SampleType.AUDIO_SAMPLE, -1);
        mLastBitrates.put(SampleType.VIDEO_SAMPLE, -1);
        // The renderer is fetched once and cached, and the performance reporter is registered as
        // its listener, so rendering events reach that reporter.
        mRenderer = getRenderer();
        mRenderer.addListener(playbackPerformanceReporter);


    }

    /**
     * Constructor - sets dependencies for the class starting from a minimal set of (other) dependencies defining all
     * the rest.
     */
    public PlayingState(
            @Nonnull final PlaybackStateDependencies playbackStateDependencies,
            @Nonnull final PlaybackStateContext playbackStateContext) {
        // Builds each collaborator from the dependencies and from singletons. Non-frame-accurate
        // aspect-ratio handling is turned on only when the config enables it and the renderer's
        // capability detector reports no frame-accurate variable aspect-ratio support.
        this(
                playbackStateDependencies,
                playbackStateContext,
                new LowFpsChecker(
                        playbackStateDependencies.getConfig(),
                        playbackStateDependencies.getEventTransport()),
                new RendererActivityWatchdog(
                        playbackStateDependencies.getConfig(),
                        playbackStateDependencies.getRendererScheme()),
                playbackStateDependencies.getConfig().getTimeToRenderBeforePostingResume(),
                playbackStateDependencies.getConfig().getShouldReportStreamMetaData(),
                playbackStateDependencies.getConfig().getPlaybackStateMachineTickInterval(),
                playbackStateDependencies.getConfig().getPlaybackStatusEventIntervalMillis(),
                playbackStateDependencies.getConfig().isNonFrameAccurateAspectRatioHandlingEnabled() &&
                        !playbackStateDependencies.getRendererScheme().getCapabilityDetector().supportsFrameAccurateVariableAspectRatioHandling(),
                new PlaybackPerformanceReporter(playbackStateDependencies.getEventTransport()),
                Tickers.androidTicker(),
                new PlaybackLiveTimeWindowTracker(playbackStateDependencies.getConfig()),
                AloysiusReportingExtensions.getInstance(),
                AloysiusConfig.getInstance().featureFlagsReporterEnabled(),
               PlaybackInsightsEventReporter.getInstance()
        );
    }

    /**
     * Identifies this state to the state machine as Playing. getState() is also passed as the
     * state on the SeekActions that onEnter enqueues.
     */
    @Override
    public PlaybackState getState() {
        return PlaybackState.Playing;
    }

    /**
     * The sequence is: start image downloads and notify heuristics; on re-entry into a live
     * stream, check the position against the time window; then bind, resume the renderer and reset
     * the timing baselines. Only on the first entry does it post the start event and diagnostics.
     * It always ends by clearing the resume flag and notifying the context that playback started,
     * unless a corrective seek returned early.
     */
    @Override
    public void onEnter(@Nonnull final Action action) throws MediaException {
        // Any other action type fails with IllegalArgumentException. The message is formatted
        // eagerly, even when the check passes.
        Preconditions.checkArgument(action instanceof PlayAction,
                String.format(Locale.US, "Unhandled action of type %s sent to PlayingState",
                        action.getClass().getSimpleName()));

        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        // The session is expected to exist from LoadingState; a null session throws
        // NullPointerException here, before any other work.
        Preconditions.checkNotNull(contentSession,
                "Content session should be initialized in LoadingState before PlayingState");

        // Thumbnail image downloading starts only for an active session whose protocol supplies a
        // downloader. An inactive session only logs a warning, and entry continues.
        if (contentSession.isActive()) {
            final ImageDownloader imageDownloader = contentSession.getProtocol().getImageDownloader();
            if (imageDownloader != null) {
                imageDownloader.start();
            }
        } else {
            PlayerDLog.warnf("ContentSession is not active, can not start ImageDownloader");
        }

        // Heuristics may be null. Every use below guards against that, and the start block
        // substitutes fixed identifier strings.
        final Heuristics heuristics = mPlaybackStateContext.getContentSession().getContext().getHeuristics();
        if (heuristics != null) {
            heuristics.onPlaybackStateChange(HeuristicsPlaybackState.Playing);
        }

        PlayAction playAction = (PlayAction) action;
        // Integer division truncates: 1,999,999 ns becomes 1 ms. This millisecond value is
        // compared with the live window borders below.
        long playbackTimeInMs = getPlaybackTimeInNanoseconds() / NANOSECONDS_IN_A_MILLISECOND;
        PlayerDLog.logf("Entering playing state current time (ms): %d", playbackTimeInMs);

        // The window check runs only on re-entry, once the start event has been sent, and only for
        // live streams. A first entry always goes straight on to start playback.
        if (mSentPlaybackStartEvent && mPlaybackStateContext.getSpecification().isLiveStream()) {
            long offsetFromEpochToManifestStart = contentSession
                    .getContext()
                    .getManifest()
                    .getAvailabilityStartTimeMillis();
            // The borders are converted from epoch milliseconds to manifest-relative milliseconds,
            // the same base as playbackTimeInMs. Example: an availability start of 1,000,000 and a
            // window of 1,060,000 to 1,120,000 give borders of 60,000 and 120,000.
            long startBorderMs = contentSession.getTimeWindowStartMillis() - offsetFromEpochToManifestStart;
            long endBorderMs = contentSession.getTimeWindowEndMillis() - offsetFromEpochToManifestStart;
            // Resuming from buffering uses its own seek cause
            SeekAction.SeekCause seekCause;
            if (playAction.getOutgoingState() == PlaybackState.Buffering) {
                seekCause = SeekAction.SeekCause.LIVE_OUT_OF_WINDOW_BUFFER;
            } else {
                seekCause = SeekAction.SeekCause.LIVE_OUT_OF_WINDOW;
            }
            // Past the live edge: with the example borders, a position of 130,000 ms enqueues a
            // seek to 120,000 ms. Returning skips the bind, the renderer resume and the rest of
            // entry, so the enqueued seek drives the next transition.
            if (playbackTimeInMs > endBorderMs) {
                enqueueAction(new SeekAction(TimeSpan.fromMilliseconds(endBorderMs),
                                             getState(),
                                             seekCause));
                return;
            } else if (playbackTimeInMs < startBorderMs) {
                long timeWindowStartThresholdInMs = mPlaybackLiveTimeWindowTracker.getTimeWindowStartThreshold();
                enqueueAction(new SeekAction(TimeSpan.fromMilliseconds(startBorderMs + timeWindowStartThresholdInMs),
                                             getState(),
                                             seekCause));
                PlayerDLog.logf("SeekAction enqueued with TimeWindowStartThresholdInMs: %s", timeWindowStartThresholdInMs);
                return;
            } else {
                // Playback is inside the live time window: report the threshold and disable it for this session
                mPlaybackStateDependencies.getEventTransport()
                                          .postEvent(new AloysiusDiagnosticEvent("LiveWindowStartTimeThreshold",
                                                  String.format(Locale.US, "TimeWindowStartThresholdInMs: %s ",
                                                                mPlaybackLiveTimeWindowTracker
                                                                        .getCurrentLiveWindowStartThreshold()),
                                                  AloysiusDiagnosticsState.Discrete));
                // The same threshold text goes to the QoS playback event reporter as an
                // Information metric, alongside the Aloysius diagnostic posted just above.
                mPlaybackStateContext.getContentSession()
                                     .getContext()
                                     .getPlaybackEventReporter()
                                     .reportMetric(QOSEventName.Information.toString(),
                                                   "LiveWindowStartTimeThreshold",
                                                   null,
                                                   String.format(Locale.US, "TimeWindowStartThresholdInMs: %s ",
                                                                 mPlaybackLiveTimeWindowTracker
                                                                         .getCurrentLiveWindowStartThreshold()),
                                                   null);

                mPlaybackLiveTimeWindowTracker.disableCurrentSessionTimeWindowStartThreshold();
            }
        }

        // Reached only when no corrective seek was enqueued, so the session is marked attached and
        // loaded just before rendering resumes.
        mPlaybackStateContext.getContentSession().notifyPlayerBindStateChange(
                PlayerBindState.ATTACHED_LOADED);

        final MediaProfiler profiler = getProfiler();

        // The renderer resume is timed in the profiler under the ResumeRenderer tag.
        profiler.start(ProfilerTags.RESUME_RENDERER);
        mRenderer.resume();
        profiler.stop(ProfilerTags.RESUME_RENDERER);

        // The entry time replaces the initial Long.MAX_VALUE and becomes the shared baseline.
        // sendEventsOnExecute measures both the resume delay and the status interval from it, and
        // the FPS checker and activity watchdog are reset with the same value.
        mTimeOfLastStatusEventInNanoseconds = getPlaybackTimeInNanoseconds();

        mFpsChecker.reset(mTimeOfLastStatusEventInNanoseconds);
        mRendererActivityWatchdog.reset(mTimeOfLastStatusEventInNanoseconds);

        // First entry only. This block runs at most once per state object, because nothing in this
        // class ever sets mSentPlaybackStartEvent back to false.
        if (!mSentPlaybackStartEvent) {

            final int rendererStatusFlags = mPlaybackStateContext.getRendererStatusFlags();

            final ContentSessionContext contentSessionContext =
                    mPlaybackStateContext.getContentSession().getContext();
            // Fallback identifiers are used when no heuristics are configured, so the start event
            // and the treatment update always carry non-null settings and profile ids.
            final String heuristicSettingsId = heuristics == null
                    ? "HeuristicsSettingsIdG2S2"
                    : heuristics.getSettingsId();
            final String profileId = heuristics == null
                    ? "HeuristicsProfileNotFound"
                    : heuristics.getProfileId();
            final String orchestratorTreatmentName = heuristics == null
                    ? "HeuristicsOrchestratorTreatmentNotFound"
                    : heuristics.getOrchestratorTreatmentName();

            final StreamSelections streamSelections = contentSessionContext.getStreamSelections();

            // Records the starting audio adaptation set (codec FourCC, start bitrate and selection
            // parameters), so the start event describes the audio choice at stream start.
            AudioAdaptationSetSwitchContext initialAudioAdaptationSetSwitchContext =
                    new AudioAdaptationSetSwitchContext(streamSelections.getAudioStream().getFourCC(),
                            streamSelections.getStartAudioQualityLevel().getBitrate(),
                            "AudioAdaptationSetChange-Streamstart",
                            streamSelections.getSelectionParams());

            PlayerDLog.devf("posting PlaybackStartEvent, event bus instance: %s", mPlaybackStateDependencies.getEventTransport());

            RendererSchemeType rendererSchemeType = mPlaybackStateDependencies.getRendererScheme().getSchemeType();
            // The event timestamp is the entry playback time. The same timestamp is later handed
            // to the playback event reporter through getEventTimeStamp.
            PlaybackStartEvent playbackStartEvent = new PlaybackStartEvent(new TimeSpan(mTimeOfLastStatusEventInNanoseconds),
                mPlaybackStateDependencies.getRendererScheme().getCapabilityDetector().getDeviceCapability(),
                    null,
                    rendererStatusFlags,
                    rendererSchemeType.name(),
                    mPlaybackStateContext.getDecryptionContext().getDrmScheme().name(),
                    getRenderer().getRendererDiagnosticInfo(),
                    heuristicSettingsId,
                    profileId,
                    initialAudioAdaptationSetSwitchContext,
                    streamSelections,
                    contentSessionContext.getManifest().isHdr(),
                    getConsumptionId(),
                    getAudioTrackId(),
                    getManifestLanguageCode(),
                    getMetadataLanguageCode(),
                    mPlaybackStateContext.getSpecification().isLiveStream(),
                    mPlaybackStateContext.getSpecification().isRapidRecapRequest(),
                    contentSessionContext.getContentStoreType(),
                    getAudioFormat(),
                    getAudioCodec());

            postEvent(playbackStartEvent);
            //report player configuration to heuristics for analysis.
            final HeuristicTreatmentUpdateEvent hteu = new HeuristicTreatmentUpdateEvent(
                    contentSessionContext.getAudioVideoUrls().getCompositePlaybackSettings().getPlaybackSettings(),
                    heuristicSettingsId,
                    heuristics != null ? heuristics.getAlgorithm().toString() : null,
                    profileId,
                    orchestratorTreatmentName
            );
            // The heuristics reporter receives the composite playback settings and the treatment
            // identifiers; the algorithm name is null when there are no heuristics.
            getHeuristicsReporter().handleHeuristicTreatmentUpdate(hteu);

            // 1 for the MediaDrm and software PlayReady renderer schemes, 0 otherwise
            final int drmPathFlag = rendererSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM
                    || rendererSchemeType == RendererSchemeType.MEDIACODEC_SOFTWAREPLAYREADY ?
                    1 : 0;

            // DRM paths skip this report when playback start is configured to be reported on first frame render
            if (!mPlaybackStateDependencies.getConfig().shouldReportPlaybackStartOnFirstFrameRender()
                    || drmPathFlag == 0) {
                // Example: with a MEDIACODEC_MEDIADRM scheme and first-frame reporting enabled,
                // the flag is 1 and this call is skipped. Any other scheme, or that setting turned
                // off, reports the start here with the lifecycle profiler.
                getPlaybackEventReporter().handlePlaybackStartEvent(playbackStartEvent.getEventTimeStamp(),
                        mPlaybackStateContext.getLifecycleProfiler());
            }

            // Lifecycle metrics are reported right after the start event, and the profiler timer
            // is then reset.
            reportLifecycleProfilerMetrics();

            // Post the live lookback metadata once per playback start
            mPlaybackStateDependencies.getEventTransport().postEvent(
                    mPlaybackStateContext.getSpecification().getLiveLookbackMetadata());

            // Emits a QA log entry derived from the renderer status flags captured for the start
            // event.
            QALog.newQALog(VideoRenderer.RendererStatusFlags.getQAEvent(rendererStatusFlags));

            VideoSpecification videoSpecification = mPlaybackStateContext.getSpecification();
            if (videoSpecification != null) {
                // For live streams, the lookback metadata and the manifest URL type also go to the
                // Aloysius reporting extensions.
                if (videoSpecification.isLiveStream()) {
                    mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataLookback,
                            videoSpecification.getLiveLookbackMetadata().toString());
                    parseAndReportManifestUrlType();
                }

                // The disable-HDR status is reported only when the feature-flag reporter is
                // enabled in config and the extensions supply a reporter.
                if (mFeatureFlagsReporterEnabled && mREX.getAloysiusFeatureFlagsReporter() != null) {
                    mREX.getAloysiusFeatureFlagsReporter().reportDisableHDRStatus(videoSpecification.shouldDisableHDR());
                }
            }
            // Set before the optional metadata logging, so the start event counts as sent even if
            // that logging throws.
            mSentPlaybackStartEvent = true;

            // Log the stream metadata as a one line string when stream playback starts.
            if (mShouldReportMetaData) {
                // DAG and SSAI appear as fixed true values in the string. PVOR and ROD come from
                // the global configuration diagnostics singleton, and the app instance id comes
                // from the playback event reporter.
                final String metaDataMessage = String
                        .format(Locale.US,
                                "isPatternTemplateManifest:%s, is_live:%s, is_dynamic:%s, manifest_refresh_enabled:%s, title:%s, appInstanceId:%s, DAG:true, PVOR:%s, ROD:%s, SSAI:true",
                                contentSessionContext.getManifest().isPatternTemplateManifest(),
                                mPlaybackStateContext.getSpecification().isLiveStream(),
                                contentSessionContext.getManifest().isDynamic(),
                                contentSessionContext
                                        .isManifestRefreshEnabledForLive(),
                                mPlaybackStateContext.getSpecification().getTitleId(),
                                getPlaybackEventReporter().getAppInstanceId(),
                                PlayerConfigurationDiagnostics.getInstance().isPVOREnabled(),
                                PlayerConfigurationDiagnostics.getInstance().isRODEnabled());

                mPlaybackStateDependencies.getEventTransport().postEvent(new AloysiusDiagnosticEvent("StreamMetaData", metaDataMessage,
                        AloysiusDiagnosticsState.Discrete));

                // Report the same values to playback insights
                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.IS_PATTERN_TEMPLATE_MANIFEST,
                        contentSessionContext.getManifest().isPatternTemplateManifest()
                );
                // Each field of the metadata string that has an insights log type gets its own
                // entry, all sharing the interaction reporter's media event context. The app
                // instance id, DAG, PVOR and ROD have no insights entry here.
                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.IS_LIVE,
                        mPlaybackStateContext.getSpecification().isLiveStream()
                );

                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.IS_DYNAMIC_MANIFEST,
                        contentSessionContext.getManifest().isDynamic()
                );

                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.MANIFEST_REFRESH_ENABLED,
                        contentSessionContext.isManifestRefreshEnabledForLive()
                );

                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.TITLE_ID,
                        mPlaybackStateContext.getSpecification().getTitleId()
                );

                // SSAI is always reported as true
                mPlaybackInsights.reportLogEvent(
                        getInteractionReporter().getMediaEventContext(),
                        PlaybackInsightsLogType.IS_SSAI,
                        true
                );

            }
        }
        // Cleared on every entry that gets this far, so each return to Playing (for example after
        // buffering or a pause) gets its own ResumeEvent once enough playback time has passed.
        mSentResumeEvent = false;
        mPlaybackStateContext.notifyPlaybackStarted();
    }

    /**
     * One tick of playback. It resolves a pending stream seek-over, posts periodic events, runs
     * the frame-rate and renderer-activity checks, and finishes at end of stream. Otherwise it
     * forwards samples and subtitles, then decides whether to sleep, keep going or switch to
     * buffering.
     */
    @Override
    public void onExecute() throws MediaException {
        final long playbackTimeInNanoseconds;

        // Seek-over handling is tried only when both audio and video have a pending seek-over
        // exception. If it is handled, the tick ends before any events or sample forwarding.
        if (mPendingAudioStreamSeekOverException != null && mPendingVideoStreamSeekOverException != null
                && attemptToHandleStreamSeekOver()) {
            return;
        }

        // Playback time is read once per tick and reused by every check and event below, so they
        // all agree on the position.
        playbackTimeInNanoseconds = getPlaybackTimeInNanoseconds();
        sendEventsOnExecute(playbackTimeInNanoseconds);
        mFpsChecker.validateRenderedTimesMatchRealTime(playbackTimeInNanoseconds);
        mRendererActivityWatchdog.validateRendererTimestamp(playbackTimeInNanoseconds);

        // End of stream needs both conditions: the streams have reached their end and the renderer
        // has no samples left. A PauseAction is enqueued on every tick that meets them.
        if (mRenderer.haveStreamsReachedEnd() &&
                    mRenderer.isOutOfSamples()) {
            enqueueAction(new PauseAction());

            // The completed event is posted at most once per state object. Without a content
            // session, the event is built without the session context.
            if (!mSentPlaybackCompletedEvent) {
                if (mPlaybackStateContext.getContentSession() != null) {
                    postEvent(new PlaybackCompletedEvent(new TimeSpan(playbackTimeInNanoseconds),
                            false,
                            mPlaybackStateContext.getContentSession().getContext()));
                } else {
                    postEvent(new PlaybackCompletedEvent(new TimeSpan(playbackTimeInNanoseconds)));
                }
                mSentPlaybackCompletedEvent = true;
            }
            return;
        }

        final RendererSampleReceiver.ForwardSampleReturnCode returnCode;
        final boolean success;

        returnCode = forwardSampleToRenderer();
        // The tick succeeds when shouldDiscontinueExecution rejects the return code. On failure,
        // the tick does nothing further.
        success = !shouldDiscontinueExecution(returnCode);

        if (success) {
            forwardSubtitlesToSubtitleEngine(playbackTimeInNanoseconds);

            // The protocol's play position is updated only on successful ticks, and always with
            // this tick's playback time.
            getPlaybackSessionProtocol().setPlayPositionInNanos(playbackTimeInNanoseconds);

            // Yield when the renderer is full or no samples are available
            if (returnCode == RendererSampleReceiver.ForwardSampleReturnCode.RENDERER_BUFFER_FULL
                    || returnCode == RendererSampleReceiver.ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE) {
                sleep(mSleepTimeMillis);
            }

            // Running dry when content management did not report buffering is unexpected, so a
            // retriable error event is posted before buffering. A CONTENT_BUFFERING code goes
            // straight to the buffering logic.
            if (mRenderer.needsMoreSamplesToContinuePlaying()) {

                if (returnCode != RendererSampleReceiver.ForwardSampleReturnCode.CONTENT_BUFFERING) {
                    final String msg = "Renderer ran out of data " +
                            "without content management reporting buffering, return code: %s";
                    PlayerDLog.warnf(msg, returnCode);
                    postEvent(new RetriablePlaybackErrorEvent(new TimeSpan(playbackTimeInNanoseconds),
                            new PlaybackException("Renderer ran out of data without content management reporting buffering.")));
                }

                // The renderer ran out of data; if playback cannot resume from the current time,
                // make sure downloads can continue before buffering.
                if (!canResumeFromTimeInNanos(playbackTimeInNanoseconds)) {

                    // The || short-circuits. waitForContentViewUpdates is called only when
                    // playback is not restricted to buffered content, and hasDownloadErrors only
                    // when that wait returned true. Any true term leads to ensureDataConnection.
                    if (mPlaybackStateContext.getContentSession().getContext().getState()
                            .isPlaybackRestrictedToBufferedContent() ||
                            !waitForContentViewUpdates() ||
                            hasDownloadErrors()) {

                        ensureDataConnection();

                    }
                }
                // Buffering is always enqueued once the renderer needs more samples, whether or
                // not the data connection was checked.
                enqueueAction(new BufferAction());
                return;
            } else if (returnCode == RendererSampleReceiver.ForwardSampleReturnCode.CONTENT_BUFFERING) {
                sleep(mSleepTimeMillis);
            }
        }
    }

    /**
     * Only tells heuristics that playback stopped. The one-shot flags and the timing baseline are
     * left for the next entry to reset or reuse.
     */
    @Override
    public void onExit() {

        final Heuristics heuristics = mPlaybackStateContext.getContentSession().getContext().getHeuristics();
        if (heuristics != null) {
            heuristics.onPlaybackStateChange(HeuristicsPlaybackState.NotPlaying);
        }

    }

    /**
     * Called once per tick with that tick's playback time. Math.abs makes a backward jump count as
     * elapsed distance: a last status at 30 s and a current time of 20 s give 10 s. The resume
     * check runs before the status block moves the shared baseline, so it measures from the last
     * status event or from the entry time.
     */
    private void sendEventsOnExecute(final long playbackTimeInNanoseconds) {
        final long timeSinceLastStatusNanos =
                Math.abs(playbackTimeInNanoseconds - mTimeOfLastStatusEventInNanoseconds);

        // Example: with a 2 s threshold and entry at 100 s, the ResumeEvent posts on the first
        // tick past 102 s, unless a status event moved the baseline first. The event goes to both
        // the event bus and the playback event reporter.
        if (!mSentResumeEvent &&
                timeSinceLastStatusNanos > mTimeToRenderedBeforePostingResumeInNanoseconds) {

            final ResumeEvent event = new ResumeEvent(new TimeSpan(playbackTimeInNanoseconds));
            postEvent(event);
            getPlaybackEventReporter().handleResumeEvent(event);
            mSentResumeEvent = true;
        }

        // Status and aspect-ratio events share one cadence, and the baseline advances only when
        // they fire. With a 1 s interval from 100 s, they fire on the first tick beyond 101 s.
        if (timeSinceLastStatusNanos > mStatusEventIntervalInNanoseconds) {
            sendStatusEvent(playbackTimeInNanoseconds);
            sendVideoAspectRatioChangeEvent(playbackTimeInNanoseconds);
            mTimeOfLastStatusEventInNanoseconds = playbackTimeInNanoseconds;
        }

        // Bitrate changes are checked on every tick, independent of the status interval.
        sendBitrateChangeEvent(playbackTimeInNanoseconds, SampleType.AUDIO_SAMPLE);
        sendBitrateChangeEvent(playbackTimeInNanoseconds, SampleType.VIDEO_SAMPLE);
    }

    /**
     * Builds a QoS reporter over the session's playback event reporter and sends the lifecycle
     * metrics to it and to a PMET reporter, tagged with the content-type pivot. It then resets the
     * profiler timer.
     */
    private void reportLifecycleProfilerMetrics() {
        final QosLifecycleProfilerReporter qosReporter = new QosLifecycleProfilerReporter(
                mPlaybackStateContext.getContentSession().getContext().getPlaybackEventReporter(),
                AloysiusReportingExtensions.getInstance());
        final LifecycleProfiler lifecycleProfiler = mPlaybackStateContext.getLifecycleProfiler();
        lifecycleProfiler.reportMetric(ImmutableList.of(qosReporter, new PmetLifecycleProfilerReporter()),
                getContentTypePivot());
        lifecycleProfiler.resetTimer();
    }

    @Nonnull
    private ContentTypePivot getContentTypePivot() {
        if (mPlaybackStateContext.getSpecification() != null) {
            if (mPlaybackStateContext.getSpecification().isLiveStream()) {
                return ContentTypePivot.LIVE;
            }
            if (mPlaybackStateContext.getSpecification().isRapidRecapRequest()) {
                return ContentTypePivot.RECAP;
            }
            return ContentTypePivot.VOD;
        }
        return ContentTypePivot.UNKNOWN;
    }

    /**
     * Posts a StatusEvent carrying the playback time, the last rendered timestamp (shifted to
     * epoch time for live), the last video and audio timestamps passed to the renderer,
     * performance data, and the audio period id at the current position.
     */
    private void sendStatusEvent(final long playbackTimeInNanoseconds) {
        long renderTimestamp = 0;
        long epochTimestamp;
        // An invalid renderer timestamp leaves renderTimestamp at 0 rather than failing the tick.
        try {
            renderTimestamp = mRenderer.getLastRenderedTimeStampInNanos();
        } catch (final InvalidRendererTimestampException ex) {
            // Ignore this exception, rendered time is already initialized to 0.
        }
        if (mPlaybackStateContext.getSpecification().isLiveStream()) {

            // For live, the manifest availability start (epoch milliseconds) is converted to
            // nanoseconds and added: a start of 1,000 ms adds 1,000,000,000 ns to the render time.
            long offsetFromEpochToManifestStartInNanos =
                    TimeUnit.MILLISECONDS.toNanos(mPlaybackStateContext.getContentSession()
                                                                       .getContext().getManifest().getAvailabilityStartTimeMillis());
            epochTimestamp = renderTimestamp + offsetFromEpochToManifestStartInNanos;
        } else {
            epochTimestamp = renderTimestamp;
        }

        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        postEvent(new StatusEvent(playbackTimeInNanoseconds,
                epochTimestamp,
                mRenderer.getLastTimeStampPassedToRendererInNanos(SampleType.VIDEO_SAMPLE),
                mRenderer.getLastTimeStampPassedToRendererInNanos(SampleType.AUDIO_SAMPLE),
                mRenderer.getRendererPerformanceData(),
                contentSession == null ? null : contentSession.getContext().getStreamSelections().getAudioStream()
                    .getPeriodIdWithTimestampNanos(playbackTimeInNanoseconds)));
    }

    /**
     * Runs only on non-frame-accurate devices with multi-period manifests. It compares the display
     * aspect ratio of the video chunk at the current time with the last sent value.
     * mLastVideoAspectRatio starts at 0.0, so the first ratio above 0.01 always posts an event.
     * Any exception is logged and swallowed so the tick continues.
     */
    private void sendVideoAspectRatioChangeEvent(final long playbackTimeInNanoseconds) {
        try {
            if (mIsNonFrameAccurateAspectRatioHandlingEnabled &&
                    mPlaybackStateContext.getContentSession().getContext().getManifest().isMultiPeriod()) {
                final StreamIndex streamIndex = mPlaybackStateContext.getContentSession().getContext().getStreamSelections().getVideoStream();
                final double currentAspectRatio =
                        streamIndex.getDisplayAspectRatio(streamIndex.getChunkIndexFromNanos(playbackTimeInNanoseconds));
                if (Math.abs(mLastVideoAspectRatio - currentAspectRatio) > DELTA) {
                    postEvent(new VideoAspectRatioChangeEvent(new TimeSpan(playbackTimeInNanoseconds), currentAspectRatio));
                    mLastVideoAspectRatio = currentAspectRatio;
                }
            }
        } catch (final Exception e) {
            PlayerDLog.warnf("PlayingState: Failed to send video aspect ratio change event, player time: %s, %s", new TimeSpan(playbackTimeInNanoseconds), e);
        }
    }

    /**
     * Post a bitrate change event if the renderer reports a positive bitrate for the sample type
     * that differs from the last one posted.
     */
    private void sendBitrateChangeEvent(final long playbackTimeInNanoseconds, @Nonnull SampleType sampleType) {
        // The unboxing depends on the constructor having seeded both keys. Any other sample type
        // would have no entry and throw NullPointerException.
        int lastBitrate = mLastBitrates.get(sampleType);
        int currentBitrate = getRenderer().getBitrate(sampleType);

        // Zero or negative readings are ignored, so the seeded -1 is only ever replaced by a
        // positive value. Example: a last value of 3000 and a current value of 4500 post an event
        // with 4500 as new and 3000 as previous.
        if (currentBitrate > 0 && currentBitrate != lastBitrate) {
            postEvent(new BitrateChangeEvent(new TimeSpan(playbackTimeInNanoseconds),
                    currentBitrate,
                    lastBitrate,
                    sampleType));
            mLastBitrates.put(sampleType, currentBitrate);
        }
    }

    // Used to log what type of Manifest URL is being used for Live Metadata Aloysius Report
    private void parseAndReportManifestUrlType() {
        // Runs only when config enables manifest-feature reporting and a URL selector exists. The
        // report joins the DAI marker with a window suffix, for example "DAI - Timeshifting", or
        // gives just "No DAI" when the URL is neither accumulating nor live.
        if (mPlaybackStateDependencies.getConfig().shouldReportManifestFeatureToREX())
        {
            final ContentUrlSelector contentUrlSelector;
            final String manifestURL;
            if (mPlaybackStateContext.getContentSession() != null){
                contentUrlSelector = mPlaybackStateContext.getContentSession().getContentUrlSelector();}
            else {
                contentUrlSelector = null;}
            if (contentUrlSelector != null) {
                manifestURL = contentUrlSelector.getCurrentContentUrl().getUrl();
                String manifestType = LiveManifestUrlParser.isEMT(manifestURL) ? "DAI": "No DAI";

                // Make the enum read-able for the manifest type
                String dvrWindowType = "";
                // Accumulating is tested first, so a URL that satisfies both parsers reports
                // timeshifting.
                if (LiveManifestUrlParser.isAccumulating(manifestURL))
                {
                    dvrWindowType = " - Timeshifting";
                } else if (LiveManifestUrlParser.isLive(manifestURL))
                {
                    dvrWindowType = " - No timeshifting";
                }
                mREX.report(AloysiusReportingExtensions.REXType.LiveMetaDataManifestFeature, manifestType + dvrWindowType);
            }
        }
    }

    /**
     * Profiler tag names; RESUME_RENDERER brackets the renderer resume in onEnter.
     */
    private static class ProfilerTags {
        public static final String RESUME_RENDERER = "ResumeRenderer";
    }

    /**
     * {@inheritDoc}
     * <br>
     * For PlayingState, this is the consumption id for the current title
     */
    @Nullable
    @Override
    public String getConsumptionId() {

        if (mPlaybackStateContext.getContentSession() != null) {
            // An empty consumption id is returned as null, the same as when no session exists.
            return Strings.emptyToNull(mPlaybackStateContext.getContentSession().getConsumptionId());
        } else {
            PlayerDLog.devf("ConsumptionId for the current title is not available");
            return null;
        }
    }

    /**
     * Returns the audio track id of the selected audio stream, falling back to the reference period audio track id.
     * <br>
     * For live streams, the audio track id is null.
     */
    @Nullable
    public String getAudioTrackId() {

        final VideoSpecification videoSpecification = mPlaybackStateContext.getSpecification();
        Preconditions.checkState(videoSpecification != null,
                "videoSpecification must be nonnull here as we are in Playing State");

        // Live returns null before the session checks run, so those checks apply only to non-live
        // content.
        if (videoSpecification.isLiveStream()) {
            return null;
        }

        Preconditions.checkState(mPlaybackStateContext.getContentSession() != null
                        && mPlaybackStateContext.getContentSession().getContext() != null,
                "contentSession and contentSessionContext must be nonnull here as we are in Playing State");

        // Audio track id stored under key 0.
        final Integer firstKey = 0;
        // The track id under key 0 wins, and the reference-period id is the fallback. Empty
        // strings count as absent, so the result is null only when both are missing or empty.
        final String audioTrackId = Strings.emptyToNull(mPlaybackStateContext.getContentSession()
                .getContext()
                .getStreamSelections()
                .getAudioStream()
                .getAudioTrackId(firstKey));
        final String refPeriodAudioTrackId = Strings.emptyToNull(mPlaybackStateContext.getContentSession()
                .getContext()
                .getStreamSelections()
                .getAudioStream()
                .getRefPeriodAudioTrackId());
        return audioTrackId != null ? audioTrackId : refPeriodAudioTrackId;
    }

    @Nonnull
    public AudioFormat getAudioFormat() {

        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        // This and getAudioCodec both read the start audio quality level, so they describe the
        // audio at stream start, not after later quality switches.
        return contentSession.getContext().getStreamSelections().getStartAudioQualityLevel().getAudioFormat();
    }

    @Nonnull
    public String getAudioCodec() {

        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        return contentSession.getContext().getStreamSelections().getStartAudioQualityLevel().getFourCC();
    }


    /**
     * Returns the language code of the selected audio stream.
     */
    @Nullable
    public String getManifestLanguageCode() {

        // A violated precondition throws IllegalStateException.
        Preconditions.checkState(mPlaybackStateContext.getSpecification() != null,
                "videoSpecification must be nonnull here as we are in Playing State");
        Preconditions.checkState(mPlaybackStateContext.getContentSession() != null
                        && mPlaybackStateContext.getContentSession().getContext() != null,
                "contentSession and contentSessionContext must be nonnull here as we are in Playing State");

        // An empty language is returned as null.
        return Strings.emptyToNull(mPlaybackStateContext.getContentSession()
                .getContext()
                .getStreamSelections()
                .getAudioStream()
                .getLanguage());
    }

    /**
     * Populated from audioTrackMetadataList: the language code of the current audio track, or of the first
     * entry if the current track is not listed. Null if the list is empty.
     */
    @Nullable
    public String getMetadataLanguageCode() {

        Preconditions.checkState(mPlaybackStateContext.getSpecification() != null,
                "videoSpecification must be nonnull here as we are in Playing State");
        Preconditions.checkState(mPlaybackStateContext.getContentSession() != null
                        && mPlaybackStateContext.getContentSession().getContext() != null,
                "contentSession and contentSessionContext must be nonnull here as we are in Playing State");

        final ImmutableList<AudioTrackMetadata> audioTrackMetadataList = mPlaybackStateContext.getContentSession().getAudioTrackMetadataList();
        // An empty list returns null without logging a warning.
        if (audioTrackMetadataList.size() == 0) {
            return null;
        }
        // For live streams getAudioTrackId returns null, so no entry matches under the equals
        // contract and the first entry's language is used with a warning.
        final String curAudioTrackId = getAudioTrackId();
        for (final AudioTrackMetadata curAudioTrackMetadata : audioTrackMetadataList) {
            if (curAudioTrackMetadata.getAudioTrackId().equals(curAudioTrackId)) {
                return Strings.emptyToNull(curAudioTrackMetadata.getLanguageCode());
            }
        }
        final String msg = "languageCode is not available in the audioTrackMetadataList";
        PlayerDLog.warnf(msg);
        // Falls back to the first listed track when no entry matches the current audio track id;
        // an empty code is returned as null.
        return Strings.emptyToNull(audioTrackMetadataList.get(0).getLanguageCode());
    }
}
