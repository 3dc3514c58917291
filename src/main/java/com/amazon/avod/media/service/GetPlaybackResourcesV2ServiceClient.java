/*
 * Fetches playback resources for a title from the PRSv2 service and turns the response into either
 * an audio/video URL set or a Sye URL session, converting every failure into a ContentException.
 * getUrls and cancelGetUrlsRequest both build their request through createPRSV2RequestForUrls,
 * which picks a parameter-creator tree by video material type: a VOD tree for ordinary features
 * and trailers, and a live tree for live streams and rapid recap. getSyeUrl goes through
 * getSyeResources instead, which builds a request for global parameters and Sye URLs only. Every
 * built request goes to the one shared GetPlaybackResourcesV2 instance. Each public reader then
 * checks the response in a fixed order, preferring per-resource error codes over the wrapper-level
 * error before falling back to a generic SERVICE_ERROR.
 */
package com.amazon.avod.media.service;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.media.SessionTrackingUtils;
import com.amazon.avod.media.error.Prsv2ErrorCode;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.prsv2.AuditPingsParamsCreator;
import com.amazon.avod.media.service.prsv2.GlobalParamsCreator;
import com.amazon.avod.media.service.prsv2.LivePlaybackUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.PlaybackDataParamsCreator;
import com.amazon.avod.media.service.prsv2.PlaybackResourceV2ParamsCreator;
import com.amazon.avod.media.service.prsv2.RapidRecapPlaybackUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.SyeUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.common.DesiredAudioTracks;
import com.amazon.avod.media.service.prsv2.vod.PlaybackResourceV2VodParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.TimedTextUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.VodPlaybackUrlsParamsCreator;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresource.PlaybackSettingsTransformer;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.Prsv2ErrorLookup;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.prs.GetPlaybackResourcesFactory;
import com.amazon.avod.prs.GetPlaybackResourcesV2;
import com.amazon.avod.prs.GetPlaybackResourcesV2PlayerRequest;
import com.amazon.avod.prs.PRSV2ResourceRequest;
import com.amazon.avod.prs.PlaybackResourcesResponseListener;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.bolthttp.BoltException;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * For a given VideoMaterial, fetches PlaybackResourcesV2 and
 * transforms them into {@link AudioVideoUrls}
 */
public class GetPlaybackResourcesV2ServiceClient  {
    /**
     * Sends and cancels every request this client builds. The same instance receives the get calls
     * from getResources and getSyeResources and the cancel call from cancelGetUrlsRequest.
     */
    private final GetPlaybackResourcesV2 mGetPlaybackResourcesV2;
    /**
     * Evaluator supplied at construction. getUrls and cancelGetUrlsRequest always pass this one
     * down, whereas getResources uses whichever evaluator its own caller hands it.
     */
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    /**
     * Consulted on each VOD request to decide whether audit-ping and timed-text creators are
     * added. Because the flags are read per call rather than copied at construction, a changed
     * flag takes effect on the next request.
     */
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;

    /**
     * Constructs a {@link GetPlaybackResourcesV2ServiceClient} instance
     *
     * @param playbackSupportEvaluator: Evaluates playback support
     */
    public GetPlaybackResourcesV2ServiceClient(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator) {
        // Wires a non-caching fetcher around a player request, together with the shared config
        // instance. It then delegates to the package-private constructor, so the injected
        // collaborators pass the same null checks as the evaluator.
        this(GetPlaybackResourcesFactory.createNonCachingInstance(new GetPlaybackResourcesV2PlayerRequest()),
                playbackSupportEvaluator,
                PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Lets a caller in the same package inject its own fetcher and config. Every argument is
     * checked, so a null fails here with a NullPointerException naming the argument instead of
     * later during a request.
     */
    GetPlaybackResourcesV2ServiceClient(@Nonnull final GetPlaybackResourcesV2 getPlaybackResources, @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                        @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mGetPlaybackResourcesV2 = Preconditions.checkNotNull(getPlaybackResources, "getPlaybackResources");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
    }

    /**
     * Builds the URL request and fetches it synchronously, returning the raw wrapper without
     * inspecting it for errors; interpreting the response is left to getUrls. Only BoltException
     * is converted. Null-argument failures and the IllegalStateException for an unsupported
     * material type are unchecked and reach the caller unchanged.
     */
    PlaybackResourcesV2Wrapper getResources(@Nonnull final String titleId,
                                            @Nonnull final VideoMaterialType videoMaterialType,
                                            @Nonnull final ConsumptionType consumptionType,
                                            @Nonnull final Map<String, String> sessionContext,
                                            @Nullable final PlaybackResourcesResponseListener responseListener,
                                            @Nonnull final RendererScheme rendererScheme,
                                            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                            @Nonnull final ContentType contentType,
                                            @Nonnull final PlaybackEnvelope playbackEnvelope,
                                            @Nullable final PlaybackSettings playbackSettings,
                                            final boolean forValidation,
                                            final boolean isLiveEdge,
                                            @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                            final boolean forRapidRecap,
                                            final boolean forAutoPlayRequest,
                                            final boolean shouldDisableHDR,
                                            final boolean shouldForceAVC,
                                            @Nullable final DesiredAudioTracks desiredAudioTracks) throws ContentException {
        // Runs before the try block and before the request is built. Anything it raises therefore
        // is not turned into a NETWORK_ERROR, and it runs even when the arguments would later fail
        // validation.
        QATriggerPRSError.getInstance().triggerPRSErrorIfEnabled();
        try {
            // Request construction sits inside the try block, but its argument checks do not throw
            // BoltException. Those failures escape as they are and are not reported as network
            // errors.
            final PRSV2ResourceRequest request = createPRSV2RequestForUrls(titleId,
                    videoMaterialType,
                    consumptionType,
                    sessionContext,
                    responseListener,
                    rendererScheme,
                    playbackSupportEvaluator,
                    contentType,
                    playbackEnvelope,
                    playbackSettings,
                    forValidation,
                    isLiveEdge,
                    ePrivacyConsentData,
                    clientPlaybackParameters,
                    forRapidRecap,
                    forAutoPlayRequest,
                    shouldDisableHDR,
                    shouldForceAVC,
                    desiredAudioTracks);

            // Blocks until the service answers. The wrapper it returns holds either parsed
            // resources or a top-level error, and getUrls reads it in that order.
            return mGetPlaybackResourcesV2.get(request);
        } catch (final BoltException ex) {
            // Only the message text of the transport failure is carried over. The BoltException
            // object itself is not passed to the new exception, so callers see NETWORK_ERROR with
            // that message alone.
            throw new ContentException(ContentException.ContentError.NETWORK_ERROR, ex.getMessage());

        }
    }

    /**
     * Returns a single URL set for the title: the rapid-recap URLs when forRapidRecap is set,
     * otherwise the ordinary audio/video URLs. When playback settings are given, they are merged
     * into that set. The material type is derived from contentType, so callers never supply it.
     * Every failure ends in a ContentException carrying the most specific PRSv2 code the response
     * offers, or SERVICE_ERROR when none carries a code.
     */
    public @Nonnull AudioVideoUrls getUrls(@Nonnull final String titleId,
                                           @Nonnull final ContentType contentType,
                                           @Nonnull final ConsumptionType consumptionType,
                                           @Nonnull final Map<String, String> sessionContext,
                                           @Nullable final PlaybackResourcesResponseListener responseListener,
                                           @Nonnull final RendererScheme rendererScheme,
                                           @Nonnull final PlaybackEnvelope playbackEnvelope,
                                           @Nullable final PlaybackSettings playbackSettings,
                                           final boolean forValidation,
                                           final boolean isLiveEdge,
                                           @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                           @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                           final boolean forRapidRecap,
                                           final boolean forAutoPlayRequest,
                                           final boolean shouldDisableHDR,
                                           final boolean shouldForceAVC,
                                           @Nullable final DesiredAudioTracks desiredAudioTracks) throws ContentException {
        // Passes the stored evaluator rather than taking one from the caller. The rebuild in
        // cancelGetUrlsRequest does the same, so both assemble their request from the same
        // collaborator.
        final PlaybackResourcesV2Wrapper playbackResourcesV2Wrapper = getResources(titleId,
                VideoMaterialTypeUtils.fromPlayersContentType(contentType),
                consumptionType,
                sessionContext,
                responseListener,
                rendererScheme,
                mPlaybackSupportEvaluator,
                contentType,
                playbackEnvelope,
                playbackSettings,
                forValidation,
                isLiveEdge,
                ePrivacyConsentData,
                clientPlaybackParameters,
                forRapidRecap,
                forAutoPlayRequest,
                shouldDisableHDR,
                shouldForceAVC,
                desiredAudioTracks);

        // An absent resource set is handled first because no URL or per-resource error can be read
        // without it.
        final PlaybackResourcesV2 playbackResources = playbackResourcesV2Wrapper.getPlaybackResources().orNull();
        if (playbackResources == null) {
            final Prsv2Error prsv2Error = playbackResourcesV2Wrapper.getError().orNull();
            // An error object whose code is absent counts as no error here. The method then falls
            // through to the generic SERVICE_ERROR below rather than using the error's message.
            if (prsv2Error != null && prsv2Error.getCode().isPresent()) {
                // The service's string code is parsed into a typed PRSv2 code and then looked up
                // as a player ContentError. The category thrown therefore follows whatever that
                // lookup table maps the code to.
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2Error.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources call returned an error with error code %s and message %s",
                                prsv2Error.getCode().get(), prsv2Error.getMessage().orNull()));
            }
            throw new ContentException(ContentError.SERVICE_ERROR, "GetLivePlaybackResources playback resource returned null");
        }
        final AudioVideoUrls urls;
        // The flag selects which one resource is read. The other URL set in the same response is
        // ignored, even if the service returned it.
        if (forRapidRecap) {
            urls = playbackResources.getRapidRecapUrls().orNull();
        } else {
            urls = playbackResources.getAudioVideoUrls().orNull();
        }

        // The service can succeed overall while failing a single resource and recording that in
        // this map. The map is therefore only consulted when the chosen URL set is missing.
        final ImmutableMap<ResourceV2, Prsv2Error> errorMap = playbackResources.getErrorsByResourceV2();
        if (urls == null) {
            // When URLs are absent, sources are checked in this order: the RapidRecap resource
            // error (rapid-recap mode only), the PlaybackUrls resource error, the wrapper error,
            // then SERVICE_ERROR. The first source that carries a code decides the ContentError.
            // Example: in rapid-recap mode, a RapidRecap entry without a code is skipped, and a
            // PlaybackUrls entry with a code then determines the exception.
            if (forRapidRecap) {
                final Prsv2Error rrPrsv2Error = errorMap.get(ResourceV2.RapidRecap);
                if (rrPrsv2Error != null && rrPrsv2Error.getCode().isPresent()) {
                    final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(rrPrsv2Error.getCode().get()));
                    throw new ContentException(contentError,
                            String.format("GetLivePlaybackResources playbackUrls for Rapid Recap returned resource error code %s and message %s",
                                    rrPrsv2Error.getCode().get(), rrPrsv2Error.getMessage().orNull()));
                }
            }
            // Checked in both modes, so a rapid-recap request can still fail with the PlaybackUrls
            // resource's code when the RapidRecap entry is missing or has no code.
            final Prsv2Error prsv2Error = errorMap.get(ResourceV2.PlaybackUrls);
            if (prsv2Error != null && prsv2Error.getCode().isPresent()) {
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2Error.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources playbackUrls returned resource error code %s and message %s",
                                prsv2Error.getCode().get(), prsv2Error.getMessage().orNull()));
            }
            // Reached only when neither resource entry had a code. A wrapper-level error can be
            // present even though a resource set came back.
            final Prsv2Error prsv2WrapperError = playbackResourcesV2Wrapper.getError().orNull();
            if (prsv2WrapperError != null && prsv2WrapperError.getCode().isPresent()) {
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2WrapperError.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources playbackUrls returned is null with error code %s and message %s",
                                prsv2WrapperError.getCode().get(), prsv2WrapperError.getMessage().orNull()));
            }
            // Last resort when nothing in the response carried a code. It uses the same generic
            // category as a missing resource set.
            throw new ContentException(ContentError.SERVICE_ERROR, "GetLivePlaybackResources playbackUrls returned is null");
        } else if (playbackSettings != null) {
            // A fresh transformer is created on each call, and nothing from the transformation is
            // kept between requests.
            final PlaybackSettingsTransformer transformer = new PlaybackSettingsTransformer();
            final CompositePlaybackSettings compositePlaybackSettings = transformer.transform(playbackSettings);
            return new AudioVideoUrlsBuilder(urls).setCompositePlaybackSettings(compositePlaybackSettings).build();
        }
        return urls;
    }

    /**
     * Stops an in-flight getUrls call by rebuilding its request from the same arguments and
     * handing it to the fetcher's cancelRequest. The request is derived entirely from these
     * values, so callers should pass what they passed to the getUrls call they want to stop.
     * Unlike getResources, no QA trigger runs and nothing is fetched.
     */
    public void cancelGetUrlsRequest(@Nonnull final String titleId,
                                     @Nonnull final ContentType contentType,
                                     @Nonnull final ConsumptionType consumptionType,
                                     @Nonnull final Map<String, String> sessionContext,
                                     @Nullable final PlaybackResourcesResponseListener responseListener,
                                     @Nonnull final RendererScheme rendererScheme,
                                     @Nonnull final PlaybackEnvelope playbackEnvelope,
                                     @Nullable final PlaybackSettings playbackSettings,
                                     final boolean forValidation,
                                     final boolean isLiveEdge,
                                     @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                     @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                     final boolean forRapidRecap,
                                     final boolean forAutoPlayRequest,
                                     final boolean shouldDisableHDR,
                                     final boolean shouldForceAVC,
                                     @Nullable final DesiredAudioTracks desiredAudioTracks) {
        // These checks run before contentType is converted to a material type, so a null argument
        // is reported by name before that conversion sees it.
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        Preconditions.checkNotNull(ePrivacyConsentData, "ePrivacyConsent");
        Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");

        // Goes through the same builder and the same stored evaluator as getUrls. The request
        // handed to cancelRequest is therefore assembled exactly as the fetched one was.
        final PRSV2ResourceRequest request = createPRSV2RequestForUrls(titleId,
                VideoMaterialTypeUtils.fromPlayersContentType(contentType),
                consumptionType,
                sessionContext,
                responseListener,
                rendererScheme,
                mPlaybackSupportEvaluator,
                contentType,
                playbackEnvelope,
                playbackSettings,
                forValidation,
                isLiveEdge,
                ePrivacyConsentData,
                clientPlaybackParameters,
                forRapidRecap,
                forAutoPlayRequest,
                shouldDisableHDR,
                shouldForceAVC,
                desiredAudioTracks);

        // Delegates entirely to the fetcher and returns nothing, so the caller gets no indication
        // from this method of whether a matching request was found.
        mGetPlaybackResourcesV2.cancelRequest(request);
    }

    /**
     * Builds the parameter tree for ordinary VOD features and trailers. Global parameters,
     * playback data and VOD playback URLs are always requested. Audit pings and timed text are
     * added only when their config flags are on, so with both flags off the tree has exactly three
     * creators.
     */
    @Nonnull
    private ResourceParamsCreator constructPrsV2VodParamsCreator(@Nonnull final PlaybackEnvelope playbackEnvelope,
                                                                 @Nonnull final RendererScheme rendererScheme,
                                                                 @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                                                 @Nonnull final ContentType contentType,
                                                                 @Nonnull final String titleId,
                                                                 @Nullable final PlaybackSettings playbackSettings,
                                                                 @Nonnull final ConsumptionType consumptionType,
                                                                 @Nullable final DesiredAudioTracks desiredAudioTracks,
                                                                 @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                                                 final boolean shouldDisableHDR,
                                                                 final boolean shouldForceAVC,
                                                                 final boolean forAutoPlayRequest,
                                                                 @Nonnull final EPrivacyConsentData ePrivacyConsentData) {

        // VOD requests always carry a null session tracking mode, whereas the live and Sye paths
        // compute one through SessionTrackingUtils.
        final String sessionTrackingMode = null;

        // The fifth constructor argument is null on every path in this class, not only on the VOD
        // path.
        final GlobalParamsCreator globalParamsCreator = new GlobalParamsCreator(
                playbackEnvelope,
                rendererScheme,
                clientPlaybackParameters,
                sessionTrackingMode,
                null
        );

        // Of the URL creators built here, only this one receives desiredAudioTracks. The live and
        // rapid-recap creators are never given it, so the audio-track preference only affects VOD
        // requests.
        final VodPlaybackUrlsParamsCreator vodPlaybackUrlsParamsCreator =
                new VodPlaybackUrlsParamsCreator(
                        rendererScheme,
                        playbackSupportEvaluator,
                        playbackSettings,
                        contentType,
                        titleId,
                        consumptionType,
                        desiredAudioTracks,
                        clientPlaybackParameters,
                        shouldDisableHDR,
                        shouldForceAVC,
                        ePrivacyConsentData
                );

        // A builder is used so that the optional creators below can be attached conditionally
        // before the tree is frozen by build.
        final PlaybackResourceV2VodParamsCreator.Builder builder = new PlaybackResourceV2VodParamsCreator.Builder()
                .globalParamsCreator(globalParamsCreator)
                .playbackDataParamsCreator(new PlaybackDataParamsCreator())
                .vodPlaybackUrlsParamsCreator(vodPlaybackUrlsParamsCreator);


        // When this flag is off, no audit-ping creator is attached and the request asks for no
        // audit pings.
        if (mPlaybackResourcesV2Config.shouldRequestAuditPingResourcesFromPRSV2ForVOD()) {
            builder.auditPingsParamsCreator(new AuditPingsParamsCreator());
        }

        // When this flag is off, no timed-text creator is attached and the request asks for no
        // timed-text URLs.
        if (mPlaybackResourcesV2Config.shouldRequestTimedTextResourcesFromPRSV2ForVOD()) {
            builder.timedTextUrlsParamsCreator(new TimedTextUrlsParamsCreator());
        }

        // Returned as the request's single params creator; createPRSV2RequestForUrls attaches it
        // to the request builder.
        return builder.build();
    }

    /**
     * Builds the parameter tree used for live streams and for rapid recap of any material type.
     * The global parameters carry a session tracking mode computed from the autoplay flag,
     * envelope, content type and rapid-recap flag. Exactly one URL creator is added: rapid-recap
     * URLs when forRapidRecap is set, otherwise live playback URLs plus a playback-data creator.
     */
    @Nonnull
    private ResourceParamsCreator constructPrsV2ParamsCreator(@Nonnull final PlaybackEnvelope playbackEnvelope,
                                                              @Nonnull final RendererScheme rendererScheme,
                                                              @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                                              @Nonnull final ContentType contentType,
                                                              @Nonnull final String titleId,
                                                              @Nullable final PlaybackSettings playbackSettings,
                                                              final boolean isLiveEdge,
                                                              @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                                              @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                                              final boolean forRapidRecap,
                                                              final boolean shouldDisableHDR,
                                                              final boolean shouldForceAVC,
                                                              @Nonnull final ConsumptionType consumptionType,
                                                              final boolean forAutoPlayRequest) {
        // Unlike the VOD path, the tracking mode here depends on the request, so the same title
        // can be tracked differently for an autoplay request than for a rapid-recap request.
        final String sessionTrackingMode = SessionTrackingUtils.getSessionTrackingMode(forAutoPlayRequest,
                playbackEnvelope,
                contentType,
                forRapidRecap);

        final GlobalParamsCreator globalParamsCreator = new GlobalParamsCreator(
                playbackEnvelope,
                rendererScheme,
                clientPlaybackParameters,
                sessionTrackingMode,
                null
        );

        // The global creator is the only part common to both branches below. Everything else
        // depends on forRapidRecap.
        final PlaybackResourceV2ParamsCreator.Builder paramsCreatorBuilder = new PlaybackResourceV2ParamsCreator.Builder()
            .globalParamsCreator(globalParamsCreator);

        // The rapid-recap branch adds no playback-data creator. Its URL creator is also not given
        // playbackSettings, isLiveEdge or ePrivacyConsentData, so those arguments only matter on
        // the live branch.
        if (forRapidRecap) {
            final RapidRecapPlaybackUrlsParamsCreator rapidRecapPlaybackUrlsParamsCreator =
                    new RapidRecapPlaybackUrlsParamsCreator(
                            rendererScheme,
                            playbackSupportEvaluator,
                            contentType,
                            titleId,
                            consumptionType,
                            clientPlaybackParameters,
                            shouldDisableHDR,
                            shouldForceAVC
                    );
            paramsCreatorBuilder.rapidReplayPlaybackUrlsParamsCreator(rapidRecapPlaybackUrlsParamsCreator);
        } else {
            // The live creator alone receives isLiveEdge, so that flag has no effect on VOD or
            // rapid-recap requests.
            final LivePlaybackUrlsParamsCreator livePlaybackUrlsParamsCreator =
                    new LivePlaybackUrlsParamsCreator(
                            rendererScheme,
                            playbackSupportEvaluator,
                            contentType,
                            titleId,
                            playbackSettings,
                            isLiveEdge,
                            shouldDisableHDR,
                            shouldForceAVC,
                            ePrivacyConsentData,
                            clientPlaybackParameters,
                            consumptionType
                    );

            // Playback data is requested together with live URLs. A rapid-recap request through
            // this method therefore never asks for it.
            paramsCreatorBuilder.livePlaybackUrlsParamsCreator(livePlaybackUrlsParamsCreator)
                    .playbackDataParamsCreator(new PlaybackDataParamsCreator());
        }

        return paramsCreatorBuilder.build();
    }

    /**
     * Fetches a Sye URL session for the title and checks that it is usable before returning it. On
     * failure it follows the same order as getUrls: the wrapper error when no resources came back,
     * then the SyeUrlsV2 resource error, then the wrapper error, then SERVICE_ERROR. The fetch
     * goes through getSyeResources, which requests Sye URLs alone.
     */
    @Nonnull
    public SyeUrlSessionData getSyeUrl(@Nonnull final String titleId,
                               @Nonnull final ContentType contentType,
                               @Nonnull final Map<String, String> sessionContext,
                               @Nonnull final RendererScheme rendererScheme,
                               @Nonnull final PlaybackEnvelope playbackEnvelope,
                               @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                               final boolean forAutoPlayRequest,
                               final boolean shouldDisableHDR,
                               final boolean shouldForceAVC,
                               final boolean forValidation,
                               @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                               @Nullable final PlaybackResourcesResponseListener responseListener,
                               final boolean forRapidRecap) throws ContentException {
        // Null arguments are rejected here, before the QA trigger or any network work in
        // getSyeResources runs.
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        Preconditions.checkNotNull(ePrivacyConsentData, "ePrivacyConsent");

        // Returns the raw wrapper. Transport failures have already become NETWORK_ERROR by the
        // time control comes back here.
        final PlaybackResourcesV2Wrapper playbackResourcesV2Wrapper = getSyeResources(titleId,
                sessionContext,
                rendererScheme,
                contentType,
                playbackEnvelope,
                ePrivacyConsentData,
                forAutoPlayRequest,
                shouldDisableHDR,
                shouldForceAVC,
                forValidation,
                clientPlaybackParameters,
                responseListener,
                forRapidRecap);

        // Handled exactly like the missing-resources case in getUrls, including the fallthrough
        // when the error carries no code.
        final PlaybackResourcesV2 playbackResources = playbackResourcesV2Wrapper.getPlaybackResources().orNull();
        if (playbackResources == null) {
            final Prsv2Error prsv2Error = playbackResourcesV2Wrapper.getError().orNull();
            if (prsv2Error != null && prsv2Error.getCode().isPresent()) {
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2Error.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources call returned an error with error code %s and message %s",
                                prsv2Error.getCode().get(), prsv2Error.getMessage().orNull()));
            }
            throw new ContentException(ContentError.SERVICE_ERROR, "GetLivePlaybackResources playback resource returned null");
        }
        // Read before the error map because a present session can still be rejected by the
        // usability check below.
        final SyeUrlSessionData situSessionData = playbackResources.getSyeUrlSessionData().orNull();

        final ImmutableMap<ResourceV2, Prsv2Error> errorMap = playbackResources.getErrorsByResourceV2();
        // A session is rejected when it is missing, or when it came from the validation endpoint
        // without a session token and this is not an autoplay request. Example:
        // validation-endpoint session, null token, forAutoPlayRequest true → returned as is; the
        // same session with forAutoPlayRequest false → error path.
        if (situSessionData == null || (situSessionData.isFromValidationEndpoint() && situSessionData.getSessionToken() == null && !forAutoPlayRequest)) {
            // A rejected session is explained first by the SyeUrlsV2 resource's own code, if it
            // has one.
            final Prsv2Error prsv2Error = errorMap.get(ResourceV2.SyeUrlsV2);
            if (prsv2Error != null && prsv2Error.getCode().isPresent()) {
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2Error.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources syeUrl returned resource error code %s and message %s",
                                prsv2Error.getCode().get(), prsv2Error.getMessage().orNull()));
            }
            // Consulted only when the resource entry had no usable code, as in getUrls.
            final Prsv2Error prsv2WrapperError = playbackResourcesV2Wrapper.getError().orNull();
            if (prsv2WrapperError != null && prsv2WrapperError.getCode().isPresent()) {
                final ContentError contentError = Prsv2ErrorLookup.fromPrsv2ErrorCode(Prsv2ErrorCode.fromString(prsv2WrapperError.getCode().get()));
                throw new ContentException(contentError,
                        String.format("GetLivePlaybackResources syeUrl returned is null with error code %s and message %s",
                                prsv2WrapperError.getCode().get(), prsv2WrapperError.getMessage().orNull()));
            }
            // Reached when no source carried a code, including a session that was present but
            // lacked a token.
            throw new ContentException(ContentError.SERVICE_ERROR, "GetLivePlaybackResources playbackUrls returned is null");
        }
        // Only sessions that passed the check above reach this point.
        return situSessionData;
    }

    /**
     * Builds and sends a request holding only global and Sye URL parameters. The consumption type
     * is fixed to Streaming whatever the caller's intent. heuristicProfile and forRapidRecap are
     * not set on the request, although forRapidRecap still feeds the session tracking mode.
     * BoltException becomes NETWORK_ERROR, as in getResources.
     */
    PlaybackResourcesV2Wrapper getSyeResources(@Nonnull final String titleId,
                                               @Nonnull final Map<String, String> sessionContext,
                                               @Nonnull final RendererScheme rendererScheme,
                                               @Nonnull final ContentType contentType,
                                               @Nonnull final PlaybackEnvelope playbackEnvelope,
                                               @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                               final boolean forAutoPlayRequest,
                                               final boolean shouldDisableHDR,
                                               final boolean shouldForceAVC,
                                               final boolean forValidation,
                                               @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                               @Nullable final PlaybackResourcesResponseListener responseListener,
                                               final boolean forRapidRecap) throws ContentException {
        // Placed before the try block for the same reason as in getResources: whatever it raises
        // is not reported as a network error.
        QATriggerPRSError.getInstance().triggerPRSErrorIfEnabled();
        try {
            // The material type is derived here rather than passed in, so getSyeUrl callers only
            // supply contentType.
            final VideoMaterialType videoMaterialType =  VideoMaterialTypeUtils.fromPlayersContentType(contentType);
            // Computed the same way as on the live path, so Sye and live requests for the same
            // inputs carry the same tracking mode.
            final String sessionTrackingMode = SessionTrackingUtils.getSessionTrackingMode(forAutoPlayRequest,
                    playbackEnvelope,
                    contentType,
                    forRapidRecap);

            // The Sye creator's last two arguments are passed as null on this path.
            final PlaybackResourceV2ParamsCreator.Builder paramsCreatorBuilder = new PlaybackResourceV2ParamsCreator.Builder()
                    .globalParamsCreator(
                            new GlobalParamsCreator(
                                    playbackEnvelope,
                                    rendererScheme,
                                    clientPlaybackParameters,
                                    sessionTrackingMode,
                                    null)
                    )
                    .syeUrlsParamsCreator(
                            new SyeUrlsParamsCreator(
                                    ePrivacyConsentData,
                                    shouldDisableHDR,
                                    shouldForceAVC,
                                    forAutoPlayRequest,
                                    clientPlaybackParameters,
                                    null,
                                    null
                            )
                    );
            // Unlike createPRSV2RequestForUrls, this builder sets no forRapidRecap or
            // heuristicProfile fields.
            final PRSV2ResourceRequest request = new PRSV2ResourceRequest.Builder()
                    .titleId(titleId)
                    .videoMaterialType(videoMaterialType)
                    .consumptionType(ConsumptionType.Streaming)
                    .paramsCreator(paramsCreatorBuilder.build())
                    .sessionContext(sessionContext)
                    .responseListener(responseListener)
                    .forValidation(forValidation)
                    .forAutoPlayRequest(forAutoPlayRequest)
                    .shouldDisableHDR(shouldDisableHDR)
                    .shouldForceAVC(shouldForceAVC)
                    .build();

            // Blocks until the service answers. The wrapper is returned uninspected so that
            // getSyeUrl can apply its own checks.
            return mGetPlaybackResourcesV2.get(request);
        } catch (final BoltException ex) {
            throw new ContentException(ContentException.ContentError.NETWORK_ERROR, ex.getMessage());
        }
    }

    /**
     * Validates the arguments, fills the request fields shared by every material type, then
     * attaches one params creator chosen by material type. The request is built but not sent,
     * which lets getResources fetch it and cancelGetUrlsRequest cancel an equivalent one.
     */
    private PRSV2ResourceRequest createPRSV2RequestForUrls(@Nonnull final String titleId,
                                                            @Nonnull final VideoMaterialType videoMaterialType,
                                                            @Nonnull final ConsumptionType consumptionType,
                                                            @Nonnull final Map<String, String> sessionContext,
                                                            @Nullable final PlaybackResourcesResponseListener responseListener,
                                                            @Nonnull final RendererScheme rendererScheme,
                                                            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                                            @Nonnull final ContentType contentType,
                                                            @Nonnull final PlaybackEnvelope playbackEnvelope,
                                                            @Nullable final PlaybackSettings playbackSettings,
                                                            final boolean forValidation,
                                                            final boolean isLiveEdge,
                                                            @Nonnull final EPrivacyConsentData ePrivacyConsentData,
                                                            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                                            final boolean forRapidRecap,
                                                            final boolean forAutoPlayRequest,
                                                            final boolean shouldDisableHDR,
                                                            final boolean shouldForceAVC,
                                                            @Nullable final DesiredAudioTracks desiredAudioTracks) {
        // Every non-null argument is checked here. playbackSettings, responseListener and
        // desiredAudioTracks may be null and are passed through as given.
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        Preconditions.checkNotNull(ePrivacyConsentData, "ePrivacyConsent");
        Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");

        // heuristicProfile is read from the client parameters by key and copied onto the request
        // alongside the flags.
        final PRSV2ResourceRequest.Builder requestBuilder = new PRSV2ResourceRequest.Builder()
                .titleId(titleId)
                .videoMaterialType(videoMaterialType)
                .consumptionType(consumptionType)
                .sessionContext(sessionContext)
                .responseListener(responseListener)
                .forValidation(forValidation)
                .forRapidRecap(forRapidRecap)
                .forAutoPlayRequest(forAutoPlayRequest)
                .shouldDisableHDR(shouldDisableHDR)
                .shouldForceAVC(shouldForceAVC)
                .heuristicProfile(clientPlaybackParameters.getParam("heuristicProfile"));

        // Feature or Trailer with forRapidRecap gets the live/recap tree; Feature or Trailer
        // without it gets the VOD tree. LiveStreaming always gets the live/recap tree, which
        // branches on forRapidRecap itself. Any other material type throws. Example: a Trailer
        // with forRapidRecap false gets the VOD tree, with audit pings only when that config flag
        // is on.
        switch (videoMaterialType) {
            case Feature:
            case Trailer:
                if (forRapidRecap) {
                    requestBuilder.paramsCreator(constructPrsV2ParamsCreator(
                            playbackEnvelope,
                            rendererScheme,
                            playbackSupportEvaluator,
                            contentType,
                            titleId,
                            playbackSettings,
                            isLiveEdge,
                            ePrivacyConsentData,
                            clientPlaybackParameters,
                            forRapidRecap,
                            shouldDisableHDR,
                            shouldForceAVC,
                            consumptionType,
                            forAutoPlayRequest
                    ));
                } else {
                    requestBuilder.paramsCreator(constructPrsV2VodParamsCreator(
                            playbackEnvelope,
                            rendererScheme,
                            playbackSupportEvaluator,
                            contentType,
                            titleId,
                            playbackSettings,
                            consumptionType,
                            desiredAudioTracks,
                            clientPlaybackParameters,
                            shouldDisableHDR,
                            shouldForceAVC,
                            forAutoPlayRequest,
                            ePrivacyConsentData
                    ));
                }
                // Without this break, control would fall into the LiveStreaming case and replace
                // the creator just attached.
                break;
            case LiveStreaming:
                requestBuilder.paramsCreator(constructPrsV2ParamsCreator(
                        playbackEnvelope,
                        rendererScheme,
                        playbackSupportEvaluator,
                        contentType,
                        titleId,
                        playbackSettings,
                        isLiveEdge,
                        ePrivacyConsentData,
                        clientPlaybackParameters,
                        forRapidRecap,
                        shouldDisableHDR,
                        shouldForceAVC,
                        consumptionType,
                        forAutoPlayRequest
                ));
                break;
            // This exception is unchecked and is not caught by the BoltException handler. A
            // getUrls caller therefore receives an IllegalStateException rather than a
            // ContentException for an unsupported type.
            default: throw new IllegalStateException(String.format("Cannot create resourceParamsCreator for VideoMaterialType: %s", videoMaterialType));
        }
        // Builds the request after the params creator has been attached, so the request always
        // carries the creator chosen by the switch.
        return requestBuilder.build();
    }
}
