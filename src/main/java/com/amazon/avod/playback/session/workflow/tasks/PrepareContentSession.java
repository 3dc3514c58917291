/*
 * Creates or reuses the ContentSession for a playback session, connects it to event reporting and
 * error handling, and begins it. execute() takes one of three paths: a single-file session for
 * DASH downloads stored as one file, the context's existing session when that session is
 * LIVE_CACHE, or a new session from the factory. After begin() it applies any playback session
 * token, then halts or throws when the session is restarting or inactive. Otherwise it adjusts the
 * context's data source and start time and initializes the bitrate and data collection adapters.
 * The PlaybackSessionContext is the shared state: it supplies the inputs and receives the chosen
 * session, the data source and the video spec.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.session.TimelineUtils;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageConfig;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrepareContentSession extends SimpleTask {

    private final PlaybackSession mPlaybackSession;
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final TimelineUtils mTimelineUtils;
    /**
     * May be null; it reaches only the newContentSession path, so single-file and reused sessions
     * ignore it.
     */
    private final String mContentUrlSetId;
    private final ManifestCapturerInterface mManifestCapturer;
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    /**
     * When true, a new session inherits the token of the session the context held before; when
     * false, the old token is dropped.
     */
    private final boolean mShouldPreservePlaybackSessionToken;
    private final CacheMetricsReporter mCacheMetricsReporter;

    /**
     * Assigned only in the constructor, where it is checked for non-null; execute() reads it at
     * the start and end of the step.
     */
    private AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Delegates with a null content URL set id. It reads the custom metrics reporter from the
     * session's resources and the token flag from the PlaybackResourcesV2Config singleton.
     */
    public PrepareContentSession(@Nonnull final PlaybackSession playbackSession, @Nonnull final EventBus eventBus,
                                 @Nonnull final ExceptionCallback callback,
                                 @Nonnull final ManifestCapturerInterface pselCapturer,
                                 @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        this(eventBus, new TimelineUtils(), callback, null, pselCapturer,
                MediaSystemSharedDependencies.getInstance(),
                playbackSession,
                playbackSession.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter(),
                PlaybackResourcesV2Config.getInstance().shouldPreservePlaybackSessionToken(),
                cacheMetricsReporter);
    }

    /**
     * Same as the other public constructor, but forwards the caller's contentUrlSetId, which may
     * be null.
     */
    public PrepareContentSession(@Nonnull final PlaybackSession playbackSession, @Nonnull final EventBus eventBus,
            @Nonnull final ExceptionCallback callback,
            @Nullable final String contentUrlSetId, @Nonnull final ManifestCapturerInterface pselCapturer,
                                 @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        this(eventBus, new TimelineUtils(), callback, contentUrlSetId, pselCapturer,
                MediaSystemSharedDependencies.getInstance(),
                playbackSession,
                playbackSession.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter(),
                PlaybackResourcesV2Config.getInstance().shouldPreservePlaybackSessionToken(),
                cacheMetricsReporter);
    }

    /**
     * Takes every dependency directly, so TimelineUtils, shared dependencies, the metrics reporter
     * and the token flag can be supplied from outside. Resources and context are read from
     * playbackSession once, and a null in any checked argument throws NullPointerException with
     * the given name.
     */
    PrepareContentSession(@Nonnull final EventBus eventBus, @Nonnull final TimelineUtils timelineUtils,
                          @Nonnull final ExceptionCallback callback, @Nullable final String contentUrlSetId,
                          @Nonnull final ManifestCapturerInterface pselCapturer,
                          @Nonnull final MediaSystemSharedDependencies mediaSystemSharedDependencies,
                          @Nonnull final PlaybackSession playbackSession,
                          @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                          final boolean shouldPreservePlaybackSessionToken,
                          @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        super(eventBus, callback, aloysiusCustomMetricsReporter);
        mPlaybackSession = Preconditions.checkNotNull(playbackSession, "playbackSession");
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSession.getResources(), "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSession.getContext(), "playbackSessionContext");
        mTimelineUtils = Preconditions.checkNotNull(timelineUtils, "timelineUtils");
        mContentUrlSetId = contentUrlSetId;
        mManifestCapturer = Preconditions.checkNotNull(pselCapturer, "manifestCapturer");
        mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        mShouldPreservePlaybackSessionToken = shouldPreservePlaybackSessionToken;
        mCacheMetricsReporter = Preconditions.checkNotNull(cacheMetricsReporter, "cacheMetricsReporter");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(playbackSession.getResources().getMediaEventReporters().getAloysiusMicroTraceReporter(), "mAloysiusMicroTraceReporter");
    }

    @Override
    protected void execute() throws MediaException {
        final LifecycleProfiler lifecycleProfiler = mPlaybackSessionResources.getLifecycleProfiler();

        // This micro trace start is matched by the stop at the end of execute(), which runs only
        // on success; the halt and failure paths leave the trace started.
        if (mAloysiusMicroTraceReporter !=null) {
            mAloysiusMicroTraceReporter.onMicroTraceEventStart(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.ContentSessionPreperation,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit, null, null);
        }

        // Ended near the end of execute() only on the success path, like the micro trace.
        lifecycleProfiler.start(LifecycleProfilerMetrics.CONTENT_SESSION_BEGIN);

        final VideoSpecification videoSpec = mPlaybackSessionContext.getVideoSpec();
        boolean preserveExistingContentSession = false;
        String playbackSessionToken = null;

        final ContentSession contentSession;
        // All three conditions must hold; a DASH download in another store type, or a non-DASH
        // download, falls through to the live-cache or new-session branch.
        if (mPlaybackSessionContext.isDashSession()
                && mPlaybackSessionContext.getDownload() != null
                && mPlaybackSessionContext.getDownload().getDownloadStoreType()
                    == DownloadStoreType.SINGLE_FILE) {
            // Unlike the new-session call, this passes no live window duration, content URL set id
            // or preinit flag.
            contentSession = mPlaybackSessionResources.getContentSessionFactory().newSingleFileContentSession(
                    videoSpec,
                    mPlaybackSessionContext.getStoragePath(),
                    mPlaybackSessionContext.getContentSessionType(),
                    mPlaybackSessionContext.getAudioVideoUrls(),
                    mPlaybackSessionContext.getDrmScheme(),
                    mPlaybackSessionContext.getRendererSchemeType(),
                    lifecycleProfiler,
                    mPlaybackSessionResources.getContentManagementEventBus(),
                    mPlaybackSessionResources.getEventReporter().getPlaybackReporter(),
                    mManifestCapturer,
                    mCacheMetricsReporter);
        } else {
            // Reuse an existing live cache content session instead of creating a new one
            if (mPlaybackSessionContext.getContentSession() != null
                    && mPlaybackSessionContext.getContentSessionType() == ContentSessionType.LIVE_CACHE) {
                // The reused session is not created here, so the flag later makes execute() post
                // ContentEventSessionStarting for it explicitly.
                contentSession = mPlaybackSessionContext.getContentSession();
                preserveExistingContentSession = true;
            } else {
                ContentSession tempContentSession = mPlaybackSessionContext.getContentSession();
                // The token comes from whatever session the context held before. With no prior
                // session, or with the flag off, it stays null and nothing is applied after
                // begin().
                playbackSessionToken = tempContentSession != null && mShouldPreservePlaybackSessionToken
                        ? tempContentSession.getPlaybackSessionToken()
                        : null;

                // The resulting session replaces the context's previous one at the
                // setContentSession call below.
                contentSession = mPlaybackSessionResources.getContentSessionFactory().newContentSession(
                        videoSpec,
                        mPlaybackSessionContext.getStoragePath(),
                        mPlaybackSessionContext.getContentSessionType(),
                        mPlaybackSessionContext.getAudioVideoUrls(),
                        mPlaybackSessionContext.getDrmScheme(),
                        mPlaybackSessionContext.getRendererSchemeType(),
                        lifecycleProfiler,
                        mPlaybackSessionResources.getLiveWindowDuration(),
                        mContentUrlSetId,
                        mPlaybackSessionResources.getContentManagementEventBus(),
                        mPlaybackSessionResources.getEventReporter().getPlaybackReporter(),
                        mManifestCapturer,
                        null,
                        mPlaybackSessionContext.isPreinit(),
                        mCacheMetricsReporter);
            }
        }

        // Provide the new content session to the context
        mPlaybackSessionContext.setContentSession(contentSession);

        // Grab the ContentSession's EventDispatcher
        final EventDispatcher eventDispatcher = contentSession.getEventDispatcher();

        // Allow the Event Reporter bind to the ContentSession's EventDispatcher
        // so it can send metrics for events posted by this ContentSession to the appropriate sinks.
        mPlaybackSessionResources.getEventReporter().bindForContentSession(eventDispatcher);

        // Begin listening to the EventDispatcher for events related to playback errors
        mPlaybackSessionResources.getContentEventAdapter().initialize(eventDispatcher,
                mPlaybackSessionResources.getMediaEventReporters().getAloysiusErrorEventReporter());

        // Begin the content session
        contentSession.begin();

        // Applied after begin(). If the SYE data below also carries a token, that later call
        // overwrites this one; for example, an inherited token is replaced by a present VPS token.
        if (playbackSessionToken != null) {
            contentSession.setPlaybackSessionToken(playbackSessionToken);
        }

        // If there is a SYE session data available to refresh VPS session token
        if (videoSpec != null) {
            // Both the SYE data and its token may be null; either null leaves the session's token
            // as set above.
            final SyeUrlSessionData syeUrlSessionData = videoSpec.getSyeUrlSessionData();
            if (syeUrlSessionData != null) {
                final String vpsToken = syeUrlSessionData.getPlaybackEventServiceSessionToken();
                if (vpsToken != null) {
                    contentSession.setPlaybackSessionToken(vpsToken);
                }
            }
        }

        // If the session is restarting, halt the playback session and stop here
        if (contentSession.isRestarting()) {
            // Returning here skips the active check, the event posting, adapter setup, the
            // profiler end and the micro trace stop.
            mPlaybackSession.halt();
            return;
        }

        // If the content session is not active, throw the last error that occurred
        if (!contentSession.isActive()) {
            // Throw the last error from the content session
            if (contentSession.getLastFatalError() != null) {
                // The session's own fatal error takes priority over the generic
                // SESSION_BEGIN_FAILED exception thrown below.
                throw contentSession.getLastFatalError();
            }

            // No error was reported but the ContentSession is in a failed state,
            // so report a generic exception.
            throw new ContentException(ContentException.ContentError.SESSION_BEGIN_FAILED,
                    "ContentSession in an error state after calling begin()!");
        }

        // Reached only for an active session, so the starting event is never posted for a failed
        // or restarting reused session.
        if (preserveExistingContentSession) {
            // Announce that the reused content session is starting
            eventDispatcher.postEvent(new ContentEventSessionStarting(
                            contentSession.getContext(),
                            contentSession.getProtocol(),
                            contentSession.getContentUrlSelector().getCurrentContentUrl()));
        }

        // Report the audio language using the SDK language code
        if (videoSpec.isLiveStream()) {
            // Translates the session's current audio language through the LiveLanguageConfig
            // mapping, so the reporter receives the SDK's language code rather than the session's
            // own.
            final String playerSdkLanguageCode = LiveLanguageConfig.getInstance().getLanguageCodeMapping().get(contentSession.getCurrentAudioLanguage());
            mPlaybackSessionResources.getEventReporter().setAudioLanguage(playerSdkLanguageCode);
        }

        // Read from the original spec, so both checks below use the requested start time even if
        // the context's spec is replaced afterwards.
        final TimeSpan startTime = videoSpec.getStartTime();

        // If there is no audio cached for the VOD title at the start time,
        // mark the data source as fully cached without audio.
        if (!ContentType.isLive(videoSpec.getContentType())
                && mPlaybackSessionContext.getDataSource() == PlaybackDataSource.FULLY_CACHED
                && !contentSession.verifyAudioCachedContent(startTime.getTotalNanoSeconds())) {
            // Example: a VOD title marked FULLY_CACHED whose verifyAudioCachedContent returns
            // false at the start time's nanoseconds becomes FULLY_CACHED_NO_AUDIO. Live content
            // and any other data source skip the audio check because of short-circuiting.
            mPlaybackSessionContext.setDataSource(PlaybackDataSource.FULLY_CACHED_NO_AUDIO);
        }

        // If the start time lies beyond the last resumable position, play from the beginning instead.
        if (!videoSpec.isLiveStream() && !videoSpec.isRapidRecapRequest()
                && !mMediaSystemSharedDependencies.isSDKPlayer()
                && mTimelineUtils.getLastResumablePosition(contentSession).compareTo(startTime) < 0) {
            // Update the video spec to reflect playing from beginning
            final VideoSpecification adjustedVideoSpec = VideoSpecification.newBuilder(videoSpec)
                    .setStartTime(TimeSpan.ZERO)
                    .build();
            // Example: a last resumable position of 1:00:00 and a start time of 1:05:00 make
            // compareTo negative, so the spec restarts at zero. Live streams, rapid recap requests
            // and the SDK player keep their start time. Only the context's spec changes, after
            // begin() has already run.
            mPlaybackSessionContext.setVideoSpec(adjustedVideoSpec);
        }

        // Adapters are attached only after the session has begun and proved active, so failed or
        // restarting sessions never get them.
        final ContentSessionContext sessionContext = contentSession.getContext();
        mPlaybackSessionResources.getBitrateChangeAdapter().initialize(sessionContext);

        mPlaybackSessionResources.getDataCollector().initialize(eventDispatcher, sessionContext);

        // Closes the profiler span opened at the start of execute(), covering creation, begin()
        // and all adjustments.
        lifecycleProfiler.end(LifecycleProfilerMetrics.CONTENT_SESSION_BEGIN);

        // Reports Success. Both exits that leave early, halt and throw, return before this point.
        if (mAloysiusMicroTraceReporter !=null) {
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.ContentSessionPreperation,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null);
        }
    }
}
