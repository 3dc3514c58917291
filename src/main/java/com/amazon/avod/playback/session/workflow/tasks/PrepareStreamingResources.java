/*
 * Works out where a playback session's audio/video URLs come from and records that choice on the
 * session context, then reports success. The candidate sources are a download, a reused live
 * content session, a cache record, or a blocking request through the forwarding playback resources
 * cache. execute() runs this flow, and executeAbort() may run alongside it. The two share four
 * atomics so that an abort can stop the flow before the network request, or cancel the request
 * while it is in flight. notifyTaskCompletedIfNecessary() ensures success is signalled at most
 * once, whichever path reaches it first. The key for the resources cache is always rebuilt from
 * the current context state, so where it is built in the flow matters.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceType;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter;
import com.amazon.avod.playback.event.CacheStatusEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playbackclient.presentation.PrepareFailedException;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the download state of the title and fetches the audio/video URLs from PRS or the caches.
 */
public class PrepareStreamingResources extends AsyncResponseBasedTask {
    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
    private final PlaybackConfig mPlaybackConfig;
    private final PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    /**
     * Comes from the global PlaybackConfig in the default constructor. It is the first of the four
     * conditions executeAbort() checks before cancelling the network call.
     */
    private final boolean mShouldCancelPrsRequestOnPrepareStreamingResourcesAbort;
    private final CacheMetricsReporter mCacheMetricsReporter;
    private final AloysiusPlayerReporter mAloysiusPlayerReporter;
    private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * Set only by notifyTaskCompletedIfNecessary(). Once it is true, executeAbort() no longer
     * cancels anything and later completion calls do nothing.
     */
    private final AtomicBoolean mIsTaskComplete = new AtomicBoolean(false);
    /**
     * Set by executeAbort(). execute() reads it only once, just before the network request, so an
     * abort that arrives after that check does not stop the flow.
     */
    private final AtomicBoolean mIsTaskCancelled = new AtomicBoolean(false);
    /**
     * True only while the blocking getAudioVideoUrls call is running. executeAbort() uses it so
     * that it cancels only a request that is actually in flight.
     */
    private final AtomicBoolean mIsRequestingAudioVideoUrl = new AtomicBoolean(false);
    /**
     * Holds the key of the network request. It is set just before the cancellation check and
     * cleared on completion. executeAbort() reads it to know which call to cancel.
     */
    private final AtomicReference<ForwardingPlaybackResourcesCacheKey> mRequest = new AtomicReference<>(null);

    /** Default Constructor. */
    public PrepareStreamingResources(@Nonnull final EventBus eventBus,
                                     @Nonnull final ExceptionCallback parentCallback,
                                     @Nonnull final PlaybackSessionResources playbackSessionResources,
                                     @Nonnull final PlaybackSessionContext playbackSessionContext,
                                     @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // The cache and the envelope validator are process-wide singletons, and the cancel flag is
        // read from PlaybackConfig.INSTANCE. The per-session PlaybackConfig field instead comes
        // from the session resources.
        this(eventBus, parentCallback, playbackSessionResources, playbackSessionContext,
                ForwardingPlaybackResourcesCacheImpl.getInstance(), playbackSessionResources.getPlaybackConfig(),
                MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator(),
                PlaybackConfig.INSTANCE.shouldCancelPrsRequestOnPrepareStreamingResourcesAbort(),
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter(),
                playbackSessionResources.getMediaEventReporters().getAloysiusMicroTraceReporter(),
                cacheMetricsReporter,
                playbackSessionResources.getMediaEventReporters().getAloysiusPlayerReporter());
    }

    /**
     * Constructor with all dependencies supplied.
     * @param eventBus The event bus.
     * @param parentCallback The parent callback.
     * @param playbackSessionResources The playback session resources.
     * @param playbackSessionContext The playback session context.
     */
    public PrepareStreamingResources(@Nonnull final EventBus eventBus,
                                     @Nonnull final ExceptionCallback parentCallback,
                                     @Nonnull final PlaybackSessionResources playbackSessionResources,
                                     @Nonnull final PlaybackSessionContext playbackSessionContext,
                                     @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache,
                                     @Nonnull final PlaybackConfig playbackConfig,
                                     @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
                                     final boolean cancelPrsRequestOnPrepareStreamingResourcesAbort,
                                     @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                                     @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter,
                                     @Nonnull final CacheMetricsReporter cacheMetricsReporter,
                                     @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter) {
        // The custom metrics reporter goes only to the superclass. Each other reference argument
        // is null-checked and fails fast with its parameter name.
        super(eventBus, parentCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        mShouldCancelPrsRequestOnPrepareStreamingResourcesAbort =
                cancelPrsRequestOnPrepareStreamingResourcesAbort;
        mCacheMetricsReporter = Preconditions.checkNotNull(cacheMetricsReporter, "cacheMetricsReporter");
        mAloysiusPlayerReporter = Preconditions.checkNotNull(aloysiusPlayerReporter, "aloysiusPlayerReporter");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(aloysiusMicroTraceReporter, "aloysiusMicroTraceReporter");
    }

    @Override
    protected void execute() throws MediaException {
        // A video spec must already be on the context, or the task throws a NullPointerException
        // before any reporting starts.
        final VideoSpecification videoSpecification = Preconditions.checkNotNull(mPlaybackSessionContext.getVideoSpec(),
                "videoSpecification");
        // Downloads are skipped only when the spec asks not to use stored assets and the config
        // also allows it. Either one alone keeps downloads usable.
        final boolean disableDownloads = videoSpecification.doNotUseStoredAssets()
                && mPlaybackConfig.canDisableDownloads();
        @Nullable PlaybackEnvelope validatedPlaybackEnvelope = null;
        // Check whether the download should be used.
        if (disableDownloads) {
            // Clearing the download here makes the download branch below unreachable, so playback
            // goes through the streaming path.
            mPlaybackSessionContext.setDownload(null);
        }
        // Starts two micro-trace steps, with FetchPlaybackResources as a child of ResourceLookup.
        // Each of the three return paths in this method stops both steps.
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.ResourceLookup, null, null, null);
        mAloysiusMicroTraceReporter.onMicroTraceEventStart(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.FetchPlaybackResources, AloysiusMicroTraceStepStateName.ResourceLookup, null, null);

        // Download path: reports DOWNLOADED and no resources cache hit, then completes without
        // setting any streaming session type, delivery type or URLs.
        if (mPlaybackSessionContext.getDownload() != null) {
            mCacheMetricsReporter.setDataSourceStatus(PlaybackDataSource.DOWNLOADED);
            mCacheMetricsReporter.setIsPRSCacheHit(false);
            mCacheMetricsReporter.reportPRSCacheMetadataEvent();
            mAloysiusPlayerReporter.reportCacheStatus(PlaybackDataSource.DOWNLOADED);

            notifyTaskCompletedIfNecessary();
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.ResourceLookup, null, AloysiusMicroTraceStepResult.Success, null);
            mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.FetchPlaybackResources, AloysiusMicroTraceStepStateName.ResourceLookup, AloysiusMicroTraceStepResult.Success, null);
            return;
        }

        ContentSessionType contentSessionType;
        // If the DRM system already has playback active, the session is marked
        // STREAMING_CONTINUOUS instead of plain STREAMING.
        if (mPlaybackSessionResources.getDrmSystem().isPlaybackActive()) {
            contentSessionType = ContentSessionType.STREAMING_CONTINUOUS;
        } else {
            contentSessionType = ContentSessionType.STREAMING;
        }
        mPlaybackSessionContext.setContentSessionType(contentSessionType);
        mPlaybackSessionContext.setDeliveryType(DeliveryType.STREAMING);

        final SmoothStreamingVideoPresentationEventReporter eventReporter = mPlaybackSessionResources.getEventReporter();
        eventReporter.setDeliveryType(DeliveryType.STREAMING);

        // Uses the same rule as disableDownloads, but gated by canDisableCache. When it is true,
        // the live cache lookup is skipped and the URLs are refetched below.
        final boolean disableCache = videoSpecification.doNotUseStoredAssets()
                && mPlaybackConfig.canDisableCache();
        // URLs already on the context count as known. They skip the network fetch unless stored
        // assets are disabled.
        @Nullable AudioVideoUrls audioVideoUrls = mPlaybackSessionContext.getAudioVideoUrls();

        boolean fetched = false;
        // Live content with the cache allowed: the live cache is told playback is prepared, then a
        // cached content session for this spec is popped from it.
        if (ContentType.isLive(videoSpecification.getContentType()) && !disableCache) {
            // try to get cached session
            mPlaybackSessionResources.getCacheManager().getLiveCache().notifyPlaybackPrepared(videoSpecification);
            final ContentSession contentSession = mPlaybackSessionResources.getCacheManager().getLiveCache().popFromCache(videoSpecification);
            if (contentSession != null) {
                PlayerDLog.logf("PlayerLifecycleWorkflow - Reusing the cached content session for live!");

                // Set this content session in the playback session context.
                mPlaybackSessionContext.setContentSession(contentSession);
                // Set the Content session type to LIVE_CACHE
                mPlaybackSessionContext.setContentSessionType(ContentSessionType.LIVE_CACHE);

                // Register the content management event bus with the reused session
                contentSession.getEventDispatcher().registerEventBus(mPlaybackSessionResources.getContentManagementEventBus());

                // fetched tells detectDataSource that a prestarted session was reused. The reused
                // session's URLs replace any URLs taken from the context.
                fetched = true;
                audioVideoUrls = contentSession.getAudioVideoUrls();
            }
        }

        // The CacheStatusEvent is posted whether or not a cache record exists. A null record is
        // passed through unchanged.
        @Nullable CacheRecord cacheRecord = mPlaybackSessionContext.getCacheRecord();
        mPlaybackSessionResources.getPlaybackEventTransport().postEvent(
                new CacheStatusEvent(videoSpecification, cacheRecord));

        if (cacheRecord != null) {
            mPlaybackSessionContext.setOfflineKeyId(cacheRecord.getOfflineKeyId());
        }

        // Video specification used for the PRS requests; may carry an updated playback envelope
        VideoSpecification resolvedVideoSpecification = videoSpecification;
        // The cache record's URLs are used only when neither the context nor a reused live session
        // supplied any. A playback envelope in the record replaces the spec's envelope, and the
        // new spec is written back to the context.
        if (audioVideoUrls == null && cacheRecord != null) {
            PlayerDLog.logf("PlayerLifecycleWorkflow - using cached audiovideourls from the cache record");

            audioVideoUrls = cacheRecord.getAudioVideoUrls();
            if (cacheRecord.getPlaybackEnvelope() != null) {
                resolvedVideoSpecification = VideoSpecification.newBuilder(videoSpecification)
                        .setPlaybackEnvelope(cacheRecord.getPlaybackEnvelope())
                        .build();
                mPlaybackSessionContext.setVideoSpec(resolvedVideoSpecification);
            }
        }

        // The data source is classified from the original spec's start time, not from the spec
        // rebuilt with the record's envelope.
        final PlaybackDataSource playbackDataSource = detectDataSource(cacheRecord, audioVideoUrls,
                videoSpecification, fetched);
        mPlaybackSessionContext.setDataSource(playbackDataSource);

        mCacheMetricsReporter.setDataSourceStatus(playbackDataSource);
        // It's a hit if the urls are already known or the PRS cache already holds the resources.
        final boolean isCacheHit = audioVideoUrls != null || mPlaybackResourcesCache.getIfPresent(
                buildPlaybackResourcesCacheKey(resolvedVideoSpecification, mPlaybackSessionContext)) != null;
        mCacheMetricsReporter.setIsPRSCacheHit(isCacheHit);

        // Fetch the playback urls if we don't have them yet or stored assets must not be used
        if (audioVideoUrls == null ||
                ((disableDownloads || disableCache) && !videoSpecification.isRapidRecapRequest())) {
            // Validate the PlaybackEnvelope.
            if (videoSpecification.getPlaybackEnvelope() != null) {
                // Only the envelope of the original spec is validated, not one taken from a cache
                // record. A validation failure leaves execute() as a ContentException with
                // PLAYBACK_ENVELOPE_REFRESH_ERROR, and the micro-trace steps are not stopped.
                try {
                    validatedPlaybackEnvelope = mPlaybackEnvelopeValidator.validate(videoSpecification.getPlaybackEnvelope());
                } catch (final PlaybackEnvelopeValidationException playbackEnvelopeValidationException) {
                    throw new ContentException(ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR, playbackEnvelopeValidationException.getErrorMessage());
                }
            }

            // The spec is rebuilt from resolvedVideoSpecification, so changes from the cache
            // record are kept and only the envelope is replaced by the validated one.
            if (validatedPlaybackEnvelope != null) {
                // Use the validated envelope in the video spec
                resolvedVideoSpecification = VideoSpecification.newBuilder(resolvedVideoSpecification)
                        .setPlaybackEnvelope(validatedPlaybackEnvelope)
                        .build();
                mPlaybackSessionContext.setVideoSpec(resolvedVideoSpecification);
            }

            // The key is published before the cancellation check, so an abort racing past that
            // check still finds a key it can cancel.
            mRequest.set(buildPlaybackResourcesCacheKey(resolvedVideoSpecification, mPlaybackSessionContext));

            // An abort seen here ends the task as a success. No URLs are set, and both micro-trace
            // steps stop with Success.
            if (mIsTaskCancelled.get()) {
                notifyTaskCompletedIfNecessary();
                mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.ResourceLookup, null, AloysiusMicroTraceStepResult.Success, null);
                mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.FetchPlaybackResources, AloysiusMicroTraceStepStateName.ResourceLookup, AloysiusMicroTraceStepResult.Success, null);
                return;
            }

            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareStreamingResources requesting audioVideoUrls from PRS.");
            // The flag brackets only the blocking call. This is the window in which executeAbort()
            // may cancel the request through the same key.
            mIsRequestingAudioVideoUrl.set(true);
            audioVideoUrls = mPlaybackResourcesCache.getAudioVideoUrls(mRequest.get());
            mIsRequestingAudioVideoUrl.set(false);
            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareStreamingResources successfully acquired audioVideoUrls from PRS.");
        }

        // The default audio language is chosen by matching the spec's requested track ids against
        // the track metadata of the URLs that were resolved.
        eventReporter.setAudioLanguage(AudioTrackUtils.getDefaultLanguageCode(videoSpecification.getAudioTrackIds(),
                audioVideoUrls.getAudioTrackMetadataList()));
        mPlaybackSessionContext.setAudioVideoUrls(audioVideoUrls);

        // Built from resolvedVideoSpecification, so the lifecycle handler sees resources for the
        // same envelope that was used for the request.
        notifyPlaybackResourcesAvailable(resolvedVideoSpecification);

        // Audit pings are loaded only when the context's spec has none. The new spec is built from
        // resolvedVideoSpecification plus the pings.
        if (mPlaybackSessionContext.getVideoSpec() != null
                && mPlaybackSessionContext.getVideoSpec().getAuditPingUrls().size() == 0) {
            final ForwardingPlaybackResourcesCacheKey resourcesKey = buildPlaybackResourcesCacheKey(resolvedVideoSpecification, mPlaybackSessionContext);
            try {
                final ImmutableList<AuditPing> auditPingUrls = mPlaybackResourcesCache.getValidatedResources(resourcesKey).getAuditPings();
                final VideoSpecification newVideoSpec = VideoSpecification.newBuilder(resolvedVideoSpecification).setAuditPingUrls(auditPingUrls).build();
                mPlaybackSessionContext.setVideoSpec(newVideoSpec);
            } catch (final PrepareFailedException prepareFailedException) {
                // On failure, both micro-trace steps stop with Failure and the error is logged.
                // Execution then continues to the success reporting below.
                mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.ResourceLookup, null, AloysiusMicroTraceStepResult.Failure, null);
                mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.FetchPlaybackResources, AloysiusMicroTraceStepStateName.ResourceLookup, AloysiusMicroTraceStepResult.Failure, null);
                PlayerDLog.exceptionf(prepareFailedException, "Failed to load resources for audit ping in PrepareStreamingResources");
            }
        }

        // The cache status and metadata event report the data source classified above. Completion
        // happens only after the URLs and spec are stored on the context.
        mAloysiusPlayerReporter.reportCacheStatus(playbackDataSource);
        mCacheMetricsReporter.reportPRSCacheMetadataEvent();
        notifyTaskCompletedIfNecessary();
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.ResourceLookup, null, AloysiusMicroTraceStepResult.Success, null);
        mAloysiusMicroTraceReporter.onMicroTraceEventStop(AloysiusMicroTraceType.PlaybackStartup, AloysiusMicroTraceStepStateName.FetchPlaybackResources, AloysiusMicroTraceStepStateName.ResourceLookup, AloysiusMicroTraceStepResult.Success, null);
    }

    @Override
    public void executeAbort() {
        // Mark the task cancelled so execute() stops before requesting from PRS, and cancel
        // an in-flight PRS request if configured to do so.
        mIsTaskCancelled.set(true);

        // Cancelling needs four things: the config flag is on, the task is not complete, a request
        // is in flight, and a key is present. If any one is missing, the abort only sets the
        // cancelled flag.
        final ForwardingPlaybackResourcesCacheKey request = mRequest.get();
        if (mShouldCancelPrsRequestOnPrepareStreamingResourcesAbort
                && !mIsTaskComplete.get() && mIsRequestingAudioVideoUrl.get() && request != null) {
            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareStreamingResources cancelling request for audioVideoUrl.");
            mPlaybackResourcesCache.cancelNetworkCall(request);
            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareStreamingResources successfully cancelled request for audioVideoUrl.");
        }
    }

    private void notifyTaskCompletedIfNecessary() {
        // getAndSet makes this idempotent. Whichever path calls first clears the pending key and
        // signals success, and every later call does nothing.
        if (!mIsTaskComplete.getAndSet(true)) {
            mRequest.set(null);
            notifyTaskSuccess();
        }
    }

    /**
     * Looks up validated resources with a key built from the given spec and passes them to the
     * lifecycle handler. A PrepareFailedException is logged and swallowed, so the handler is
     * simply not called.
     */
    private void notifyPlaybackResourcesAvailable(@Nonnull final VideoSpecification videoSpecification) {
        final ForwardingPlaybackResourcesCacheKey resourcesKey = buildPlaybackResourcesCacheKey(videoSpecification, mPlaybackSessionContext);
        try {
            final PlaybackResourcesInterface validatedPlaybackResources = mPlaybackResourcesCache.getValidatedResources(resourcesKey);
            PlayerDLog.logf("PlayerLifecycleWorkflow - PrepareStreamingResources triggering onPlaybackResourcesAvailable");
            mPlaybackSessionResources.getVideoPlayerLifecyleEventHandler().onPlaybackResourcesAvailable(validatedPlaybackResources);
        } catch (final PrepareFailedException prepareFailedException) {
            PlayerDLog.exceptionf(prepareFailedException, "Failed to load playback resources in PrepareStreamingResources");
        }
    }

    /**
     * Determines the source of the playback content. This is determined by whether a cache entry present in the
     * storage or not, how much we found in the storage, whether we found the session, etc.
     * @param cacheRecord Cache record found from the store.
     * @param audioVideoUrls Urls corresponding to the content.
     * @param videoSpecification Original video specification.
     * @param fetched Whether a cached live content session was reused.
     * @return Data source of the playback content.
     */
    PlaybackDataSource detectDataSource(@Nullable final CacheRecord cacheRecord,
                                        @Nullable final AudioVideoUrls audioVideoUrls,
                                        @Nonnull final VideoSpecification videoSpecification,
                                        final boolean fetched) {
        // Example: a live session was popped from the cache but there is no cache record, so the
        // result is SESSION_PRESTARTED.
        if (fetched && cacheRecord == null) {
            // No cache entry exists but a cached session was reused
            return PlaybackDataSource.SESSION_PRESTARTED;
        }

        // A record without URLs, or URLs without a record, falls through to STREAMING, even when
        // fetched is true.
        if (cacheRecord != null && audioVideoUrls != null) {
            // A LIVE_CACHE record counts as fully cached whatever its start time or record state.
            // fetched only chooses whether the result adds "session prestarted".
            if (cacheRecord.getSessionType() == ContentSessionType.LIVE_CACHE) {
                // content from the live cache
                if (fetched) {
                    return PlaybackDataSource.FULLY_CACHED_SESSION_PRESTARTED;
                } else {
                    return PlaybackDataSource.FULLY_CACHED;
                }
            } else if (!cacheRecord.beginsAtTimestamp(videoSpecification.getStartTime())){
                // the cached content doesn't begin at the requested start time
                return PlaybackDataSource.STREAMING;
            } else if (cacheRecord.getCacheState() == CacheRecord.RecordState.FULLY_CACHED) {
                // Example: a record that starts at the requested time and is in state FULLY_CACHED
                // gives FULLY_CACHED. Any other state gives PARTIALLY_CACHED.
                return PlaybackDataSource.FULLY_CACHED;
            } else {
                return PlaybackDataSource.PARTIALLY_CACHED;
            }
        }

        // No cache entry or urls
        return PlaybackDataSource.STREAMING;
    }

    /**
     * Every call rereads mutable context state: the content session token, content session type,
     * renderer scheme and playback-started flag. A key built after the context changes can
     * therefore differ from an earlier one, for example after the LIVE_CACHE type is set.
     */
    private ForwardingPlaybackResourcesCacheKey buildPlaybackResourcesCacheKey(
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final PlaybackSessionContext playbackSessionContext) {
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");

        final ContentSession contentSession =
                playbackSessionContext.getContentSession();
        // With no content session on the context, the key carries a null session token.
        final String sessionToken = contentSession == null ? null
                : contentSession.getPlaybackSessionToken();

        // The consumption type is always Streaming and the X-Ray mode is always PLAYBACK. The
        // remaining fields are copied from the spec and the context.
        return new ForwardingPlaybackResourcesCacheKey.Builder(
                true,
                videoSpecification.getTitleId(),
                VideoMaterialTypeUtils.fromPlayersContentType(
                        videoSpecification.getContentType()),
                ConsumptionType.Streaming,
                playbackSessionContext.getVideoOptions().getSessionContext())
                .audioTrackId(videoSpecification.getPrimaryAudioTrackId())
                .playbackEnvelope(videoSpecification.getPlaybackEnvelope())
                .playbackExperiences(videoSpecification.getPlaybackExperiences())
                .playbackSettings(videoSpecification.getPlaybackSettings())
                .contentSessionType(playbackSessionContext.getContentSessionType())
                .rendererSchemeType(playbackSessionContext.getRendererSchemeType())
                .hasPlaybackBeenInvoked(playbackSessionContext.isPlaybackStarted())
                .xRayPlaybackMode(XRayPlaybackMode.PLAYBACK)
                .ePrivacyConsent(videoSpecification.getEPrivacyConsent())
                .clientPlaybackParameters(videoSpecification.getClientPlaybackParameters())
                .shouldSupportDai(videoSpecification.shouldSupportDai())
                .showAds(videoSpecification.shouldShowAds())
                .playbackToken(videoSpecification.getPlaybackToken())
                .playbackSessionToken(sessionToken)
                .forceAVC(videoSpecification.shouldForceAVC())
                .preserveCdnAffinity(videoSpecification.preserveCdnAffinity())
                .build();
    }

}
