/*
 * Builds the ad plan for a playback session from a base64-encoded VMAP manifest carried in a
 * cuepoint playlist. newAdPlan picks the playlist, works out the video duration and calls
 * prepareAdPlan. prepareAdPlan decodes the manifest, parses it through processVmap, asks
 * AdManagerBasedFactory for a plan and initializes it with the manifest, duration and decoded
 * pause behavior. Missing manifests, decode failures and parse failures are posted as retriable
 * playback errors on the QOS event transport; only decode and parse failures are then rethrown as
 * AdException. A stopwatch started at entry times the whole build, and the result is reported as
 * one metric tagged with the manifest status.
 */
package com.amazon.avod.media.ads.internal;

import android.content.Context;
import android.util.Base64;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atv.cuepoint.CuepointPlaylistMetadata;
import com.amazon.avod.ads.api.AdManifest;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.http.BoltHttpAdClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.ads.parser.VastVmapParser;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.config.AdQualityConfig;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceType;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Ticker;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Factory for creating {@link AdManagerBasedAdPlan} instances
 */
public class AdManagerBasedAdPlanFactory implements AdPlanFactory {
    /** End of ads tag in vmap document. */
    private static final String VAST_VMAP_AD_XML_TAG = "/Ad>";

    /**
     * Metric name and the three status values reported at the end of prepareAdPlan; exactly one
     * status is chosen per plan, and a missing manifest takes precedence over the check for
     * playable ads.
     */
    private static final String ADPLAN_STREAMING_METHOD = "AdEvent";
    private static final String ADPLAN_STATUS_IS_FULL_MANIFEST = "FullManifest";
    private static final String ADPLAN_STATUS_IS_EMPTY_MANIFEST = "EmptyManifest";
    private static final String ADPLAN_STATUS_IS_MANIFEST_MISSING = "MissingManifest";

    private final AdManagerBasedFactory mAdManagerBasedFactory;
    private final AdsConfig mAdsConfig;
    /**
     * The same builder instance serves every processVmap call, which sets the same six parameters
     * each time before building.
     */
    private final HttpParameters.Builder mHttpParamsBuilder;
    /**
     * Time source for the startup stopwatch, supplied through the constructor, so timing is not
     * fixed to the Android clock.
     */
    private final Ticker mTicker;
    /**
     * Target transport for every retriable error this class posts.
     */
    @Nonnull
    private final QOSCommunicationService mQOSCommunicationService;

    /**
     * Injection entry point: builds the AdManagerBasedFactory itself, with a media file chooser
     * whose quality settings come from the shared context's device configuration, and takes the
     * AdsConfig singleton and the Android ticker rather than injecting them.
     */
    @Inject
    public AdManagerBasedAdPlanFactory(final MediaSystemSharedContext sharedContext,
                                       final FirstMatchVideoPresentationFactory videoPresentationFactory,
                                       final AdUriProxy adUriProxy,
                                       final DownloadService downloadService,
                                       final QOSCommunicationService qosCommunicationService,
                                       @Nonnull final MediaEventQueue mediaEventQueue,
                                       @Nonnull final Context context) {
        // The same QOS service is handed both to the inner factory and to this class, so errors
        // from both report through one transport.
        this(new AdManagerBasedFactory(videoPresentationFactory,
                sharedContext.getExecutorService(),
                adUriProxy,
                AdsConfig.getInstance(),
                new AdClipMediaFileChooser(downloadService, AdQualityConfig.getInstance(sharedContext.getDeviceConfiguration())),
                qosCommunicationService, mediaEventQueue, context),
                AdsConfig.getInstance(),
                new HttpParameters.Builder(),
                Tickers.androidTicker(),
                qosCommunicationService);
    }

    /**
     * Constructor taking all dependencies directly.
     */
    AdManagerBasedAdPlanFactory(@Nonnull final AdManagerBasedFactory adManagerBasedFactory,
                                    @Nonnull final AdsConfig adsConfig,
                                    @Nonnull final HttpParameters.Builder httpParamsBuilder,
                                    @Nonnull final Ticker ticker,
                                    @Nonnull final QOSCommunicationService qosCommunicationService) {
        // Each dependency is required; a null argument fails immediately with a
        // NullPointerException carrying the given label.
        mAdManagerBasedFactory = Preconditions.checkNotNull(adManagerBasedFactory, "factory");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mHttpParamsBuilder = Preconditions.checkNotNull(httpParamsBuilder, "httpParamsBuilder");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "qosCommunicationService");
    }

    @Override
    public AdPlanResult newAdPlan(@Nonnull final VideoSpecification spec,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nullable final String positionClock,
                                  @Nonnull final PlaybackEventReporter playbackEventReporter,
                                  @Nullable final String adType,
                                  @Nullable final PlaybackResourcesInterface resources,
                                  @Nullable final CuepointPlaylist cuepointPlaylist,
                                  @Nullable final RendererSchemeType rendererSchemeType,
                                  @Nullable final LifecycleProfiler profiler,
                                  @Nonnull AloysiusMicroTraceReporter microTraceReporter) throws MediaException {
        Preconditions.checkNotNull(spec, "VideoSpecification");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(playbackEventReporter, "eventReporter");
        // Started before the duration lookup, so the reported delay covers duration lookup,
        // decoding, parsing and plan initialization; it is stopped only on the success path in
        // prepareAdPlan.
        final Stopwatch stopwatch = Stopwatch.createStarted(mTicker);

        // Computed outside the try, so an IllegalArgumentException raised here is not wrapped or
        // reported by the catch below.
        final TimeSpan videoDuration = getVideoDuration(resources, spec);

        try {
            // When AdMaster is enabled, the playlist injected through AdsConfig replaces the
            // caller's one, and a null value gives an absent Optional; otherwise the caller's
            // playlist is wrapped. This reads the AdsConfig singleton directly, not mAdsConfig.
            final Optional<CuepointPlaylist> cuepointPlaylistOptional =
                    AdsConfig.getInstance().getAdMasterEnabled() ?
                            Optional.fromNullable(AdsConfig.getInstance().getAdMasterInjectedCuepoint()) : (cuepointPlaylist != null ?
                    Optional.of(cuepointPlaylist) : Optional.<CuepointPlaylist>absent());
            final AdPlan plan = prepareAdPlan(cuepointPlaylistOptional, positionClock, videoDuration, playbackEventReporter,
                    stopwatch, profiler, microTraceReporter);
            // The chosen playlist is returned alongside the plan, so callers see the configured
            // one when AdMaster is enabled.
            return new AdPlanResult(plan, cuepointPlaylistOptional);
        } catch (final IllegalArgumentException e) {
            final MediaException exception = new AdException(e);
            mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, exception));
            throw exception;
        }
    }

    /**
     * Prefers the duration of the first content URL when resources carry audio/video URLs; for
     * example, 5400000 ms becomes a 90-minute TimeSpan. Otherwise it falls back to the
     * specification's duration.
     */
    @Nullable
    private TimeSpan getVideoDuration(@Nullable final PlaybackResourcesInterface resources, @Nullable final VideoSpecification videoSpec) {
        TimeSpan videoDuration;
        if (resources != null && resources.getAudioVideoUrls().isPresent()) {
            // Get the video duration from the first content url.
            final Optional<AudioVideoUrls> audioVideoUrls = resources.getAudioVideoUrls();
            final ContentUrl contentUrl = audioVideoUrls.get().getContentUrls().get(0);
            videoDuration = TimeSpan.fromMilliseconds(contentUrl.getDurationMillis());
        } else {
            // Get the video duration from video specification.
            videoDuration = videoSpec.getDuration();
        }
        return videoDuration;
    }

    /**
     * Processes the VMAP document and builds the {@link AdPlan} holding the ads to play.
     */
    private AdPlan prepareAdPlan(final Optional<CuepointPlaylist> cuepointPlaylistOptional,
                          @Nullable final String clock,
                          @Nullable final TimeSpan videoDuration,
                          @Nonnull final PlaybackEventReporter playbackEventReporter,
                          final Stopwatch stopwatch,
                          final LifecycleProfiler profiler,
                          @Nonnull AloysiusMicroTraceReporter microTraceReporter) throws MediaException {
        // On the missing path this holds an empty manifest, so the plan is still created and
        // initialized with no ads; only decode and parse failures abort.
        AdManifest manifest;
        boolean showCountdownTimer = false;
        boolean isManifestMissing = false;
        try {
            // A present playlist whose encoded manifest is null or empty is handled the same as an
            // absent playlist.
            if (cuepointPlaylistOptional.isPresent() && !Strings.isNullOrEmpty(cuepointPlaylistOptional.get().encodedManifest)) {
                // Android Base64 throws IllegalArgumentException on malformed input, which the
                // catch below reports and rethrows as AdException.
                final byte[] encodedData = Base64.decode(cuepointPlaylistOptional.get().encodedManifest.getBytes(), Base64.DEFAULT);
                final String vmapManifest = new String(encodedData, StandardCharsets.UTF_8);
                Preconditions.checkNotNull(vmapManifest, "vmapContent");

                // Dumping the vmap xml to log
                if (mAdsConfig.shouldDumpVastManifestToLogs()) {
                    PlayerDLog.logHugeString("AdsManifest:", vmapManifest);
                }

                // Parse errors arrive as AdParsingException. The countdown flag is read only after
                // parsing succeeds and defaults to false when there is no metadata.
                manifest = processVmap(vmapManifest, profiler, microTraceReporter);
                final CuepointPlaylistMetadata playlistMetadata = cuepointPlaylistOptional.get().additionalMetadata;
                showCountdownTimer = playlistMetadata != null ? playlistMetadata.showCountdownTimer : false;
            } else {
                // With no manifest, the plan is still built from an empty manifest and the status
                // later reports MissingManifest, while a parse-failure error is posted without
                // throwing.
                manifest = AdManifest.createEmtpyAdManifest();
                isManifestMissing = true;
                // Sending "failed to parse" as manifest isn't present
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO,
                                new ContentException(
                                        ContentException.ContentError.FAILED_TO_PARSE_MANIFEST,
                                        "Ad Manifest Missing")));
            }
        } catch (final AdParsingException | IllegalArgumentException e) {
            // Decode and parse failures are both posted as retriable errors at time zero and then
            // rethrown, so no plan is created and no metric is reported.
            final MediaException exception = new AdException(e);
            mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, exception));
            throw exception;
        }

        // The plan gets only the clock string and countdown flag here; manifest and duration
        // arrive through initialize below, which runs before the plan is returned.
        final AdManagerBasedAdPlan ret = mAdManagerBasedFactory.newAdPlan(clock, showCountdownTimer);
        // The profiler and micro-trace brackets wrap only initialize, so their spans measure plan
        // initialization, not parsing.
        if (profiler != null) {
            profiler.start(LifecycleProfilerMetrics.ADPLAN_INITIALIZE);
        }
        if (microTraceReporter != null) {
            microTraceReporter.onMicroTraceEventStart(
                    AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceStepStateName.AdPlanInitialization,
                    AloysiusMicroTraceStepStateName.PlayerInit,
                    null, null
            );
        }
        // Pause behavior is decoded at this point; null means none was present or decoding failed.
        ret.initialize(manifest, videoDuration, playbackEventReporter, decodePauseBehavior(cuepointPlaylistOptional));
        if (profiler != null) {
            profiler.end(LifecycleProfilerMetrics.ADPLAN_INITIALIZE);
        }
        if (microTraceReporter != null) {
            microTraceReporter.onMicroTraceEventStop(
                    AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceStepStateName.AdPlanInitialization,
                    AloysiusMicroTraceStepStateName.PlayerInit,
                    AloysiusMicroTraceStepResult.Success,
                    null
            );
        }
        final String adPlanStatus;
        // Status order: a missing manifest wins, then a plan with playable ads, else empty. An
        // empty manifest from the parsing shortcut is therefore classified by hasPlayableAds, not
        // as missing.
        if (isManifestMissing) {
            adPlanStatus = ADPLAN_STATUS_IS_MANIFEST_MISSING;
        } else if (ret.hasPlayableAds()) {
            adPlanStatus = ADPLAN_STATUS_IS_FULL_MANIFEST;
        } else {
            adPlanStatus = ADPLAN_STATUS_IS_EMPTY_MANIFEST;
        }
        // Elapsed milliseconds since newAdPlan started; for example, 350 ms is reported under
        // AdEvent with the chosen status.
        final long delayMillis = stopwatch.stop().elapsed(TimeUnit.MILLISECONDS);
        playbackEventReporter.reportMetric(ADPLAN_STREAMING_METHOD, adPlanStatus, new TimeSpan(delayMillis), null, null);
        return ret;
    }

    /**
     * Returns the UTF-8 text of the base64 pause behavior, or null when there is no playlist, no
     * pause behavior, or decoding fails. Failures are posted as retriable errors but never thrown,
     * so a bad value does not stop plan creation.
     */
    private String decodePauseBehavior(final Optional<CuepointPlaylist> cuepointPlaylistOptional) {
        try {
            if (cuepointPlaylistOptional.isPresent() && cuepointPlaylistOptional.get().pauseBehavior.isPresent()) {
                final String encodedPauseBehavior = cuepointPlaylistOptional.get().pauseBehavior.get();
                final byte[] decodedPauseBehaviorData = Base64.decode(encodedPauseBehavior, Base64.DEFAULT);
                return new String(decodedPauseBehaviorData, StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | NullPointerException | NoSuchElementException | IllegalStateException e) {
            // Reported as a retriable error; no pause behavior is returned.
            final MediaException exception = new AdException(e);
            mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, exception));
        }
        return null;
    }

    /**
     * Builds an HTTP ad client from config and parses the VMAP text into an AdManifest. Any
     * exception, including a NullPointerException when a null manifest reaches contains, is
     * wrapped in AdParsingException.
     */
    AdManifest processVmap(@Nullable final String vmapManifest, final LifecycleProfiler profiler,
                                @Nonnull AloysiusMicroTraceReporter microTraceReporter) throws AdParsingException {
        // The user agent is the config value, replaced by the device's http.agent system property
        // when that is enabled and the property is non-empty, then sanitized in both cases.
        String userAgent = mAdsConfig.getUserAgent();
        if (mAdsConfig.shouldUseDeviceUserAgent()) {
            final String deviceUserAgent = System.getProperty("http.agent");
            if (!Strings.isNullOrEmpty(deviceUserAgent)) {
                userAgent = deviceUserAgent;
            }
        }
        userAgent = HttpRequestBuilder.sanitizeUserAgent(userAgent);

        // Timeouts are TimeSpans cast to int milliseconds for the client; redirects are always
        // followed.
        final HttpParameters params = mHttpParamsBuilder.followRedirects(true)
                .withBeaconRetryCount(mAdsConfig.getBeaconRetries())
                .withBeaconTimeout((int) mAdsConfig.getBeaconTimeout().getTotalMilliseconds())
                .withRequestRetryCount(mAdsConfig.getRequestRetries())
                .withRequestTimeout((int) mAdsConfig.getRequestTimeout().getTotalMilliseconds())
                .withUserAgent(userAgent)
                .build();
        // The client is handed to the manifest; it is created even when the shortcut below returns
        // an empty manifest without using it.
        final BoltHttpAdClient adClient = new BoltHttpAdClient(params);


        try {
            // Shortcut: when enabled, text lacking the closing ad tag is treated as having no ads
            // and returns an empty manifest without parsing or profiling.
            if (mAdsConfig.shouldEnableEmptyAdsManifestParsingOptimization() && !vmapManifest.contains(VAST_VMAP_AD_XML_TAG)) {
                return AdManifest.createEmtpyAdManifest();
            }
            if (profiler != null) {
                profiler.start(LifecycleProfilerMetrics.VMAP_PARSING_LATENCY);
            }
            if (microTraceReporter != null) {
                microTraceReporter.onMicroTraceEventStart(
                        AloysiusMicroTraceType.PlaybackStartup,
                        AloysiusMicroTraceStepStateName.VmapAdParsing,
                        AloysiusMicroTraceStepStateName.PlayerInit,
                        null, null
                );
            }
            // Ad breaks from the parsed VMAP document are combined with the client into the
            // manifest; the latency span measures this step only.
            final AdManifest result = AdManifest.createAdManifest(
                    VastVmapParser.loadVmapDocument(vmapManifest).getAdBreaks(), adClient);
            if (profiler != null) {
                profiler.end(LifecycleProfilerMetrics.VMAP_PARSING_LATENCY);
            }
            if (microTraceReporter != null) {
                microTraceReporter.onMicroTraceEventStop(
                        AloysiusMicroTraceType.PlaybackStartup,
                        AloysiusMicroTraceStepStateName.VmapAdParsing,
                        AloysiusMicroTraceStepStateName.PlayerInit,
                        AloysiusMicroTraceStepResult.Success,
                        null
                );
            }
            return result;
        } catch (Exception e) {
            // Every failure in this block, from the parser or at runtime, becomes
            // AdParsingException, so prepareAdPlan's catch handles it in one place.
            throw new AdParsingException(e);
        }
    }
}
