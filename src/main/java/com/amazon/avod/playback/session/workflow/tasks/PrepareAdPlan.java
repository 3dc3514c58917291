/*
 * Builds the ad plan for a playback session as one step of the player lifecycle workflow and hands
 * it to the session's AdEnabledPlaybackManager. execute first checks that a manager exists and may
 * start a timeout timer. It then decides from the video specification whether ads apply; if they
 * do, getAdPlan gets validated playback resources and a cuepoint playlist, and createAdPlan asks
 * the session's ad plan factory for the plan. Downloads with auxiliary card stitching enabled take
 * a separate path that skips the resource cache and uses the download's own cuepoints and runtime.
 * Task success is signalled at most once, through notifyTaskCompletedIfNecessary, under a lock
 * shared by execute, executeAbort and the timer callback.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import static com.google.common.base.Preconditions.checkNotNull;

import android.util.Base64;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerConfig;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.urlvending.CuepointPlaylistTransformer;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.AdException;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackTimer;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playbackclient.presentation.PrepareFailedException;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.pmet.PMETEventReporter;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class tries to obtain an AdPlan from the VideoSpecification, if one is available.
 */
public class PrepareAdPlan extends AsyncResponseBasedTask {
    /**
     * Name of the counter reported when building the plan throws one of the exceptions caught in
     * getAdPlan; its second dimension is the class name of the failure's cause.
     */
    private static final String AD_PLAN_RETRIEVAL_FAILED_COUNTER_NAME = "AdPlanRetrievalFailed";
    /**
     * Files that failure counter under the playback-ads metric group and schema.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_ADS,
            MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID);

    /**
     * Source of the playback event reporter, the ad plan factory, the lifecycle profiler and the
     * media event reporters used below.
     */
    @Nonnull
    private final PlaybackSessionResources mPlaybackSessionResources;

    /**
     * Per-session state read throughout: the ad manager, video spec and options, download, cache
     * record, delivery type and content session.
     */
    @Nonnull
    private final PlaybackSessionContext mPlaybackSessionContext;

    /**
     * Calls reportTimeoutError if the task has not completed before its timeout;
     * notifyTaskCompletedIfNecessary stops it.
     */
    @Nonnull
    private final AdEnabledPlaybackTimer mAdEnabledPlaybackTimer;

    /**
     * Drives the stopwatch that times ad plan retrieval for the AdPlanDownloaded metric.
     */
    @Nonnull
    private final Ticker mTicker;

    /**
     * Sends the AdPlanRetrievalFailed counter from the catch block in getAdPlan.
     */
    @Nonnull
    private final PMETEventReporter mPMETEventReporter;

    /**
     * Queried with the key from buildPlaybackResourcesCacheKey to get validated resources on the
     * streaming path.
     */
    @Nonnull
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;

    /**
     * Decides whether the timeout timer runs and whether downloaded assets get no ads at all.
     */
    @Nonnull
    private final AdsConfig mAdsConfig;

    /**
     * Supplies the device id passed with each captured ad manifest.
     */
    @Nonnull
    private final DeviceIdentity mDeviceIdentity;

    /**
     * Ad manifests are captured only when this flag and the next one are both true (see
     * shouldCaptureAdManifest).
     */
    private final boolean mShouldEnableAdManifestCapturer;
    private final boolean mShouldCaptureSSAIManifests;

    /**
     * Identifier passed to the manifest capturer with each captured ad manifest; the public
     * constructor sets it to "AdManifest".
     */
    @Nonnull
    private final String mAdManifestS3Identifier;

    /**
     * Captures and then uploads the decoded ad manifest in captureAndUploadAdManifest.
     */
    @Nonnull
    private final ManifestCapturerInterface mManifestCapturer;

    /**
     * Together with delivery type DOWNLOAD, this flag switches getPlaybackResources,
     * getCuepointPlaylist and getAdPlan to the download path.
     */
    private final boolean mIsAuxiliaryCardStitchingEnabledForDownloads;

    /**
     * Guards mIsTaskComplete, since the timer callback runs on a different thread from execute and
     * executeAbort.
     */
    private final Object mTaskCompleteLock = new Object();

    /**
     * Changes from false to true only once; later completion attempts then return without stopping
     * the timer again or sending a second success.
     */
    private boolean mIsTaskComplete = false;

    /**
     * Takes every collaborator as an argument; each non-null argument is checked at once, so a
     * missing one fails here rather than during execute.
     */
    PrepareAdPlan(@Nonnull final EventBus eventBus,
            @Nonnull final ExceptionCallback exceptionCallback,
            @Nonnull final PlaybackSessionResources playbackSessionResources,
            @Nonnull final PlaybackSessionContext playbackSessionContext,
            @Nonnull final AdEnabledPlaybackTimer adEnabledPlaybackTimer,
            @Nonnull final Ticker ticker,
            @Nonnull final PMETEventReporter pmetEventReporter,
            @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache,
            @Nonnull final AdsConfig adsConfig,
            @Nonnull final DeviceIdentity deviceIdentity,
            final boolean shouldEnableAdManifestCapturer,
            final boolean shouldCaptureSSAIManifests,
            @Nonnull final String adManifestS3Identifier,
            @Nonnull final ManifestCapturerInterface manifestCapturer,
            final boolean isAuxiliaryCardStitchingEnabledForDownloads,
            @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter) {
        super(eventBus, exceptionCallback, customMetricsReporter);

        mPlaybackSessionResources = checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = checkNotNull(playbackSessionContext, "playbackSessionContext");
        mAdEnabledPlaybackTimer = checkNotNull(adEnabledPlaybackTimer, "adEnabledPlaybackTimer");
        mTicker = checkNotNull(ticker, "ticker");
        mPMETEventReporter = checkNotNull(pmetEventReporter, "pmetEventReporter");
        mPlaybackResourcesCache = checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mAdsConfig = checkNotNull(adsConfig, "adsConfig");
        mDeviceIdentity = checkNotNull(deviceIdentity, "deviceIdentity");
        mShouldEnableAdManifestCapturer = shouldEnableAdManifestCapturer;
        mShouldCaptureSSAIManifests = shouldCaptureSSAIManifests;
        mAdManifestS3Identifier = checkNotNull(adManifestS3Identifier, "adManifestS3Identifier");
        mManifestCapturer = checkNotNull(manifestCapturer, "manifestCapturer");
        mIsAuxiliaryCardStitchingEnabledForDownloads = isAuxiliaryCardStitchingEnabledForDownloads;
    }

    /**
     * Fills in the collaborators from shared singletons and config; the timer's timeout is the ad
     * clip prepare timeout from AdsConfig.
     */
    public PrepareAdPlan(@Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback,
                         @Nonnull final PlaybackSession session,
                         @Nonnull final PlaybackSessionContext playbackSessionContext,
                         @Nonnull final ManifestCapturerInterface manifestCapturer) {
        this(eventBus,
                exceptionCallback,
                session.getResources(),
                playbackSessionContext,
                new AdEnabledPlaybackTimer(AdsConfig.getInstance().getAdClipPrepareTimeout()),
                Tickers.androidTicker(),
                new PMETEventReporter(),
                ForwardingPlaybackResourcesCacheImpl.getInstance(),
                AdsConfig.getInstance(),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                ManifestCapturerConfig.INSTANCE.shouldEnableAdManifestCapturer(),
                ManifestCapturerConfig.INSTANCE.shouldCaptureSSAIManifests(),
                "AdManifest",
                manifestCapturer,
                AuxiliaryCardsConfig.getInstance().isAuxiliaryCardStitchingEnabledForDownloads(),
                session.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    /** This method acquires an AdPlan and hands it to the AdEnabledPlaybackManager of the playbackSessionContext */
    @Override
    protected void execute() throws MediaException {
        // Every return from here on calls notifyTaskCompletedIfNecessary, so the workflow is told
        // this task is done whether or not a plan was built.
        AdEnabledPlaybackManager adEnabledPlaybackManager = mPlaybackSessionContext.getAdEnabledPlaybackManager();
        // without an adEnabledPlaybackManager we don't create an ad plan and we skip this task
        if (adEnabledPlaybackManager == null) {
            notifyTaskCompletedIfNecessary();
            return;
        }
        PlayerDLog.logf("PlayerLifecycleWorkflow - Preparing ad plan...");
        // The trace starts only after the null-manager check, so the early return above has no
        // trace to end.
        final TraceKey adPlanRetrievalTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "%s:AdPlanRetrieval",
                getClass().getSimpleName());
        // If the timer fires first, reportTimeoutError reports the error and completes the task;
        // execute still goes on and sets the plan, but its own completion call then does nothing.
        if (mAdsConfig.shouldEnableAdPlanTimeOutInDAGSSAI()) {
            mAdEnabledPlaybackTimer.start(new TimerTask() {
                @Override
                public void run() {
                    reportTimeoutError();
                }
            });
        }

        final VideoSpecification videoSpecification = mPlaybackSessionContext.getVideoSpec();
        final VideoOptions videoOptions = mPlaybackSessionContext.getVideoOptions();
        final PlaybackEventReporter playbackEventReporter = mPlaybackSessionResources.getEventReporter().getPlaybackReporter();
        final String offerType = videoOptions.getOfferType();
        // Starts as the empty plan, so the manager receives a plan even when ads do not apply.
        AdPlan adPlan = EmptyAdPlan.INSTANCE;
        // A download counts as such here only while the suppress-ads-for-downloads config is on;
        // otherwise a download can still get ads.
        boolean isPlaybackOnDownloadedAsset = mAdsConfig.shouldSuppressAdsForDownloads() && mPlaybackSessionContext.getDownload() != null;
        // Any one failing condition turns ads off; for example a trailer or a live stream leaves
        // canPlayInternalAdClip false, and the empty plan goes to the manager.
        boolean canPlayInternalAdClip = videoSpecification != null &&
                !videoSpecification.isLiveStream() &&
                !videoSpecification.isTrailer() &&
                !isPlaybackOnDownloadedAsset &&
                videoSpecification.shouldShowAds() &&
                !videoSpecification.isRapidRecapRequest();

        if (canPlayInternalAdClip) {
            adPlan = getAdPlan(videoSpecification, videoOptions, offerType, playbackEventReporter, adEnabledPlaybackManager);
        }
        // Reached on every path past the null check, with the empty plan when ads were skipped or
        // building failed.
        adEnabledPlaybackManager.updateAdPlan(adPlan);

        // Completion comes before the trace ends, so the timer is stopped before this method
        // returns.
        notifyTaskCompletedIfNecessary();
        Profiler.endTrace(adPlanRetrievalTrace);
    }

    /**
     * Returns the factory's plan, or EmptyAdPlan when the download has no cuepoints or when a
     * MediaException, IllegalStateException or PrepareFailedException is caught; other unchecked
     * exceptions are not caught here.
     */
    private AdPlan getAdPlan(@Nonnull VideoSpecification videoSpecification,
                             @Nonnull VideoOptions videoOptions,
                             @Nullable String offerType,
                             @Nonnull final PlaybackEventReporter playbackEventReporter,
                             @Nonnull AdEnabledPlaybackManager adEnabledPlaybackManager) {
        AdPlan adPlan = EmptyAdPlan.INSTANCE;
        try {
            // validate the cached resources before creation of the AdPlan is attempted
            PlaybackResourcesInterface playbackResources = getPlaybackResources(videoSpecification);

            // Started before the playlist lookup, so the AdPlanDownloaded duration covers both the
            // playlist lookup and the factory call.
            Stopwatch stopwatch = Stopwatch.createStarted(mTicker);
            CuepointPlaylist cuepointPlaylist = getCuepointPlaylist(playbackResources);
            // Download path: the plan comes from the download's own cuepoint playlist, and no
            // manifest is captured.
            if (mIsAuxiliaryCardStitchingEnabledForDownloads && mPlaybackSessionContext.getDeliveryType() == DeliveryType.DOWNLOAD) {
                // For downloads the ad plan is built from the download's cuepoint playlist and its actual runtime
                if (cuepointPlaylist == null) {
                    // A download without cuepoints gets the empty plan, with no error or failure
                    // counter reported.
                    return adPlan;
                }

                // A missing actual runtime is treated as a corrupted download and ends plan
                // building with an AdException.
                if (!mPlaybackSessionContext.getDownload().getActualRuntimeInMs().isPresent()) {
                    String errorMessage = "Manifest duration not present. Cannot Create ad plan due to corrupted download";
                    throw new AdException(errorMessage);
                }

                // Copies the spec with its duration replaced by the download's measured runtime;
                // for example 5,400,000 ms gives a 90-minute duration.
                VideoSpecification newVideoSpecification = VideoSpecification.newBuilder(videoSpecification).setDuration(new TimeSpan(
                        TimeSpan.fromMilliseconds(mPlaybackSessionContext.getDownload().getActualRuntimeInMs().get()))).build();

                // The metric name ServerInsertedDownload marks plans built on the download path.
                return createAdPlan(newVideoSpecification, videoOptions, offerType, playbackEventReporter, playbackResources,
                        cuepointPlaylist, adEnabledPlaybackManager, stopwatch, "ServerInsertedDownload");
            }

            // if the cuepointPlaylist is present we capture the manifest if the config is enabled
            if (shouldCaptureAdManifest() && cuepointPlaylist != null) {
                // Capture happens before the plan is built, and only on the streaming path.
                captureAndUploadAdManifest(cuepointPlaylist);
            }

            // cuepointPlaylist may be null here; it is passed on to the factory unchanged.
            return createAdPlan(videoSpecification, videoOptions, offerType, playbackEventReporter, playbackResources,
                    cuepointPlaylist, adEnabledPlaybackManager, stopwatch, "ServerInsertedStreaming");

        } catch (@Nonnull final MediaException | IllegalStateException | PrepareFailedException e) {
            // Each caught failure is logged, reported as an AdPlanError, and counted; the method
            // then falls through to return the empty plan.
            final String errorMessage = String.format(Locale.US,
                    "PlayerLifecycleWorkflow - Error acquiring ad plan: %s", e.getMessage());
            PlayerDLog.errorf(errorMessage);

            playbackEventReporter.reportError("AdPlanError", errorMessage, /* exception= */ null);

            // Uses the immediate cause when there is one; for example a PrepareFailedException
            // wrapping an IOException is counted under "IOException".
            Throwable throwable = e.getCause() != null ? e.getCause() : e;
            mPMETEventReporter.reportCounterMetric(new SimpleCounterMetric(
                    AD_PLAN_RETRIEVAL_FAILED_COUNTER_NAME,
                    ImmutableList.of("Counter",
                            throwable.getClass().getSimpleName()), EVENT_DATA));
        }
        return adPlan;
    }

    /**
     * Builds the plan through the session's ad plan factory, reports the timing and success
     * metrics, and pushes the plan into the manager's state machine context; a MediaException from
     * the factory propagates to getAdPlan's catch before any metric is sent.
     */
    private AdPlan createAdPlan(@Nonnull VideoSpecification videoSpecification,
                                @Nonnull VideoOptions videoOptions,
                                @Nullable String offerType,
                                @Nonnull final PlaybackEventReporter playbackEventReporter,
                                @Nullable PlaybackResourcesInterface playbackResources,
                                @Nullable CuepointPlaylist cuepointPlaylist,
                                @Nonnull AdEnabledPlaybackManager adEnabledPlaybackManager,
                                @Nonnull Stopwatch stopwatch,
                                @Nonnull String metricName) throws MediaException {

        AdPlan adPlan;
        // ask the ad plan factory to create an AdPlan
        adPlan = mPlaybackSessionResources.getAdPlanFactory().newAdPlan(videoSpecification,
                videoOptions.getSessionContext(),
                offerType,
                playbackEventReporter,
                getConsumptionId(),
                playbackResources,
                cuepointPlaylist,
                mPlaybackSessionContext.getRendererSchemeType(),
                mPlaybackSessionResources.getLifecycleProfiler(),
                mPlaybackSessionResources.getMediaEventReporters().getAloysiusMicroTraceReporter()).getAdPlan();

        PlayerDLog.logf("PlayerLifecycleWorkflow - Successfully acquired ad plan.");
        // Stopping the stopwatch here fixes the measured span at the moment the factory returned.
        playbackEventReporter.reportMetric("AdEvent", "AdPlanDownloaded",
                new TimeSpan(stopwatch.stop()), offerType, null);

        // metricName is supplied by the caller, which tells download-built plans apart from
        // streaming-built ones.
        playbackEventReporter.reportMetric("AdEvent", metricName,
                /* duration */ null,
                "AdPlanCreated successfully",
                null);

        // The state machine context gets the plan here; execute then passes the same plan to
        // updateAdPlan on the manager.
        adEnabledPlaybackManager.getContext().updatePlan(adPlan);
        return adPlan;
    }

    /**
     * Picks the cuepoint playlist. On the download path it comes from the download; otherwise a
     * cache record with audio/video URLs wins, then the playlist in the playback resources; null
     * when neither has one.
     */
    @Nullable
    private CuepointPlaylist getCuepointPlaylist(@Nonnull PlaybackResourcesInterface playbackResources) {
        if (mIsAuxiliaryCardStitchingEnabledForDownloads && mPlaybackSessionContext.getDeliveryType() == DeliveryType.DOWNLOAD) {
            // On this path getPlaybackResources returned null, and this branch returns before
            // playbackResources is read; absent cuepoint info reaches the transformer as null.
            return CuepointPlaylistTransformer.transform(mPlaybackSessionContext.getDownload().getCuepointPlaylistInfo().orNull());
        }

        @Nullable CacheRecord cacheRecord = mPlaybackSessionContext.getCacheRecord();
        Optional<CuepointPlaylist> cuepointPlaylistOptional = playbackResources.getCuepointPlaylist();
        // A cache record with URLs takes priority even when the playback resources also hold a
        // playlist.
        if (cacheRecord != null && cacheRecord.getAudioVideoUrls() != null) {
            // cuepoint info saved in the cache record takes priority
            PlayerDLog.logf("PlayerLifecycleWorkflow - using cuepointPlaylistInfo from the cache record");
            return CuepointPlaylistTransformer.transform(cacheRecord.getAudioVideoUrls().getCuepointPlaylistInfo());
        } else if (cuepointPlaylistOptional.isPresent()) {
            return cuepointPlaylistOptional.get();
        }
        return null;
    }

    /**
     * Returns null on the download path, where no cached resources are used; otherwise any
     * PrepareFailedException from the cache propagates to getAdPlan's catch.
     */
    @Nullable
    private PlaybackResourcesInterface getPlaybackResources(@Nonnull VideoSpecification videoSpecification) throws PrepareFailedException {
        if (mIsAuxiliaryCardStitchingEnabledForDownloads && mPlaybackSessionContext.getDeliveryType() == DeliveryType.DOWNLOAD) {
            return null;
        }
        ForwardingPlaybackResourcesCacheKey playbackResourcesCacheKey = buildPlaybackResourcesCacheKey(videoSpecification, mPlaybackSessionContext);
        return mPlaybackResourcesCache.getValidatedResources(playbackResourcesCacheKey);
    }

    /**
     * Aborting completes the task the same way, stopping the timer so it cannot report a timeout
     * afterwards.
     */
    @Override
    public void executeAbort() {
        notifyTaskCompletedIfNecessary();
    }

    /**
     * Runs on the timer thread. The lock is released after the check, so execute may complete in
     * between; notifyTaskCompletedIfNecessary checks again, and then the error report may still be
     * sent while no second success is sent.
     */
    void reportTimeoutError() {
        synchronized (mTaskCompleteLock) {
            if (mIsTaskComplete) {
                return;
            }
        }

        final String errorMessage = String.format(Locale.US,
                "Timed out download ad plan after %s", mAdEnabledPlaybackTimer.getTimeout());
        PlayerDLog.errorf(errorMessage);

        mPlaybackSessionResources.getEventReporter().getPlaybackReporter().reportError("AdPlanError", errorMessage, null);
        notifyTaskCompletedIfNecessary();
    }

    /**
     * Completes the task once: it stops the timer and then reports success. The same success is
     * reported after a timeout or an abort, not only after a plan was built.
     */
    private void notifyTaskCompletedIfNecessary() {
        synchronized (mTaskCompleteLock) {
            if (mIsTaskComplete) {
                return;
            }

            mAdEnabledPlaybackTimer.stop();

            mIsTaskComplete = true;
            notifyTaskSuccess();
        }
    }

    /**
     * Null when the session has no content session; this id goes to the ad plan factory and to the
     * manifest capturer.
     */
    @Nullable
    protected String getConsumptionId() {
        final ContentSession contentSession = mPlaybackSessionContext.getContentSession();

        if (contentSession != null) {
            return contentSession.getConsumptionId();
        } else {
            return null;
        }
    }

    /**
     * Get encodedManifest from the cuepoint playlist and upload it to S3.
     */
    private void captureAndUploadAdManifest(@Nonnull final CuepointPlaylist cuepointPlaylist) {
        // Relies on the ad manager that execute already found non-null for this session.
        final AdPlaybackStateMachineContext context = mPlaybackSessionContext.getAdEnabledPlaybackManager().getContext();

        //convert the manifest to ByteBuffer type accepted by the captureManifest method
        final byte[] data = cuepointPlaylist.encodedManifest.getBytes();
        // encodedManifest is Base64 text; the decoded bytes are wrapped without copying for the
        // capturer.
        final ByteBuffer byteData = ByteBuffer.wrap(Base64.decode(data, Base64.DEFAULT));

        // The current wall-clock time in milliseconds serves as the capture timestamp.
        mManifestCapturer.capture(new Date().getTime(), byteData, getConsumptionId(),
                mDeviceIdentity.getDeviceId(), mAdManifestS3Identifier,
                /* isInGroupCTest= */false, /* logDeviceClassDetails= */null);
        // Uploads right after capturing, so each captured manifest is sent during plan
        // preparation.
        mManifestCapturer.uploadAdManifest();
        context.getPrimaryEventReporter().reportMetric("AdEvent", "AdManifestUpload",
                /* duration= */ null,
                "ServerInsertedPlaybackSession: uploading adManifest to s3",
                null);
    }


    private boolean shouldCaptureAdManifest() {
        return mShouldEnableAdManifestCapturer && mShouldCaptureSSAIManifests;
    }

    /**
     * Builds the cache key for streaming lookups. isUpToDate, Streaming consumption, CONTENT_CACHE
     * session type, hasPlaybackBeenInvoked false and PLAYBACK X-Ray mode are always set; the other
     * fields are copied from the spec and session.
     */
    private ForwardingPlaybackResourcesCacheKey
            buildPlaybackResourcesCacheKey(@Nonnull final VideoSpecification videoSpecification,
                                           @Nonnull final PlaybackSessionContext playbackSessionContext) {
        checkNotNull(videoSpecification, "videoSpecification");
        checkNotNull(playbackSessionContext, "playbackSessionContext");

        final ContentSession contentSession = playbackSessionContext.getContentSession();
        // With no content session the key carries a null playback session token.
        final String playbackSessionToken = contentSession == null ? null : contentSession.getPlaybackSessionToken();

        final ForwardingPlaybackResourcesCacheKey key =
                new ForwardingPlaybackResourcesCacheKey.Builder(
                        /* isUpToDate= */ true,
                        videoSpecification.getTitleId(),
                        VideoMaterialTypeUtils.fromPlayersContentType(videoSpecification.getContentType()),
                        ConsumptionType.Streaming,
                        playbackSessionContext.getVideoOptions().getSessionContext())
                        .audioTrackId(videoSpecification.getPrimaryAudioTrackId())
                        .playbackEnvelope(videoSpecification.getPlaybackEnvelope())
                        .playbackExperiences(videoSpecification.getPlaybackExperiences())
                        .playbackSettings(videoSpecification.getPlaybackSettings())
                        .contentSessionType(ContentSessionType.CONTENT_CACHE)
                        .rendererSchemeType(playbackSessionContext.getRendererSchemeType())
                        .hasPlaybackBeenInvoked(false)
                        .xRayPlaybackMode(XRayPlaybackMode.PLAYBACK)
                        .ePrivacyConsent(videoSpecification.getEPrivacyConsent())
                        .clientPlaybackParameters(videoSpecification.getClientPlaybackParameters())
                        .shouldSupportDai(videoSpecification.shouldSupportDai())
                        .showAds(videoSpecification.shouldShowAds())
                        .playbackToken(videoSpecification.getPlaybackToken())
                        .playbackSessionToken(playbackSessionToken)
                        .forceAVC(videoSpecification.shouldForceAVC())
                        .build();
        return key;
    }
}
