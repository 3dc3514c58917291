/*
 * Resolves the audio/video URLs, and the SYE session data, for a playback specification. It picks
 * among a configured override URL, a forwarding cache, a PRSv2 service client and a legacy PRSv1
 * client. For a URL fetch, the override is checked first. Then the session type is turned into a
 * consumption type, a precache flag and an audio track id, and the request goes to v2 when it is a
 * rapid recap or the v2 config asks for it, otherwise to v1. The cache lookup and cache-only
 * cancellation both build a ForwardingPlaybackResourcesCacheKey through
 * generatePlaybackResourcesCacheRequest. A non-cache cancel repeats the fetch's routing with the
 * same derived arguments.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.cache.PRSV2ResourceRequestKey;
import com.amazon.avod.media.service.prsv2.common.DesiredAudioTracks;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.prs.PlaybackResourceResponseV2Listener;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import static com.amazon.avod.content.ContentException.ContentError.MISSING_PLAYBACK_ENVELOPE;
import static com.amazon.avod.media.service.GetPlaybackResourcesServiceClient.NULL_PRS_RESPONSE_LISTENER;
import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Preconditions.checkNotNull;

public class AVODContentUrlFetcher implements ContentUrlFetcher {
    private final MediaProfiler mMediaProfiler;
    private final GetPlaybackResourcesServiceClient mGetPlaybackResourcesServiceClient;
    private final AVODServiceConfig mAVODServiceConfig;
    private final GetPlaybackResourcesV2ServiceClient mGetPlaybackResourcesV2ServiceClient;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    private final AloysiusReportingExtensions mRex;
    /**
     * Shared cache used by getAudioVideoUrlsThroughCache and by cache-only cancels. Both reach it
     * through keys built by generatePlaybackResourcesCacheRequest, so the lookup and its cancel
     * describe the same request.
     */
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;

    /**
     * Injected entry point: builds a fresh v1 and v2 service client from the given evaluator and
     * collectors, and takes the process-wide singletons for config, reporting and cache.
     */
    @Inject
    public AVODContentUrlFetcher(@Nonnull final MediaProfiler mediaProfiler,
                                 @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                 @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                 @Nonnull final QOSCommunicationService qosCommunicationService) {
        this(mediaProfiler,
             new GetPlaybackResourcesServiceClient(playbackSupportEvaluator, advertisingIdCollector, qosCommunicationService),
             AVODServiceConfig.getInstance(),
             new GetPlaybackResourcesV2ServiceClient(playbackSupportEvaluator),
             PlaybackResourcesV2Config.getInstance(),
             AloysiusReportingExtensions.getInstance(),
             ForwardingPlaybackResourcesCacheImpl.getInstance());
    }

    /**
     * Package-private, so only code in this package can pass in its own clients, config, reporter
     * and cache; every collaborator except the profiler and the v1 client is null-checked here.
     */
    AVODContentUrlFetcher(@Nonnull final MediaProfiler mediaProfiler,
                          @Nonnull final GetPlaybackResourcesServiceClient getPlaybackResourcesServiceClient,
                          @Nonnull final AVODServiceConfig avodServiceConfig,
                          @Nonnull final GetPlaybackResourcesV2ServiceClient getPlaybackResourcesV2ServiceClient,
                          @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
                          @Nonnull final AloysiusReportingExtensions rex,
                          @Nonnull final ForwardingPlaybackResourcesCache playbackResourcesCache) {
        mMediaProfiler = mediaProfiler;
        mGetPlaybackResourcesServiceClient = getPlaybackResourcesServiceClient;
        mAVODServiceConfig = checkNotNull(avodServiceConfig, "avodServiceConfig");
        mGetPlaybackResourcesV2ServiceClient = checkNotNull(
                getPlaybackResourcesV2ServiceClient,
                "getPlaybackResourcesV2ServiceClient");
        mPlaybackResourcesV2Config = checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mRex = checkNotNull(rex, "rex");
        mPlaybackResourcesCache = checkNotNull(playbackResourcesCache, "playbackResourcesCache");
    }

    /**
     * Fetches a set of AudioVideoUrls for a given VideoSpecification
     *
     * @param specification the video specification
     * @param sessionContext Provides context for the current content session
     * @param sessionType Denotes the specific type of content session
     * @param playbackSessionId Unique ID identifying the playback session for which the url is fetched
     * @param playbackEventReporter internal listener for reporting errors
     * @param rendererSchemeType indicates the type of renderer scheme which allows a transition between HW/SW playback
     * @param rendererScheme renderer scheme
     * @param cacheOnly make only cache query
     * @return A valid set of AudioVideoUrls
     * @throws ContentException In the case of an audio/video content vending error or a content timeout
     */
    @Override
    @Nonnull
    public AudioVideoUrls getAudioVideoUrls(@Nonnull final VideoSpecification specification,
                                            @Nonnull final Map<String, String> sessionContext,
                                            @Nonnull final ContentSessionType sessionType,
                                            @Nullable final String playbackSessionId,
                                            @Nullable final PlaybackEventReporter playbackEventReporter,
                                            @Nullable final RendererSchemeType rendererSchemeType,
                                            @Nonnull final RendererScheme rendererScheme,
                                            final boolean cacheOnly) throws ContentException {
        checkNotNull(specification, "specification");
        checkNotNull(sessionContext, "sessionContext");
        checkNotNull(sessionType, "sessionType");
        checkNotNull(rendererScheme, "rendererScheme");

        // When the override is on, its URLs are returned for every specification. No profiling
        // runs, no service is called, and sessionType, rendererScheme and cacheOnly have no
        // effect.
        if (mAVODServiceConfig.isContentUrlOverrideEnabled()) {
            return mAVODServiceConfig.getOverrideContentUrl();
        }
        return getPlaybackResourcesContentUrlSet(
                specification,
                sessionContext,
                sessionType,
                playbackSessionId,
                playbackEventReporter,
                rendererSchemeType,
                rendererScheme,
                cacheOnly);
    }

    /**
     * Unlike getAudioVideoUrls, this path skips the override check and never calls a service
     * client directly; it asks the forwarding cache using a key derived from the specification and
     * session type.
     */
    @Override
    @Nonnull
    public AudioVideoUrls getAudioVideoUrlsThroughCache(@Nonnull VideoSpecification specification,
           @Nonnull final Map<String, String> sessionContext,
           @Nonnull final ContentSessionType sessionType) throws ContentException{
        checkNotNull(specification, "specification");
        checkNotNull(sessionContext, "sessionContext");
        checkNotNull(sessionType, "sessionType");

        final ForwardingPlaybackResourcesCacheKey key =
                generatePlaybackResourcesCacheRequest(specification, sessionContext, sessionType);
        return mPlaybackResourcesCache.getAudioVideoUrls(key);
    }

    /**
     * Fetches a special SYE session Url
     *
     * @param sessionContext Provides context for the current content session
     * @return The SYE session data
     * @throws ContentException In the case of an audio/video content vending error or a content timeout
     */
    @Override
    @Nonnull
    public SyeUrlSessionData getSyeUrlSessionData(@Nonnull VideoSpecification specification,
            @Nonnull final Map<String, String> sessionContext,
            @Nonnull final RendererScheme rendererScheme,
            final boolean cacheOnly) throws ContentException {
        checkNotNull(specification, "specification");
        checkNotNull(sessionContext, "sessionContext");
        checkNotNull(rendererScheme, "rendererScheme");

        PlaybackEnvelope envelope = specification.getPlaybackEnvelope();
        ContentType contentType = specification.getContentType();
        // Only the config decides the route here; a rapid recap request does not by itself force
        // v2 as it does for URL fetches, and its flag is just passed on to the v2 call.
        if (mPlaybackResourcesV2Config.shouldCallPrsV2Service(envelope, contentType)) {
            // The v2 call needs the inner envelope payload. Without it this method throws
            // MISSING_PLAYBACK_ENVELOPE instead of falling back to the v1 client.
            if (envelope.getEnvelope() == null) {
                throw new ContentException(MISSING_PLAYBACK_ENVELOPE);
            }
            // A new response listener, tied to the content type, is made for each call rather than
            // shared between requests.
            final PlaybackResourceResponseV2Listener prsResponseListener =
                    new PlaybackResourceResponseV2Listener(contentType);
            return mGetPlaybackResourcesV2ServiceClient.getSyeUrl(specification.getTitleId(),
                                                                 contentType,
                                                                 sessionContext,
                                                                 rendererScheme,
                                                                 specification.getPlaybackEnvelope(),
                                                                 specification.getEPrivacyConsent(),
                                                                 specification.isAutoPlayRequest(),
                                                                 specification.shouldDisableHDR(),
                                                                 specification.shouldForceAVC(),
                                                                 cacheOnly,
                                                                 specification.getClientPlaybackParameters(),
                                                                 prsResponseListener,
                                                                 specification.isRapidRecapRequest());
        } else { //otherwise call legacy PRSv1 client
            // The v1 SYE call always asks for Streaming consumption and gets neither the renderer
            // scheme nor the cacheOnly flag.
            return mGetPlaybackResourcesServiceClient.getSyeUrl(
                    specification.getTitleId(),
                    ConsumptionType.Streaming,
                    specification.getContentType(),
                    sessionContext,
                    specification.getPlaybackSettings());
        }
    }

    /**
     * Cancel an ongoing URL fetch request
     *
     * @param specification the content session specification
     * @param sessionContext Provides context for the current content session
     * @param sessionType Denotes the specific type of content session
     * @param rendererScheme renderer scheme
     * @param errorNotifier an internal listener for reporting errors
     * @param playbackSessionId Unique ID identifying the playback session for which the url is fetched
     * @param rendererSchemeType indicates the type of renderer scheme which allows a transition between HW/SW playback
     * @param cacheOnly make only cache query
     */
    @Override
    public void cancelAudioVideoUrlsRequest(@Nonnull final VideoSpecification specification,
                                            @Nonnull final Map<String, String> sessionContext,
                                            @Nonnull final ContentSessionType sessionType,
                                            @Nonnull final RendererScheme rendererScheme,
                                            @Nullable final PlaybackEventReporter errorNotifier,
                                            @Nullable final String playbackSessionId,
                                            @Nullable final RendererSchemeType rendererSchemeType,
                                            final boolean cacheOnly) {
        checkNotNull(specification, "specification");
        checkNotNull(sessionContext, "sessionContext");
        checkNotNull(sessionType, "sessionType");
        checkNotNull(rendererScheme, "rendererScheme");

        // A cache-only request was served through the forwarding cache, so its cancel goes there
        // too, using a key built the same way as in getAudioVideoUrlsThroughCache, and neither
        // service client is touched.
        if (cacheOnly) {
            final ForwardingPlaybackResourcesCacheKey key =
                    generatePlaybackResourcesCacheRequest(specification, sessionContext, sessionType);
            mPlaybackResourcesCache.cancelNetworkCall(key);
            return;
        }

        // Derive consumption type, precache flag and audio track exactly as the fetch does, so the
        // cancel names the same request parameters.
        final ConsumptionType consumptionType = getConsumptionType(sessionType);
        final boolean precache = isPrecache(sessionType);
        final String audioTrackId = getAudioTrackID(specification, consumptionType);
        final Optional<String> audioTrackIdOpt = fromNullable(audioTrackId);
        final PlaybackEnvelope playbackEnvelope = specification.getPlaybackEnvelope();
        ContentType contentType = specification.getContentType();
        // Same routing test as getPlaybackResourcesContentUrlSet: a rapid recap or the v2 config
        // sends the cancel to the v2 client.
        if (specification.isRapidRecapRequest() ||
            mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)) {
            // A missing envelope means a v2 fetch would have thrown before any request, so there
            // is nothing to cancel; unlike the fetch, this returns quietly instead of throwing.
            if (playbackEnvelope.getEnvelope() == null) {
                //no envelope fetched. nothing to cancel
                return;
            }
            final PlaybackResourceResponseV2Listener prsResponseListener =
                    new PlaybackResourceResponseV2Listener(contentType);
            // The arguments mirror the v2 getUrls call, with false in the slot where the fetch
            // passes cacheOnly; a true cacheOnly has already returned above.
            mGetPlaybackResourcesV2ServiceClient.cancelGetUrlsRequest(
                    specification.getTitleId(),
                    contentType,
                    consumptionType,
                    sessionContext,
                    prsResponseListener,
                    rendererScheme,
                    specification.getPlaybackEnvelope(),
                    specification.getPlaybackSettings(),
                    false,
                    specification.shouldSupportDai(),
                    specification.getEPrivacyConsent(),
                    specification.getClientPlaybackParameters(),
                    specification.isRapidRecapRequest(),
                    specification.isAutoPlayRequest(),
                    specification.shouldDisableHDR(),
                    specification.shouldForceAVC(),
                    DesiredAudioTracks.Companion.fromAudioTrackId(audioTrackId));
        } else {
            // The arguments mirror the v1 getUrls call one for one, so the cancel matches the
            // request the fetch would have made.
            mGetPlaybackResourcesServiceClient.cancelGetUrlsRequest(
                    specification.getTitleId(),
                    audioTrackIdOpt,
                    precache,
                    consumptionType,
                    specification.getContentType(),
                    sessionContext,
                    fromNullable(playbackSessionId),
                    Optional.<String>absent(),
                    errorNotifier,
                    false,
                    NULL_PRS_RESPONSE_LISTENER,
                    rendererSchemeType,
                    specification.getPlaybackToken(),
                    specification.getPlaybackSettings(),
                    specification.shouldShowAds(),
                    specification.shouldDisableHDR(),
                    specification.shouldForceAVC(),
                    specification.getEPrivacyConsent(),
                    specification.getClientPlaybackParameters());

        }
    }

    /**
     * Picks the first listed audio track, or null when the list is empty; the list itself must not
     * be null. For example, [] gives null, ["a"] gives "a", Streaming with ["a","b"] gives "a",
     * and Download with ["a","b"] gives "ALL".
     */
    private String getAudioTrackID(
            @Nonnull final VideoSpecification specification,
            @Nonnull final ConsumptionType consumptionType) {
        final List<String> audioTrackIds = specification.getAudioTrackIds();
        String audioTrackId = (audioTrackIds.size() == 0) ? null : audioTrackIds.get(0);
        if (consumptionType == ConsumptionType.Download && audioTrackIds.size() > 1) {
            // Downloads with more than one audio track request all available audio tracks
            audioTrackId = "ALL";
        }

        return audioTrackId;
    }

    /**
     * Runs the routed fetch between a profiler start and stop under one fixed trace name. The v2
     * client gets the audio track as DesiredAudioTracks, and the v1 client gets it as an Optional
     * together with the precache flag and session id.
     */
    @Nonnull
    private AudioVideoUrls getPlaybackResourcesContentUrlSet(
            @Nonnull final VideoSpecification specification,
            @Nonnull final Map<String, String> sessionContext,
            @Nonnull final ContentSessionType sessionType,
            @Nullable final String playbackSessionId,
            @Nullable final PlaybackEventReporter errorReporter,
            @Nullable final RendererSchemeType rendererSchemeType,
            @Nonnull final RendererScheme rendererScheme,
            final boolean cacheOnly) throws ContentException {

        final ConsumptionType consumptionType = getConsumptionType(sessionType);
        final boolean precache = isPrecache(sessionType);
        final String audioTrackId = getAudioTrackID(specification, consumptionType);
        final Optional<String> audioTrackIdOpt = fromNullable(audioTrackId);
        AudioVideoUrls audioVideoUrls;
        // Starts the trace before the envelope check and the network call, so the time measured
        // covers the whole routed request.
        mMediaProfiler.start("rtwGetPlaybackResourcesAudioVideoUrls");
        final PlaybackEnvelope envelope = specification.getPlaybackEnvelope();
        ContentType contentType = specification.getContentType();
        // A rapid recap request goes to v2 whatever the config says; any other request goes to v2
        // only when shouldCallPrsV2Service returns true.
        if (specification.isRapidRecapRequest() ||
            mPlaybackResourcesV2Config.shouldCallPrsV2Service(envelope, contentType)) {
            // A v2 request without the inner envelope payload fails here, before any network call.
            if (envelope.getEnvelope() == null) {
                throw new ContentException(MISSING_PLAYBACK_ENVELOPE);
            }
            final PlaybackResourceResponseV2Listener prsResponseListener =
                    new PlaybackResourceResponseV2Listener(contentType);
            audioVideoUrls = mGetPlaybackResourcesV2ServiceClient.getUrls(
                    specification.getTitleId(),
                    contentType,
                    consumptionType,
                    sessionContext,
                    prsResponseListener,
                    rendererScheme,
                    specification.getPlaybackEnvelope(),
                    specification.getPlaybackSettings(),
                    cacheOnly,
                    specification.shouldSupportDai(),
                    specification.getEPrivacyConsent(),
                    specification.getClientPlaybackParameters(),
                    specification.isRapidRecapRequest(),
                    specification.isAutoPlayRequest(),
                    specification.shouldDisableHDR(),
                    specification.shouldForceAVC(),
                    DesiredAudioTracks.Companion.fromAudioTrackId(audioTrackId));
            // Reporting is switched on per content type and records which protocol version served
            // this player request.
            if (mPlaybackResourcesV2Config.shouldReportPrsRequestType(contentType)){
                reportPrsRequestType(PRSV2ResourceRequestKey.PrsVersion.PRSv2);
            }

        } else {
            // The v1 path passes the optional session id, an absent second Optional, the caller's
            // error reporter and a no-op response listener, and takes the playback token instead
            // of an envelope.
            audioVideoUrls = mGetPlaybackResourcesServiceClient.getUrls(
                    specification.getTitleId(),
                    audioTrackIdOpt,
                    precache,
                    consumptionType,
                    specification.getContentType(),
                    sessionContext,
                    fromNullable(playbackSessionId),
                    Optional.<String>absent(),
                    errorReporter,
                    false,
                    NULL_PRS_RESPONSE_LISTENER,
                    rendererSchemeType,
                    specification.getPlaybackToken(),
                    specification.getPlaybackSettings(),
                    specification.shouldShowAds(),
                    specification.shouldDisableHDR(),
                    specification.shouldForceAVC(),
                    specification.getEPrivacyConsent(),
                    specification.getClientPlaybackParameters());
            if (mPlaybackResourcesV2Config.shouldReportPrsRequestType(contentType)){
                reportPrsRequestType(PRSV2ResourceRequestKey.PrsVersion.PRSv1);
            }
        }
        // Uses the same name as the start call above so the two pair up.
        mMediaProfiler.stop("rtwGetPlaybackResourcesAudioVideoUrls");
        return audioVideoUrls;
    }


    /**
     * Builds the cache key from the specification alone, plus a few fixed values. The key's
     * consumption type comes from sessionType.isDownload(), while the audio track id uses
     * getConsumptionType's mapping. The renderer scheme type is read from the global renderer
     * scheme controller with null arguments, not taken from a caller. Playback is marked as not
     * yet invoked, and the X-Ray mode is always PLAYBACK.
     */
    private ForwardingPlaybackResourcesCacheKey generatePlaybackResourcesCacheRequest(
            @Nonnull VideoSpecification specification,
            @Nonnull Map<String, String> sessionContext,
            @Nonnull final ContentSessionType sessionType){
        checkNotNull(specification, "specification");
        checkNotNull(sessionContext, "sessionContext");
        checkNotNull(sessionType, "sessionType");

        String titleId = specification.getTitleId();
        final ConsumptionType consumptionType = getConsumptionType(sessionType);
        final String audioTrackId = getAudioTrackID(specification, consumptionType);

        return new ForwardingPlaybackResourcesCacheKey.Builder(true,
                titleId, VideoMaterialTypeUtils.fromPlayersContentType(specification.getContentType()),
                sessionType.isDownload() ?
                com.amazon.atvplaybackdevice.types.ConsumptionType.Download
                : com.amazon.atvplaybackdevice.types.ConsumptionType.Streaming, sessionContext)
                .audioTrackId(audioTrackId)
                .playbackEnvelope(specification.getPlaybackEnvelope())
                .contentSessionType(sessionType)
                .hasPlaybackBeenInvoked(false)
                .showAds(specification.shouldShowAds())
                .ePrivacyConsent(specification.getEPrivacyConsent())
                .clientPlaybackParameters(specification.getClientPlaybackParameters())
                .rendererSchemeType(PlayerResourcesExternalParamHolder.getRendererSchemeController()
                        .getRendererScheme(null, null).getSchemeType())
                .xRayPlaybackMode(XRayPlaybackMode.PLAYBACK)
                .playbackExperiences(specification.getPlaybackExperiences())
                .shouldSupportDai(specification.shouldSupportDai())
                .playbackToken(specification.getPlaybackToken())
                .forceAVC(specification.shouldForceAVC())
                .build();
    }

    /**
     * Sends one PrsRequest event whose text is the protocol version and the PLAYER request type
     * joined by a single space.
     */
    private void reportPrsRequestType(@Nonnull final PRSV2ResourceRequestKey.PrsVersion prsVersion) {
        mRex.report(AloysiusReportingExtensions.REXType.PrsRequest,
               String.format("%s %s", prsVersion, PRSV2ResourceRequestKey.RequestType.PLAYER));
    }

    /**
     * Maps session types to consumption type: STREAMING, LIVE_CACHE, CONTENT_CACHE and
     * STREAMING_CONTINUOUS become Streaming; DOWNLOAD and PROGRESSIVE_PLAYBACK become Download.
     * Any other value throws IllegalStateException, so a new session type must be added here
     * before it is used.
     */
    private ConsumptionType getConsumptionType(@Nonnull final ContentSessionType sessionType) {
        switch (sessionType) {
            case STREAMING:
            case LIVE_CACHE:
            case CONTENT_CACHE:
            case STREAMING_CONTINUOUS:
                return ConsumptionType.Streaming;
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                return ConsumptionType.Download;
            default:
                throw new IllegalStateException(String.format(Locale.US,
                        "Unrecognized ContentSessionType %s", sessionType));
        }
    }

    /**
     * True only for LIVE_CACHE, CONTENT_CACHE and STREAMING_CONTINUOUS. STREAMING_CONTINUOUS is
     * therefore both a precache and Streaming consumption, while PROGRESSIVE_PLAYBACK is neither a
     * precache nor Streaming. Any other value throws, as in getConsumptionType.
     */
    private boolean isPrecache(@Nonnull final ContentSessionType sessionType) {
        switch (sessionType) {
            case STREAMING:
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                return false;
            case LIVE_CACHE:
            case CONTENT_CACHE:
            case STREAMING_CONTINUOUS:
                return true;
            default:
                throw new IllegalStateException(String.format(Locale.US,
                        "Unrecognized ContentSessionType %s", sessionType));
        }
    }
}
