/*
 * Turns a PRSV2 resource request key into a ResourceParamsCreator that assembles the parameter set
 * for a PRS call. The key-taking entry point validates the playback envelope, turning a rejection
 * into a ContentException, and maps the device consumption type to the player's Streaming or
 * Download. It then hands every field to the overload that picks a path by video material type.
 * Feature titles with Rapid Recap requested and live streams go to the combined live builder,
 * while other Feature titles and trailers go to the VOD builder. Both builders add fixed creators
 * plus optional ones chosen by config singletons read at call time, so the same key can produce
 * different requests as config changes.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.config.RapidRecapConfig;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.SessionTrackingUtils;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.media.service.cache.PRSV2ResourceRequestKey;
import com.amazon.avod.media.service.prsv2.common.DesiredAudioTracks;
import com.amazon.avod.media.service.prsv2.vod.PlaybackResourceV2VodParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.TimedTextUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.TransitionTimecodesParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.TrickplayUrlsParamsCreator;
import com.amazon.avod.media.service.prsv2.vod.VodPlaybackUrlsParamsCreator;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.sye.SyeCDNAffinityHolder;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class contains the methods used to build instances of {@link PlaybackResourceV2ParamsCreator}. This factory method
 * is the starting point where the data sent as part of the {@link PRSV2ResourceRequestKey} is used
 * to decide how we contact PRS, e.g. regular VOD vs Live vs Rapid Replay.
 *
 *   Generic {@link ResourceParamsCreator} are also pre-populated in this class to be used as need, for example {@link GlobalParamsCreator}
 */
public class ResourceParamsCreatorFactory {

    /**
     * Method to build {@link ResourceParamsCreator} from PRSV2ResourceRequestKey.
     * @param key PRSV2ResourceRequestKey describing the request
     * @return {@link ResourceParamsCreator} object
     */
    @Nonnull
    public static ResourceParamsCreator buildPRSv2ParamsCreator(@Nonnull final PRSV2ResourceRequestKey key) throws ContentException {
        Preconditions.checkNotNull(key, "key");
        // Validation runs first, so an invalid envelope fails the whole call with a
        // ContentException before any creator is built or the shared Sye CDN affinity is cleared.
        final PlaybackEnvelope validatedPlaybackEnvelope = validatePlaybackEnvelope(key.getPlaybackEnvelope());
        // The comparison uses ==, so any value other than Streaming, including null, maps to
        // Download; for example, a key reporting Download yields ConsumptionType.Download.
        final ConsumptionType consumptionType = (key.getConsumptionType() == com.amazon.atvplaybackdevice.types.ConsumptionType.Streaming)
                ? ConsumptionType.Streaming
                : ConsumptionType.Download;

        // The overload takes several boolean parameters (supportDai, rapidRecapRequested,
        // disableHdr, forceAvc, isAutoPlayRequested, preserveCdnAffinity), so argument order here
        // must match its parameter list exactly, because a swapped pair still compiles.
        return buildPRSv2ParamsCreator(key.getTitleId(),
                                       validatedPlaybackEnvelope,
                                       key.getVideoMaterialType(),
                                       key.getXRayPlaybackMode(),
                                       key.getEPrivacyConsent(),
                                       key.getClientPlaybackParameters(),
                                       key.getPlaybackSettings(),
                                       key.getRendererSchemeType(),
                                       key.shouldSupportDai(),
                                       key.isRapidRecapRequested(),
                                       consumptionType,
                                       key.getAudioTrackId(),
                                       key.shouldDisableHDR(),
                                       key.shouldForceAVC(),
                                       key.isAutoPlayRequested(),
                                       key.getPlaybackSessionToken(),
                                       key.preserveCdnAffinity());
    }

    /**
     * Routes on material type: Feature with rapidRecapRequested and LiveStreaming build the
     * live-style creator, Feature without recap and Trailer build the VOD creator, and any other
     * type throws IllegalStateException. This overload does not validate the envelope itself, and
     * a null type fails with NullPointerException at the switch.
     */
    @Nonnull
    public static ResourceParamsCreator buildPRSv2ParamsCreator(@Nonnull final String titleId,
            @Nonnull final PlaybackEnvelope validatedPlaybackEnvelope,
            @Nonnull final VideoMaterialType videoMaterialType,
            @Nonnull final XRayPlaybackMode xRayPlaybackMode,
            @Nonnull final EPrivacyConsentData ePrivacyConsent,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nullable final PlaybackSettings playbackSettings,
            @Nullable final RendererSchemeType rendererSchemeType,
            final boolean supportDai,
            final boolean rapidRecapRequested,
            @Nonnull final ConsumptionType consumptionType,
            @Nullable final String audioTrackId,
            final boolean disableHdr,
            final boolean forceAvc,
            final boolean isAutoPlayRequested,
            @Nullable final String playbackSessionToken,
            final boolean preserveCdnAffinity) {

        switch (videoMaterialType) {
            case Feature:
                // A Feature with recap requested takes the live path because, among these
                // builders, only that one can attach the Rapid Recap playback-URL creator.
                if (rapidRecapRequested) {
                    return buildCombinedLiveParamsCreator(titleId, validatedPlaybackEnvelope, videoMaterialType, xRayPlaybackMode, ePrivacyConsent,
                            clientPlaybackParameters, playbackSettings, rendererSchemeType, supportDai, rapidRecapRequested, consumptionType,
                            disableHdr, forceAvc, isAutoPlayRequested, playbackSessionToken, preserveCdnAffinity);
                }

                // Only the VOD path turns the audio track id into DesiredAudioTracks. supportDai,
                // isAutoPlayRequested and preserveCdnAffinity are dropped here, so they have no
                // effect on Feature or Trailer requests without recap.
                return buildVodParamsCreator(titleId, validatedPlaybackEnvelope, videoMaterialType, rendererSchemeType, playbackSettings, consumptionType,
                         DesiredAudioTracks.Companion.fromAudioTrackId(audioTrackId), clientPlaybackParameters, disableHdr, forceAvc, playbackSessionToken, 
                         ePrivacyConsent, xRayPlaybackMode);

            case LiveStreaming:
                // rapidRecapRequested is still forwarded for live content, so a live request can
                // also receive recap URLs when the global recap switch is on.
                return buildCombinedLiveParamsCreator(titleId, validatedPlaybackEnvelope, videoMaterialType, xRayPlaybackMode, ePrivacyConsent,
                        clientPlaybackParameters, playbackSettings, rendererSchemeType, supportDai, rapidRecapRequested, consumptionType, disableHdr,
                        forceAvc, isAutoPlayRequested, playbackSessionToken, preserveCdnAffinity);

            case Trailer:
                // Trailers ignore rapidRecapRequested and always take the VOD path, even when
                // recap is requested.
                return buildVodParamsCreator(titleId, validatedPlaybackEnvelope, videoMaterialType, rendererSchemeType, playbackSettings,  consumptionType,
                        DesiredAudioTracks.Companion.fromAudioTrackId(audioTrackId), clientPlaybackParameters, disableHdr, forceAvc, playbackSessionToken, 
                        ePrivacyConsent, xRayPlaybackMode);

            default:
                // Any material type without a case here, including a newly added enum constant,
                // makes every request for it throw.
                throw new IllegalStateException(String.format("Cannot create resourceParamsCreator for VideoMaterialType: %s", videoMaterialType));
        }
    }

    
    /**
     * Builds the live-style creator. Global params (with a session tracking mode), playback data
     * and Sye URL params are always set, and XRay metadata, live playback URLs, audit pings and
     * Rapid Recap URLs are each added behind their own runtime check. The method also clears or
     * reads the process-wide Sye CDN affinity, so calling it changes shared state that later calls
     * see.
     */
    @Nonnull
    private static PlaybackResourceV2ParamsCreator buildCombinedLiveParamsCreator(@Nonnull final String titleId,
                                                                                  @Nonnull final PlaybackEnvelope validatedPlaybackEnvelope,
                                                                                  @Nonnull final VideoMaterialType videoMaterialType,
                                                                                  @Nonnull final XRayPlaybackMode xRayPlaybackMode,
                                                                                  @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                                                                  @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                                                                  @Nullable final PlaybackSettings playbackSettings,
                                                                                  @Nullable final RendererSchemeType rendererSchemeType,
                                                                                  final boolean supportDai,
                                                                                  final boolean rapidRecapRequested,
                                                                                  @Nonnull final ConsumptionType consumptionType,
                                                                                  final boolean disableHdr,
                                                                                  final boolean forceAvc,
                                                                                  final boolean isAutoPlayRequested,
                                                                                  @Nullable final String playbackSessionToken,
                                                                                  final boolean preserveCdnAffinity) {

        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(validatedPlaybackEnvelope, "validatedPlaybackEnvelope");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(xRayPlaybackMode, "xRayPlaybackMode");
        Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");

        // The content type is derived once and reused for session tracking, the XRay tokens, and
        // the live and recap URL creators, so these always agree.
        final ContentType contentType = VideoMaterialTypeUtils.toPlayersContentType(videoMaterialType);
        final RendererScheme rendererScheme = getRendererScheme(rendererSchemeType);
        final PlaybackSupportEvaluator playbackSupportEvaluator = PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator();
        // A session tracking mode is computed only on this path; the VOD builder passes null in
        // its place to GlobalParamsCreator.
        final String sessionTrackingMode = SessionTrackingUtils.getSessionTrackingMode(isAutoPlayRequested,
                validatedPlaybackEnvelope,
                contentType,
                rapidRecapRequested);

        //reset saved cdn
        if (!preserveCdnAffinity) {
            // Because the affinity holder is shared, clearing it here also empties it for any
            // later call that does ask to preserve affinity.
            SyeCDNAffinityHolder.clearCdnAffinity();
        }

        // Saved ids are read only when preserving; for example, preserveCdnAffinity=false gives
        // null for both CDN and PoP whatever the holder contained.
        final String savedCdnId = preserveCdnAffinity ? SyeCDNAffinityHolder.getCdn() : null;
        final String savedPoPId = preserveCdnAffinity ? SyeCDNAffinityHolder.getPop() : null;

        final PlaybackResourceV2ParamsCreator.Builder paramCreatorBuilder = new PlaybackResourceV2ParamsCreator.Builder()
                .globalParamsCreator(new GlobalParamsCreator(validatedPlaybackEnvelope, rendererScheme, clientPlaybackParameters, sessionTrackingMode, playbackSessionToken))
                .playbackDataParamsCreator(new PlaybackDataParamsCreator())
                .syeUrlsParamsCreator(new SyeUrlsParamsCreator(ePrivacyConsent, disableHdr, forceAvc, isAutoPlayRequested, clientPlaybackParameters, savedCdnId, savedPoPId));

        // XRay metadata is added only after the external client-resource holder is initialized,
        // and the static device-class and token-provider getters below are called only in that
        // case.
        if (ClientResourcesAndParams.ClientResourcesExternalParamHolder.isInitialized()) {
            paramCreatorBuilder.xRayMetadataParamsCreator(new XRayMetadataParamsCreator(ClientResourcesAndParams.getCurrentDeviceClass(),
                                                                                        ClientResourcesAndParams.getXrayTokenProvider().getToken(contentType, xRayPlaybackMode),
                                                                                        xRayPlaybackMode.getValue(),
                                                                                        ClientResourcesAndParams.getXrayTokenProvider().getClientCapabilitiesToken(contentType)));
        }

        // Live playback URLs depend only on this config flag, not on material type, so a Feature
        // request routed here for recap also gets them when the flag is on.
        if (PlaybackResourcesV2Config.getInstance().shouldRequestLivePlaybackUrlsInClientPRSCall()) {
            paramCreatorBuilder.livePlaybackUrlsParamsCreator(
                    new LivePlaybackUrlsParamsCreator(rendererScheme,
                                                      playbackSupportEvaluator,
                                                      contentType,
                                                      titleId,
                                                      playbackSettings,
                                                      supportDai,
                                                      disableHdr,
                                                      forceAvc,
                                                      ePrivacyConsent,
                                                      clientPlaybackParameters,
                                                      consumptionType));
        }

        // The live path uses its own audit-ping flag; VOD reads a separate VOD-specific flag, so
        // the two can differ.
        if (PlaybackResourcesV2Config.getInstance().shouldRequestAuditPingResourcesFromPRS()) {
            paramCreatorBuilder.auditPingsParams(new AuditPingsParamsCreator());
        }

        // Both the global Rapid Recap switch and the per-request flag must be true; for example, a
        // LiveStreaming request with recap requested but the feature disabled gets no recap
        // creator.
        if (RapidRecapConfig.getInstance().isRapidRecapEnabled() && rapidRecapRequested) {
            paramCreatorBuilder.rapidReplayPlaybackUrlsParamsCreator(
                    new RapidRecapPlaybackUrlsParamsCreator(rendererScheme,
                                                            playbackSupportEvaluator,
                                                            contentType,
                                                            titleId,
                                                            consumptionType,
                                                            clientPlaybackParameters,
                                                            disableHdr,
                                                            forceAvc
                    ));
        }

        return paramCreatorBuilder.build();
    }

    /**
     * Builds the VOD creator. Global params with no session tracking mode, playback data and VOD
     * playback URLs (carrying the desired audio tracks) are always set, and audit pings,
     * trickplay, transition timecodes, timed text and XRay metadata are each added when their VOD
     * config flag is on. Unlike the live path, it does not touch the Sye CDN affinity holder.
     */
    @Nonnull
    private static PlaybackResourceV2VodParamsCreator buildVodParamsCreator(@Nonnull final String titleId,
            @Nonnull final PlaybackEnvelope validatedPlaybackEnvelope,
            @Nonnull final VideoMaterialType videoMaterialType,
            @Nullable final RendererSchemeType rendererSchemeType,
            @Nullable final PlaybackSettings playbackSettings,
            @Nonnull final ConsumptionType consumptionType,
            @Nullable final DesiredAudioTracks desiredAudioTracks,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            final boolean disableHdr,
            final boolean forceAvc,
            @Nullable final String playbackSessionToken,
            @Nonnull final EPrivacyConsentData ePrivacyConsent,
            @Nonnull final XRayPlaybackMode xRayPlaybackMode
           ) {
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(validatedPlaybackEnvelope, "validatedPlaybackEnvelope");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");

        final RendererScheme rendererScheme = getRendererScheme(rendererSchemeType);
        final ContentType contentType = VideoMaterialTypeUtils.toPlayersContentType(videoMaterialType);
        final PlaybackSupportEvaluator playbackSupportEvaluator = PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator();
        // The config instance is fetched once, so all five VOD flags below are read from the same
        // instance within one call.
        final PlaybackResourcesV2Config config = PlaybackResourcesV2Config.getInstance();

        // null fills the session tracking mode slot of GlobalParamsCreator, which is what
        // separates VOD global params from the live ones.
        final PlaybackResourceV2VodParamsCreator.Builder paramCreatorBuilder = new PlaybackResourceV2VodParamsCreator.Builder()
                .globalParamsCreator(new GlobalParamsCreator(validatedPlaybackEnvelope, rendererScheme, clientPlaybackParameters, null, playbackSessionToken))
                .playbackDataParamsCreator(new PlaybackDataParamsCreator())
                .vodPlaybackUrlsParamsCreator(new VodPlaybackUrlsParamsCreator(rendererScheme,
                        playbackSupportEvaluator, playbackSettings, contentType, titleId,
                        consumptionType, desiredAudioTracks, clientPlaybackParameters, disableHdr, forceAvc, ePrivacyConsent));

        if (config.shouldRequestAuditPingResourcesFromPRSV2ForVOD()) {
            paramCreatorBuilder.auditPingsParamsCreator(new AuditPingsParamsCreator());
        }

        if (config.shouldRequestTrickplayUrlsResourcesFromPRSV2ForVOD()) {
            paramCreatorBuilder.trickplayUrlsParamsCreator(new TrickplayUrlsParamsCreator());
        }

        if (config.shouldRequestTransitionTimecodesFromPRSV2ForVOD()) {
            paramCreatorBuilder.transitionTimecodesParamsCreator(new TransitionTimecodesParamsCreator());
        }

        if (config.shouldRequestTimedTextResourcesFromPRSV2ForVOD()) {
            paramCreatorBuilder.timedTextUrlsParamsCreator(new TimedTextUrlsParamsCreator());
        }


        // XRay metadata here is gated only by the VOD config flag, while the live path gates it on
        // client-resource holder initialization instead.
        if (config.shouldRequestXrayMetadataFromPRSV2ForVOD()) {
            paramCreatorBuilder.VodXayMetadataParamsCreator(new XRayMetadataParamsCreator(ClientResourcesAndParams.getCurrentDeviceClass(),
                                                                                          ClientResourcesAndParams.getXrayTokenProvider().getToken(contentType, xRayPlaybackMode),
                                                                                          xRayPlaybackMode.getValue(),
                                                                                          ClientResourcesAndParams.getXrayTokenProvider().getClientCapabilitiesToken(contentType)));
        }

        return paramCreatorBuilder.build();
    }

    /**
     * Returns the shared validator's result rather than the input envelope. A validation failure
     * becomes a ContentException with PLAYBACK_ENVELOPE_REFRESH_ERROR carrying the validator's
     * error message, which is why the public key-based entry point declares ContentException.
     */
    @Nonnull
    private static PlaybackEnvelope validatePlaybackEnvelope(@Nonnull final PlaybackEnvelope playbackEnvelope) throws ContentException {
        Preconditions.checkNotNull(playbackEnvelope, "envelope");

        try {
            return MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator().validate(playbackEnvelope);
        } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException ex) {
            throw new ContentException(ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR, ex.getErrorMessage());
        }
    }

    /**
     * Resolves through the shared renderer scheme controller with null as its second argument. A
     * null scheme type is passed through unchanged, so the controller decides what scheme it maps
     * to.
     */
    @Nonnull
    private static RendererScheme getRendererScheme(@Nullable final RendererSchemeType rendererSchemeType) {
        return PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(rendererSchemeType, null);
    }

}
