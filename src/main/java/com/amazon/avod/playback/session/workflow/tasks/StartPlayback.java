/*
 * Starts playback for a session and completes only after playback rights are checked once playback
 * has actually begun. execute pauses or restricts downloads as configured, makes a
 * progressive-playback download active, registers this task on the event transport, and launches
 * the playback engine. onPlaybackStartEvent reports the accumulated metrics and hands rights
 * validation to the session's executor. validatePlaybackRights either refreshes the playback
 * envelope and starts a heartbeat session, or validates through the content URL policy manager. It
 * then signals success or failure and unregisters the task. Task success therefore comes from the
 * executor thread, not from execute.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.session.workflow.CustomMetricsAccumulator;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.PauseToken;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.userdownload.reporting.MakeActiveCause;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StartPlayback extends AsyncResponseBasedTask {

    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    private final AloysiusCustomMetricsReporter mAloysiusCustomMetricsReporter;
    /**
     * Not final: it is filled in from getMetricsAccumulator on the first PlaybackStartEvent and
     * reused for any later one.
     */
    private CustomMetricsAccumulator mMetricsAccumulator;

    /**
     * Convenience constructor. It takes the envelope validator from the
     * MediaSystemSharedDependencies singleton and the metrics reporter from the resources' media
     * event reporters.
     */
    public StartPlayback(@Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback,
                         @Nonnull final PlaybackSessionResources resources,
                         @Nonnull final PlaybackSessionContext context) {
        this(eventBus,
                exceptionCallback,
                resources,
                context,
                MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator(),
                resources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    public StartPlayback(@Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback,
                         @Nonnull final PlaybackSessionResources resources,
                         @Nonnull final PlaybackSessionContext context,
                         @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
                         @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(resources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(context, "playbackSessionContext");
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        // The reporter goes both to the base class and to this field; onPlaybackStartEvent reports
        // accumulated metrics through the field.
        mAloysiusCustomMetricsReporter = aloysiusCustomMetricsReporter;
    }

    @Override
    protected void execute() throws MediaException {

        final PVDownloadManagerPlayerShim downloadManager = mPlaybackSessionResources.getDownloadManager();

        final PlaybackConfig playbackConfig = mPlaybackSessionResources.getPlaybackConfig();
        // Downloads are touched only when the context has a video spec, and the request is not
        // autoplay or the config pauses downloads during autoplay. For example, an autoplay
        // request with shouldPauseDownloadWhileAutoplay false pauses nothing and leaves background
        // downloads unrestricted.
        if (mPlaybackSessionContext.getVideoSpec() != null) {
            if (!mPlaybackSessionContext.getVideoSpec().isAutoPlayRequest()
                    || playbackConfig.shouldPauseDownloadWhileAutoplay()) {
                // The pause token is kept in the context, so it stays reachable after this task
                // has finished.
                if (playbackConfig.shouldPauseDownloadWhileStreaming()) {
                    // Pause any currently active download if there is any
                    final PauseToken pauseToken = downloadManager.pause(PauseCause.PLAYBACK_STARTED_PAUSE);

                    // Store the token in the context
                    mPlaybackSessionContext.setDownloadsPausedToken(pauseToken);
                }

                // Background downloads are restricted whenever the outer conditions hold, even
                // when the config leaves active downloads running.
                mPlaybackSessionResources.getDownloadService().restrictBackgroundDownloads(true);
            }
        }

        // A content session is required. A missing one throws NullPointerException before anything
        // is registered or launched.
        final ContentSession session = Preconditions.checkNotNull(mPlaybackSessionContext.getContentSession(), "session");
        // Progressive playback requires a download in the context; without one, checkNotNull
        // throws here.
        if (session.getContext().getSessionType() == ContentSessionType.PROGRESSIVE_PLAYBACK) {
            final PVDownloadPlayerShim download = Preconditions.checkNotNull(mPlaybackSessionContext.getDownload(), "userDownload");

            // make download active if necessary
            final UserDownloadState downloadState = download.getState();
            // Only these five states are made active; a download in any other state is left as it
            // is.
            if (downloadState == UserDownloadState.QUEUED || downloadState == UserDownloadState.QUEUEING
                    || downloadState == UserDownloadState.DOWNLOADING || downloadState == UserDownloadState.PAUSED
                    || downloadState == UserDownloadState.WAITING) {
                downloadManager.makeActive(download, MakeActiveCause.PROGRESSIVE_PLAYBACK);
            }

            // The streaming download listener is registered for every progressive session,
            // whatever the download's state.
            downloadManager.registerStreamingDownloadEventListener(download, session);
        }

        // Cleared before launch, so playback is not limited to content that is already buffered.
        session.setPlaybackRestrictedToBufferedContent(false);

        // Registering before launchPlayback means a PlaybackStartEvent raised during the launch
        // can still reach onPlaybackStartEvent.
        mPlaybackSessionResources.getPlaybackEventTransport().registerEventBusHandler(this);

        // Both the playback engine and the output settings must be set in the context, or
        // checkNotNull throws before the launch.
        Preconditions.checkNotNull(mPlaybackSessionContext.getPlaybackEngine(), "videoPlaybackEngine")
                .launchPlayback(
                        Preconditions.checkNotNull(mPlaybackSessionContext.getOutputSettings(), "videoRenderingSettings"),
                        mPlaybackSessionContext.getOfflineKeyId(),
                        mPlaybackSessionContext.getDrmScheme(),
                        mPlaybackSessionContext.getRendererSchemeType(),
                        mPlaybackSessionContext.isDashSession());
    }

    @Subscribe
    public void onPlaybackStartEvent(final PlaybackStartEvent playbackStartEvent) {
        // Fetched lazily from the base class on the first event, then reused.
        if (mMetricsAccumulator == null){
            mMetricsAccumulator = getMetricsAccumulator();
        }
        mMetricsAccumulator.reportAccumulatedMetrics(mAloysiusCustomMetricsReporter);
        // All inputs are gathered on the event thread. Only the validation itself runs on the
        // executor, so this handler returns without waiting for it.
        final ContentSession session = mPlaybackSessionContext.getContentSession();
        final Map<String, String> sessionContext = mPlaybackSessionContext.getVideoOptions().getSessionContext();
        final VideoPresentationEventReporter eventReporter = mPlaybackSessionResources.getEventReporter();
        final PlaybackEventReporter playbackEventReporter = eventReporter.getPlaybackReporter();
        final String userWatchSessionId = eventReporter.getUserWatchSessionId();
        final ExecutorService executorService = mPlaybackSessionResources.getExecutor();
        final RendererSchemeType rendererSchemeType = mPlaybackSessionContext.getRendererSchemeType();
        final RendererScheme rendererScheme = mPlaybackSessionResources.getRendererSchemeController()
                .getRendererScheme(rendererSchemeType, mPlaybackSessionContext.getDrmScheme());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                validatePlaybackRights(session, sessionContext, userWatchSessionId,
                        playbackEventReporter, rendererSchemeType, rendererScheme);
            }
        });
    }

    /**
     * Unregistering means a PlaybackStartEvent that arrives after an abort can no longer start a
     * validation.
     */
    @Override
    public void executeAbort() {
        /*
         * Just cleanup since we don't want an event hitting us while we're dead.
         */
        mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }

    /**
     * Package-private and run on the executor thread. It ends the task through notifyTaskSuccess
     * or notifyFailure and always unregisters the handler once the try block is entered.
     */
    void validatePlaybackRights(@Nonnull final ContentSession session,
                                      @Nonnull final Map<String, String> sessionContext,
                                      @Nonnull final String userWatchSessionId,
                                      @Nonnull final PlaybackEventReporter playbackEventReporter,
                                      @Nullable final RendererSchemeType rendererSchemeType,
                                      @Nonnull final RendererScheme rendererScheme) {

        // This check sits outside the try block. A null video spec throws NullPointerException
        // without calling notifyFailure, and the finally block does not unregister the handler.
        final VideoSpecification videoSpec =
                Preconditions.checkNotNull(mPlaybackSessionContext.getVideoSpec(), "videoSpecification");
        final PlaybackEnvelope playbackEnvelope = videoSpec.getPlaybackEnvelope();
        try {
            final PlaybackHeartbeatV2 playbackHeartbeatV2 = mPlaybackSessionResources.getPlaybackHeartbeatV2();

            // The envelope path needs both an envelope and a heartbeat service; otherwise
            // validation goes to the URL policy manager. With both present but a non-streaming
            // session, neither validation runs, and the method goes straight to notifyTaskSuccess.
            if (playbackEnvelope != null && playbackHeartbeatV2 != null) {
                final ContentSessionType contentSessionType = session.getContext().getSessionType();
                if (ContentSessionType.isStreamingSession(contentSessionType)) {
                    final PlaybackEnvelope refreshedPlaybackEnvelope;

                    try {
                        // The validator returns a refreshed envelope. A validation failure is
                        // rethrown as a ContentException with PLAYBACK_ENVELOPE_REFRESH_ERROR and
                        // the validator's message.
                        refreshedPlaybackEnvelope = mPlaybackEnvelopeValidator.validate(playbackEnvelope);
                    } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException e) {
                        throw new ContentException(ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR,
                                e.getErrorMessage());
                    }

                    final VideoSpecification refreshedVideoSpec = VideoSpecification
                            .newBuilder(videoSpec)
                            .setPlaybackEnvelope(refreshedPlaybackEnvelope)
                            .build();
                    // The context gets a copy of the spec that carries the refreshed envelope, so
                    // later readers of the context see the new envelope rather than the one
                    // validated.
                    mPlaybackSessionContext.setVideoSpec(refreshedVideoSpec);

                    final AudioVideoUrls audioVideoUrls = mPlaybackSessionContext.getAudioVideoUrls();
                    // The handoff token is null unless both the URLs and their sessionization data
                    // are present.
                    final String sessionHandoffToken = audioVideoUrls != null && audioVideoUrls.getSessionization() != null
                            ? audioVideoUrls.getSessionization().getSessionHandoffToken() : null;

                    // Starts the heartbeat event session with the refreshed envelope, the handoff
                    // token and the same validator.
                    playbackHeartbeatV2.getPlaybackEventServiceExecutor().callStartSession(
                            refreshedPlaybackEnvelope,
                            sessionHandoffToken,
                            null,
                            null,
                            mPlaybackEnvelopeValidator);
                }
            } else {
                mPlaybackSessionResources.getContentUrlPolicyManager().validate(session, sessionContext, userWatchSessionId,
                        playbackEventReporter, rendererSchemeType, rendererScheme);
            }

            // Reached only when validation returned without a MediaException.
            notifyTaskSuccess();
        } catch (final MediaException e) {
            PlayerDLog.exceptionf(e, "Caught exception asynchronously validating playback rights for content %s!", videoSpec);
            // The error is logged with the video spec and reported through notifyFailure instead
            // of being thrown to the executor.
            notifyFailure(e);
        } finally {
            // Runs on both success and failure, so later playback start events no longer reach
            // this task.
            mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
        }
    }
}
