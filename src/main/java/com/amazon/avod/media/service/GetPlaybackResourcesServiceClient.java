/*
 * Fetches playback resources from a remote service through an injected GetPlaybackResources:
 * stream URLs, playback settings, cuepoint playlists, two kinds of DRM license, and SYE URLs. It
 * also turns both failed calls and error payloads into ContentException or DrmLicensingException.
 * Each public getter builds an AdditionalParams for its request, picks the Resource set and
 * ResourceUsage, calls get, and then unpacks the PlaybackResourcesWrapper in a fixed order: the
 * wanted resource, then its per-resource error, then a wrapper-level error, and last a generic
 * failure. Each cancel method rebuilds the same parameters its matching getter builds and passes
 * them to cancelRequest. Instance state is final and set once in the constructors, and the static
 * EXPECTED_CONTENT_ERRORS map is shared by every error conversion helper.
 */
package com.amazon.avod.media.service;

import static com.amazon.avod.content.ContentException.ContentError.DEVICE_LIMIT_REACHED;
import static com.amazon.avod.content.ContentException.ContentError.DOWNLOAD_NOT_OWNED;
import static com.amazon.avod.content.ContentException.ContentError.GAME_BLACKOUT;
import static com.amazon.avod.content.ContentException.ContentError.HTTP_PROXY_ERROR;
import static com.amazon.avod.content.ContentException.ContentError.INVALID_GEO_IP;
import static com.amazon.avod.content.ContentException.ContentError.LOWER_TIER_CONCURRENCY_LIMIT;
import static com.amazon.avod.content.ContentException.ContentError.LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED;
import static com.amazon.avod.content.ContentException.ContentError.NETWORK_ERROR;
import static com.amazon.avod.content.ContentException.ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS;
import static com.amazon.avod.content.ContentException.ContentError.NO_AVAILABLE_ONLINE_STREAMS;
import static com.amazon.avod.content.ContentException.ContentError.PRIVACY_CONSENT_EXPIRED;
import static com.amazon.avod.content.ContentException.ContentError.SERVICE_CALL_LOAD_SHED;
import static com.amazon.avod.content.ContentException.ContentError.SERVICE_ERROR;
import static com.amazon.avod.content.ContentException.ContentError.STREAMING_NOT_OWNED;
import static com.amazon.avod.content.ContentException.ContentError.TEMPORARILY_UNAVAILABLE;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_HTTP_PROXY_ERROR;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_DEVICE_LIMIT_REACHED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_DOWNLOAD_NOT_OWNED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_INVALID_GEO_IP;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_LOAD_SHED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_LOWER_TIER_CONCURRENCY_LIMIT;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_NETWORK_ERROR;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_DOWNLOAD_RIGHTS;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_ONLINE_STREAMS;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_PRIVACY_CONSENT_EXPIRED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_TEMPORARILY_UNAVAILABLE;
import static com.amazon.avod.media.framework.error.LicenseError.UNKNOWN_PLAYREADY_ERROR;
import static com.amazon.avod.media.framework.error.LicenseError.fromErrorCodeString;
import static com.amazon.avod.playback.drm.DrmScheme.PLAYREADY;
import static com.amazon.avod.playback.drm.DrmScheme.WIDEVINE;
import static com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils.fromPlayersContentType;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.atvplaybackresource.PlayReadyLicense;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseResource;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.mobileads.NoopAdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.event.playback.AdVastManifestDownloadedEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresource.PlaybackResources;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresource.PlaybackSettingsTransformer;
import com.amazon.avod.prs.AdditionalParams;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.prs.GetPlaybackResources;
import com.amazon.avod.prs.GetPlaybackResourcesFactory;
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest;
import com.amazon.avod.prs.PlaybackResourcesResponseListener;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.ClientPlaybackParametersData;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Client for playback resource requests. Instances hold only final references set at construction
 * and keep no per-request state. Any per-request data lives in the AdditionalParams objects each
 * method builds and hands to mGetPlaybackResources.
 */
public class GetPlaybackResourcesServiceClient {

    /**
     * Read only by getCuepointPlaylist, for the video frame rate override check that feeds
     * AdvertisingIdInformation.
     */
    private final AVODServiceConfig mAVODServiceConfig;
    /**
     * Passed into every AdditionalParams built here. getCuepointPlaylist also asks it directly
     * whether UHD, HDR or HD playback is supported for a renderer scheme.
     */
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    /**
     * Every getter and cancel method goes through this one instance, so a test can swap in a fake
     * through the package-private constructor.
     */
    private final GetPlaybackResources mGetPlaybackResources;
    /**
     * Handed to PlaybackUrlsInformation on the split getUrls path and to AdvertisingIdInformation
     * in getCuepointPlaylist. The combined path's PlayerResourcesAndParams does not receive it.
     */
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    /**
     * Read only by getCuepointPlaylist, which passes it together with the stale-data flag into
     * AdvertisingIdInformation.
     */
    private final long mAdvertisingIdCollectorTimeoutInMillis;
    private final boolean mShouldAdvertisingIdCollectorUseStaleData;
    /**
     * May be null. The default listener built by getResponseListener checks it before posting any
     * QOS event.
     */
    private final QOSCommunicationService mQOSCommunicationService;
    /**
     * When true, Download requests take the combined path in shouldMakeCombinedCall. When false,
     * downloads always use the split URL-only request.
     */
    private final boolean mIsAuxiliaryCardStitchingEnabledForDownloads;

    /**
     * Fallback message for the split getUrls path and for every failure in getSyeUrl, in both the
     * network-error and the service-error branches.
     */
    private static final String CUEPOINT_PLAYLIST_ERROR_MESSAGE = "Failed to get Content urls";
    /**
     * Fallback message for the combined getUrls path and for getXrayPlaybackResources.
     */
    private static final String PLAYBACK_URLS_ERROR_MESSAGE = "Failed to get playback resources (PlaybackUrls, PlaybackSettings, CuePoint playlist";

    /**
     * A typed null that callers can pass where a listener is optional. On the combined getUrls
     * path a null listener makes getResponseListener supply its reporting listener instead.
     */
    public static final PlaybackResourcesResponseListener<?> NULL_PRS_RESPONSE_LISTENER =
        null;

    /**
     * Maps PRS error codes to content and license errors. ErrorCodeWrapper contains both the streaming and the download errors
     * for each code.
     */
    public static final ImmutableMap<String, ErrorCodeWrapper> EXPECTED_CONTENT_ERRORS = ImmutableMap.<String, ErrorCodeWrapper>builder()

            .put("PRS.NoRights.NoAvailableStreams", new ErrorCodeWrapper(NO_AVAILABLE_ONLINE_STREAMS, AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_ONLINE_STREAMS))
            .put("PRS.NoRights.DeviceLimitReached", new ErrorCodeWrapper(DEVICE_LIMIT_REACHED, AIV_LICENSE_SERVICE_CALL_DEVICE_LIMIT_REACHED))
            .put("PRS.CacheLoadShed", new ErrorCodeWrapper(SERVICE_CALL_LOAD_SHED, AIV_LICENSE_SERVICE_CALL_LOAD_SHED))
            .put("PRS.NoRights.InvalidGeoIP", new ErrorCodeWrapper(INVALID_GEO_IP, AIV_LICENSE_SERVICE_CALL_INVALID_GEO_IP))
            .put("PRS.Dependency", new ErrorCodeWrapper(TEMPORARILY_UNAVAILABLE, AIV_LICENSE_SERVICE_CALL_TEMPORARILY_UNAVAILABLE))
            .put("PRS.NoRights.DownloadLimitExceeded",
                    new ErrorCodeWrapper(SERVICE_ERROR,
                                         NO_AVAILABLE_DOWNLOAD_RIGHTS,
                                         AIV_LICENSE_SERVICE_CALL_FAILURE,
                                         AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_DOWNLOAD_RIGHTS))
            .put("PRS.NoRights.NotOwned",
                    new ErrorCodeWrapper(STREAMING_NOT_OWNED,
                                         DOWNLOAD_NOT_OWNED,
                                         AIV_LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED,
                                         AIV_LICENSE_SERVICE_CALL_DOWNLOAD_NOT_OWNED))
            .put("PRS.NoRights.AnonymizerIP", new ErrorCodeWrapper(HTTP_PROXY_ERROR, AIV_LICENSE_HTTP_PROXY_ERROR))
            .put("PRS.NoRights.Blackouts", new ErrorCodeWrapper(GAME_BLACKOUT, AIV_LICENSE_SERVICE_CALL_GAME_BLACKOUT))
            .put("PRS.NoRights.PVLowerTierConcurrencyLimitUpgrade",
                    new ErrorCodeWrapper(LOWER_TIER_CONCURRENCY_LIMIT, AIV_LICENSE_SERVICE_CALL_LOWER_TIER_CONCURRENCY_LIMIT))
            .put("PRS.NoRights.PVLowerTierDeviceNotPermittedAccess",
                    new ErrorCodeWrapper(LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED, AIV_LICENSE_SERVICE_CALL_LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED))
            .put("PRS.NoRights.ConsentExpired",
                 new ErrorCodeWrapper(PRIVACY_CONSENT_EXPIRED, AIV_LICENSE_SERVICE_CALL_PRIVACY_CONSENT_EXPIRED))
            .build();

    /**
     * Streaming-only translation of a service error code. A null or unmapped code gives
     * SERVICE_ERROR. A mapped code always yields its streaming variant, so "PRS.NoRights.NotOwned"
     * gives STREAMING_NOT_OWNED even if the caller is handling a download, and
     * "PRS.NoRights.DownloadLimitExceeded" gives SERVICE_ERROR.
     */
    @Nonnull
    public static ContentError toContentError(@Nullable final String errorCode) {
        return (errorCode != null && EXPECTED_CONTENT_ERRORS.get(errorCode) != null)
                ? EXPECTED_CONTENT_ERRORS.get(errorCode).getContentError(ConsumptionType.Streaming)
                : SERVICE_ERROR;
    }

    /**
     * Builds a client whose advertising id collector is a NoopAdvertisingIdCollector. The
     * stale-data flag, the collector timeout, the resource config and the download stitching flag
     * are all read from their singleton configs at construction time.
     */
    public GetPlaybackResourcesServiceClient(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                             @Nonnull final GetPlaybackResources getPlaybackResources,
                                             @Nullable final QOSCommunicationService qosCommunicationService) {
        this(AVODServiceConfig.getInstance(), playbackSupportEvaluator, new NoopAdvertisingIdCollector(), AVODServiceConfig.getInstance()
                .isAdvertisingIdCollectorUseStaleData(), AVODServiceConfig.getInstance().getAdvertisingIdCollectorTimeoutInMillis(),
                getPlaybackResources, PlaybackResourceConfig.getInstance(), qosCommunicationService, AuxiliaryCardsConfig.getInstance()
                .isAuxiliaryCardStitchingEnabledForDownloads());
    }

    /**
     * Same as the other public constructor except that the caller supplies the advertising id
     * collector. The service access is a fresh non-caching GetPlaybackResources built around a new
     * GetPlaybackResourcesPlayerRequest.
     */
    public GetPlaybackResourcesServiceClient(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                             @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                             @Nullable final QOSCommunicationService qosCommunicationService) {
        this(AVODServiceConfig.getInstance(), playbackSupportEvaluator, advertisingIdCollector, AVODServiceConfig.getInstance()
                .isAdvertisingIdCollectorUseStaleData(), AVODServiceConfig.getInstance().getAdvertisingIdCollectorTimeoutInMillis(),
                GetPlaybackResourcesFactory.createNonCachingInstance(new GetPlaybackResourcesPlayerRequest()),
                PlaybackResourceConfig.getInstance(), qosCommunicationService, AuxiliaryCardsConfig.getInstance()
                .isAuxiliaryCardStitchingEnabledForDownloads());
    }

    /**
     * Full constructor both public ones delegate to. It lets every collaborator and flag be
     * injected directly, and the null checks below run before any field depends on them.
     */
    GetPlaybackResourcesServiceClient(@Nonnull final AVODServiceConfig avodServiceConfig,
                                      @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                      @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                      final boolean shouldAdvertisingIdCollectorUseStaleData,
                                      final long advertisingIdCollectorTimeoutInMillis,
                                      @Nonnull final GetPlaybackResources getPlaybackResources,
                                      @Nonnull final PlaybackResourceConfig playbackResourceConfig,
                                      @Nullable final QOSCommunicationService qosCommunicationService,
                                      final boolean isAuxiliaryCardStitchingEnabledForDownloads) {
        // Preconditions.checkNotNull throws NullPointerException with the given label as its
        // message. A missing collaborator therefore fails here at construction, not later in a
        // request.
        mAVODServiceConfig = Preconditions.checkNotNull(avodServiceConfig, "avodServiceConfig");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mGetPlaybackResources = Preconditions.checkNotNull(getPlaybackResources, "getPlaybackResources");
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        mAdvertisingIdCollectorTimeoutInMillis = advertisingIdCollectorTimeoutInMillis;
        mShouldAdvertisingIdCollectorUseStaleData = shouldAdvertisingIdCollectorUseStaleData;
        // The resource config is checked for null but is not stored in a field.
        Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        // No null check here, because every use of this field is guarded by its own null test.
        mQOSCommunicationService = qosCommunicationService;
        mIsAuxiliaryCardStitchingEnabledForDownloads = isAuxiliaryCardStitchingEnabledForDownloads;
    }

    /**
     * Returns the {@link AudioVideoUrls}.
     *
     * @param entitledTitleId          The entitled titleId for the content to play.
     * @param playbackSubscriptionName The audio track id for the content to play
     * @param consumptionType          Streaming or download
     * @param contentType              Distinguishes between movies and trailers.
     * @param sessionContext           The session context provided by the client.
     * @param userWatchSessionId       The identifier used to map multiple sessions belonging to the single watch session.
     */
    @Nonnull
    public AudioVideoUrls getUrls(@Nonnull final String entitledTitleId,
                                  @Nonnull final Optional<String> playbackSubscriptionName,
                                  final boolean fetchUrlEquivalency,
                                  @Nonnull final ConsumptionType consumptionType,
                                  @Nonnull final ContentType contentType,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nonnull final Optional<String> userWatchSessionId,
                                  @Nonnull final Optional<String> usageType,
                                  @Nonnull final PlaybackEventReporter playbackEventReporter,
                                  final boolean isWatchIntentLive,
                                  @Nullable PlaybackResourcesResponseListener<?> playbackResourcesResponseListener,
                                  @Nullable RendererSchemeType rendererScheme,
                                  @Nullable String rendererVersion,
                                  @Nullable PlaybackSettings playbackSettings,
                                  final boolean isSIVContent,
                                  final boolean isPreroll,
                                  final boolean isFirelys,
                                  @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                  @Nonnull final ClientPlaybackParameters clientPlaybackParameters) throws ContentException {
        // These checks fail fast with NullPointerException before any service call. The nullable
        // listener, renderer fields and playbackSettings, as well as ePrivacyConsent and
        // clientPlaybackParameters, are passed on unchecked.
        Preconditions.checkNotNull(entitledTitleId, "titleId");
        Preconditions.checkNotNull(playbackSubscriptionName, "audioTrackId");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(userWatchSessionId, "userWatchSessionId");
        Preconditions.checkNotNull(usageType, "version");
        Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");

        final AudioVideoUrls temp;
        // shouldMakeCombinedCall gets isSIVContent as its first argument. When it is true and the
        // consumption type qualifies, one call fetches URLs, cuepoints and, if needed, settings.
        // Otherwise a URL-only request is made.
        if (shouldMakeCombinedCall(isSIVContent, consumptionType)) {
            temp = getPlaybackResources(entitledTitleId, playbackSubscriptionName, fetchUrlEquivalency, consumptionType, contentType,
                    sessionContext, userWatchSessionId, usageType, playbackEventReporter, isWatchIntentLive, playbackResourcesResponseListener,
                    rendererScheme, rendererVersion, playbackSettings, isSIVContent, isPreroll, isFirelys, ePrivacyConsent, clientPlaybackParameters);
        } else {
            // The split path uses PlaybackUrlsInformation, which carries the advertising id
            // collector, rather than the PlayerResourcesAndParams used by the combined path.
            final AdditionalParams additionalParams =
                    new PlaybackUrlsInformation(entitledTitleId, playbackSubscriptionName, consumptionType, contentType, userWatchSessionId,
                            usageType, mAdvertisingIdCollector, playbackEventReporter, isWatchIntentLive, mPlaybackSupportEvaluator, rendererScheme,
                            rendererVersion, isSIVContent, isPreroll, isFirelys, ePrivacyConsent, clientPlaybackParameters);
            // Settings are fetched only when the caller has none. With playbackSettings null the
            // set is {PlaybackUrls, PlaybackSettings}, and with settings supplied it is
            // {PlaybackUrls}.
            final ImmutableSet<Resource> desiredResourceSet = (playbackSettings != null) ?
                    ImmutableSet.of(Resource.PlaybackUrls) :
                    ImmutableSet.of(Resource.PlaybackUrls, Resource.PlaybackSettings);
            // fetchUrlEquivalency picks CacheResources over ImmediateConsumption and is also
            // carried into any ContentException thrown. The listener is passed exactly as given,
            // including null; the combined path substitutes a default listener instead.
            final PlaybackResources trueUrls =
                    getPlaybackResourcesData(entitledTitleId, fromPlayersContentType(contentType),
                            com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                            (fetchUrlEquivalency ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption), desiredResourceSet,
                            additionalParams, playbackResourcesResponseListener, consumptionType, fetchUrlEquivalency, CUEPOINT_PLAYLIST_ERROR_MESSAGE,
                            sessionContext);
            // Reaching this line means getPlaybackResourcesData found audio/video URLs, since it
            // throws whenever they are absent.
            temp = getAudioVideoUrlsFromPlaybackResourcesWrapper(trueUrls, playbackSettings);
        }
        return temp;
    }

    /**
     * Cancel the active GetUrl call
     */
    public void cancelGetUrlsRequest(@Nonnull final String entitledTitleId,
                                     @Nonnull final Optional<String> playbackSubscriptionName,
                                     final boolean fetchUrlEquivalency,
                                     @Nonnull final ConsumptionType consumptionType,
                                     @Nonnull final ContentType contentType,
                                     @Nonnull final Map<String, String> sessionContext,
                                     @Nonnull final Optional<String> userWatchSessionId,
                                     @Nonnull final Optional<String> usageType,
                                     @Nonnull final PlaybackEventReporter playbackEventReporter,
                                     final boolean isWatchIntentLive,
                                     @Nullable final PlaybackResourcesResponseListener<?> playbackResourcesResponseListener,
                                     @Nullable final RendererSchemeType rendererScheme,
                                     @Nullable final String rendererVersion,
                                     @Nullable final PlaybackSettings playbackSettings,
                                     final boolean isSIVContent,
                                     final boolean isPreroll,
                                     final boolean isFirelys,
                                     @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                     @Nonnull final ClientPlaybackParameters clientPlaybackParameters) {
        final AdditionalParams additionalParams;
        final ImmutableSet<Resource> desiredResourceSet;
        // Same path decision as getUrls, so the combined and split requests each get cancelled
        // with the parameters they were built with.
        if (shouldMakeCombinedCall(isSIVContent, consumptionType)) {
            // Mirrors the combined-path set in getPlaybackResources: CuepointPlaylist is always
            // included, and PlaybackSettings only when the caller has none.
            desiredResourceSet = (playbackSettings != null) ? ImmutableSet.of(Resource.PlaybackUrls, Resource.CuepointPlaylist)
                    : ImmutableSet.of(Resource.PlaybackUrls, Resource.PlaybackSettings, Resource.CuepointPlaylist);
            additionalParams = new PlayerResourcesAndParams(entitledTitleId, playbackSubscriptionName, consumptionType, contentType,
                    userWatchSessionId, usageType, playbackEventReporter, isWatchIntentLive, mPlaybackSupportEvaluator, rendererScheme,
                    rendererVersion, ePrivacyConsent, clientPlaybackParameters, desiredResourceSet, isSIVContent, isPreroll, isFirelys);
        } else {
            additionalParams = new PlaybackUrlsInformation(entitledTitleId, playbackSubscriptionName, consumptionType, contentType, userWatchSessionId,
                    usageType, mAdvertisingIdCollector, playbackEventReporter, isWatchIntentLive, mPlaybackSupportEvaluator, rendererScheme,
                    rendererVersion, isSIVContent, isPreroll, isFirelys, ePrivacyConsent, clientPlaybackParameters);
            desiredResourceSet = (playbackSettings != null) ?  ImmutableSet.of(Resource.PlaybackUrls) :
                    ImmutableSet.of(Resource.PlaybackUrls, Resource.PlaybackSettings);
        }

        // The listener is passed through as given. On the combined path, getUrls with a null
        // listener issued its request with the default listener from getResponseListener instead.
        mGetPlaybackResources.cancelRequest(entitledTitleId, fromPlayersContentType(contentType),
                com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                fetchUrlEquivalency ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption, desiredResourceSet,
                additionalParams, sessionContext, playbackResourcesResponseListener);
    }

    /**
     * Decides whether one request should fetch URLs, settings and cuepoints together. Both callers
     * pass isSIVContent as the first argument. False means a split call whatever the consumption
     * type. Otherwise Streaming always combines, and Download combines only when
     * mIsAuxiliaryCardStitchingEnabledForDownloads is set.
     */
    private boolean shouldMakeCombinedCall(final boolean isWatchIntentLive, @Nonnull final ConsumptionType consumptionType) {
        // Checked before the consumption type, so a false flag wins even for Streaming, and the
        // skip is logged.
        if (!isWatchIntentLive) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Skipping combined call to suppress ads");
            return false;
        }

        switch (consumptionType) {
            case Download:
                return mIsAuxiliaryCardStitchingEnabledForDownloads;
            case Streaming:
                return true;
            // Any consumption type other than Download or Streaming is logged and falls back to
            // the split call rather than failing.
            default:
                PlayerDLog.logf("Encountered invalid consumptionType: %s, Not making combined call for PRS resources", consumptionType.toString());
                return false;
        }
    }

    /**
     * Shorter getUrls that fixes rendererVersion to null, isSIVContent to true and both isPreroll
     * and isFirelys to false. Because isSIVContent is true, a Streaming request here always takes
     * the combined path.
     */
    @Nonnull
    public AudioVideoUrls getUrls(@Nonnull final String entitledTitleId,
                                  @Nonnull final Optional<String> playbackSubscriptionName,
                                  final boolean fetchUrlEquivalency,
                                  @Nonnull final ConsumptionType consumptionType,
                                  @Nonnull final ContentType contentType,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nonnull final Optional<String> userWatchSessionId,
                                  @Nonnull final Optional<String> usageType,
                                  @Nonnull final PlaybackEventReporter playbackEventReporter,
                                  final boolean isWatchIntentLive,
                                  @Nullable PlaybackResourcesResponseListener<?> playbackResourcesResponseListener,
                                  @Nullable RendererSchemeType rendererScheme,
                                  @Nullable PlaybackSettings playbackSettings,
                                  @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                  @Nonnull final ClientPlaybackParameters clientPlaybackParameters) throws ContentException {
        return getUrls(entitledTitleId, playbackSubscriptionName, fetchUrlEquivalency, consumptionType, contentType, sessionContext,
                userWatchSessionId, usageType, playbackEventReporter, isWatchIntentLive, playbackResourcesResponseListener, rendererScheme, null,
                playbackSettings, true, false,false, ePrivacyConsent, clientPlaybackParameters);
    }

    /**
     * Returns the {@link PlaybackResources} for streaming the given title.
     *
     * @param entitledTitleId    The entitled titleId for the content to play.
     * @param contentType        Distinguishes between movies and trailers.
     * @param sessionContext     The session context provided by the client.
     * @param desiredResourceSet The resources to request.
     */
    @Nonnull
    public PlaybackResources getXrayPlaybackResources(@Nonnull final String entitledTitleId,
                                  @Nonnull final ContentType contentType,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nonnull final Optional<String> usageType,
                                  @Nonnull final PlaybackEventReporter playbackEventReporter,
                                  @Nullable PlaybackResourcesResponseListener<?> playbackResourcesResponseListener,
                                  @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                  @Nonnull final ImmutableSet<Resource> desiredResourceSet) throws ContentException {
        // X-ray requests use fixed defaults: no watch session, no subscription name, Streaming
        // consumption, not preroll, not Firelys, and the empty ClientPlaybackParameters.
        final Optional<String> userWatchSessionId = Optional.absent();
        final boolean isSIVContent = true;
        final boolean isPreroll = false;
        final boolean isFirelys = false;
        final ClientPlaybackParameters clientPlaybackParameters = ClientPlaybackParametersData.Companion.getEMPTY();
        final Optional<String> playbackSubscriptionName = Optional.absent();
        final ConsumptionType consumptionType = ConsumptionType.Streaming;

        // isSIVContent (true) fills both the watch-intent slot and the SIV slot. The renderer
        // scheme and version are null, and the caller's desiredResourceSet is embedded in the
        // params as well as passed to the call.
        final AdditionalParams additionalParams =
                new PlayerResourcesAndParams(entitledTitleId, playbackSubscriptionName, consumptionType, contentType, userWatchSessionId,
                        usageType, playbackEventReporter, isSIVContent, mPlaybackSupportEvaluator, null, null, ePrivacyConsent, clientPlaybackParameters,
                        desiredResourceSet, isSIVContent, isPreroll, isFirelys);
        // getPlaybackResourcesData returns only when audio/video URLs are present, so
        // desiredResourceSet must include PlaybackUrls for this method to return rather than
        // throw. Caching is never used and fetchUrlEquivalency is false.
        return getPlaybackResourcesData(entitledTitleId, fromPlayersContentType(contentType),
                com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()), ResourceUsage.ImmediateConsumption,
                desiredResourceSet, additionalParams, playbackResourcesResponseListener, consumptionType,
                        false, PLAYBACK_URLS_ERROR_MESSAGE, sessionContext);
    }

    /**
     * Combined request for getUrls. It fetches URLs and the cuepoint playlist in one call, plus
     * settings when the caller lacks them, then builds AudioVideoUrls from the result.
     */
    @Nonnull
    private AudioVideoUrls getPlaybackResources(@Nonnull final String entitledTitleId,
                                                @Nonnull final Optional<String> playbackSubscriptionName,
                                                final boolean fetchUrlEquivalency,
                                                @Nonnull final ConsumptionType consumptionType,
                                                @Nonnull final ContentType contentType,
                                                @Nonnull final Map<String, String> sessionContext,
                                                @Nonnull final Optional<String> userWatchSessionId,
                                                @Nonnull final Optional<String> usageType,
                                                @Nonnull final PlaybackEventReporter playbackEventReporter,
                                                final boolean isWatchIntentLive,
                                                @Nullable PlaybackResourcesResponseListener<?> playbackResourcesResponseListener,
                                                @Nullable RendererSchemeType rendererScheme,
                                                @Nullable String rendererVersion,
                                                @Nullable PlaybackSettings playbackSettings,
                                                final boolean isSIVContent,
                                                final boolean isPreroll,
                                                final boolean isFirelys,
                                                @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                                @Nonnull final ClientPlaybackParameters clientPlaybackParameters) throws ContentException {
        final ImmutableSet<Resource> desiredResourceSet;
        // CuepointPlaylist is always requested here. With playbackSettings null the set is
        // {PlaybackUrls, PlaybackSettings, CuepointPlaylist}, and with settings supplied it is
        // {PlaybackUrls, CuepointPlaylist}.
        desiredResourceSet =
                (playbackSettings != null) ? ImmutableSet.of(Resource.PlaybackUrls, Resource.CuepointPlaylist) :
                        ImmutableSet.of(Resource.PlaybackUrls, Resource.PlaybackSettings, Resource.CuepointPlaylist);

        // The desired set goes into the params too, so the params and the set argument describe
        // the same resources.
        final AdditionalParams additionalParams =
                new PlayerResourcesAndParams(entitledTitleId, playbackSubscriptionName, consumptionType, contentType, userWatchSessionId,
                        usageType, playbackEventReporter, isWatchIntentLive, mPlaybackSupportEvaluator, rendererScheme, rendererVersion,
                        ePrivacyConsent, clientPlaybackParameters, desiredResourceSet, isSIVContent, isPreroll, isFirelys);
        // A null caller listener is replaced here by the reporting listener, so combined requests
        // always have a listener.
        final PlaybackResourcesResponseListener finalResponseListener =
                getResponseListener(playbackResourcesResponseListener, playbackEventReporter);
        final PlaybackResources trueUrls = getPlaybackResourcesData(entitledTitleId, fromPlayersContentType(contentType),
                com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                (fetchUrlEquivalency ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption), desiredResourceSet,
                additionalParams, finalResponseListener, consumptionType, fetchUrlEquivalency, PLAYBACK_URLS_ERROR_MESSAGE, sessionContext);
        // A failure in the cuepoint or settings part does not reach here as an error if URLs came
        // back, because getPlaybackResourcesData returns as soon as URLs are present.
        return getAudioVideoUrlsFromPlaybackResourcesWrapper(trueUrls, playbackSettings);
    }

    /**
     * Returns the caller's listener unchanged when given. Otherwise it builds one that, on success
     * and on failure alike, posts an AdVastManifestDownloadedEvent for the request URL and reports
     * an Information metric named CombinedPlaybackResourceRequest. The event posting is skipped
     * when no QOS service was supplied.
     */
    @Nonnull
    private PlaybackResourcesResponseListener getResponseListener(
            @Nullable final PlaybackResourcesResponseListener<?> originalResponseListener,
            @Nonnull final PlaybackEventReporter playbackEventReporter) {
        return (originalResponseListener != null) ? originalResponseListener :
            new PlaybackResourcesResponseListener<PlaybackResourcesWrapper>() {
                @Override
                public void onHTTPSuccess(@Nonnull final Request<PlaybackResourcesWrapper> request,
                                          @Nonnull final Response<PlaybackResourcesWrapper> response,
                                          @Nonnull final DownloadStatistics downloadStatistics) {
                    // The QOS service is optional, so the event is posted only when one exists.
                    // The metric below is reported either way.
                    if (mQOSCommunicationService != null) {
                        // On success the event gets the download statistics and the URL, with no
                        // exception.
                        mQOSCommunicationService.getEventTransport()
                                                .postEvent(new AdVastManifestDownloadedEvent(downloadStatistics, null,
                                                        String.valueOf(request.getUrl()), null));
                    }
                    // The same metric name is reported on success and on failure, so it counts
                    // attempts rather than outcomes.
                    playbackEventReporter.reportMetric(QOSEventName.Information.toString(), "CombinedPlaybackResourceRequest", null, null,
                            null);
                }

                @Override
                public void onHTTPFailure(@Nonnull final Request<PlaybackResourcesWrapper> request,
                                          @Nonnull final BoltException e,
                                          @Nonnull final DownloadStatistics downloadStatistics) {
                    // On failure the BoltException is attached to the event, which is how the
                    // event tells this outcome apart from success.
                    if (mQOSCommunicationService != null) {
                        mQOSCommunicationService.getEventTransport()
                                                .postEvent(new AdVastManifestDownloadedEvent(downloadStatistics, null,
                                                        String.valueOf(request.getUrl()), e));
                    }
                    // Identical to the success-path metric, with all optional arguments null.
                    playbackEventReporter.reportMetric(QOSEventName.Information.toString(), "CombinedPlaybackResourceRequest", null, null,
                            null);
                }
            };
    }

    /**
     * Turns a PlaybackResources that is known to hold audio/video URLs into AudioVideoUrls. If the
     * caller supplied settings, they are transformed and attached. Otherwise the response's
     * entitlement type and benefit tier are copied in, as null when absent.
     */
    @Nonnull
    private AudioVideoUrls getAudioVideoUrlsFromPlaybackResourcesWrapper(@Nonnull final PlaybackResources trueUrls,
                                                                         @Nullable final PlaybackSettings playbackSettings) {
        // Guava Optional.get below throws IllegalStateException if absent. The callers only pass
        // results from getPlaybackResourcesData, which returns only when URLs are present.
        final Optional<AudioVideoUrls> audioVideoUrlsOpt = trueUrls.getAudioVideoUrls();
        final AudioVideoUrls audioVideoUrls;
        // Caller-supplied settings take priority. This branch never sets entitlement type or
        // benefit tier; only the other branch copies them from the response.
        if (playbackSettings != null) {
            final CompositePlaybackSettings playbackCompositeSettings =
                    new PlaybackSettingsTransformer().transform(playbackSettings);
            // The caller's PlaybackSettings become CompositePlaybackSettings on the URLs, whatever
            // settings the response may hold.
            audioVideoUrls = new AudioVideoUrlsBuilder(audioVideoUrlsOpt.get()).setCompositePlaybackSettings(playbackCompositeSettings).build();
        } else {
            // Here settings were requested from the service. The entitlement type and benefit tier
            // are copied from the response, as null when absent.
            audioVideoUrls = new AudioVideoUrlsBuilder(audioVideoUrlsOpt.get())
                                    .setEntitlementType(trueUrls.getEntitlementType().orNull())
                                    .setBenefitTier(trueUrls.getBenefitTier().orNull())
                                    .build();
        }
        return audioVideoUrls;
    }

    /**
     * Shared request-and-unpack step for URL requests. It returns the PlaybackResources only when
     * audio/video URLs are present, and every other outcome ends in a ContentException.
     * fallbackErrorMessage is the message for failures that carry no usable service error.
     * fetchUrlEquivalency is carried into every exception except the network ones.
     */
    @Nonnull
    private PlaybackResources getPlaybackResourcesData(@Nonnull final String entitledTitleId,
                                                       @Nonnull final VideoMaterialType videoMaterialType,
                                                       @Nonnull final com.amazon.atvplaybackdevice.types.ConsumptionType consumptionType,
                                                       @Nonnull final ResourceUsage resourceUsage,
                                                       @Nonnull final Set<Resource> desiredResourceSet,
                                                       @Nonnull final AdditionalParams additionalParams,
                                                       @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                                       @Nonnull final ConsumptionType contentConsumptionType,
                                                       final boolean fetchUrlEquivalency,
                                                       @Nonnull final String fallbackErrorMessage,
                                                       @Nonnull Map<String, String> sessionContext) throws ContentException {
        final PlaybackResourcesWrapper playbackResourcesWrapper;
        // Invoked on every pass through this method, before the service request is made.
        QATriggerPRSError.getInstance().triggerPRSErrorIfEnabled();
        try {
            playbackResourcesWrapper =
                    mGetPlaybackResources
                            .get(entitledTitleId,
                                    videoMaterialType,
                                    consumptionType,
                                    resourceUsage,
                                    desiredResourceSet,
                                    additionalParams,
                                    sessionContext,
                                    playbackResourcesResponseListener);
        } catch (final BoltException e) {
            // Errors reported by the remote service arrive as an AVODRemoteException in the
            // component cause and are mapped through EXPECTED_CONTENT_ERRORS. Any other transport
            // failure counts as a network error.
            final Throwable componentCause = e.getComponentCause();
            if (componentCause instanceof AVODRemoteException) {
                throw toContentException((AVODRemoteException) componentCause, contentConsumptionType);
            }
            // This constructor does not take fetchUrlEquivalency, unlike the service-error
            // exceptions thrown below.
            throw new ContentException(NETWORK_ERROR, fallbackErrorMessage);
        }

        final Optional<PlaybackResources> playbackResources = playbackResourcesWrapper.getPlaybackResources();
        final PlaybackResources trueUrls;
        // URLs win. If they are present the resources are returned even when settings or cuepoints
        // failed.
        if (playbackResources.isPresent()) {
            trueUrls = playbackResources.get();
            if (trueUrls.getAudioVideoUrls().isPresent()) {
                return trueUrls;
            }
            // Errors are checked in a fixed priority order: PlaybackUrls, then PlaybackSettings,
            // then CuepointPlaylist. Only the first one found is reported, so with both a settings
            // error and a cuepoint error the settings error is thrown.
            final Map<Resource, PRSException> errors = trueUrls.getErrorsByResource();
            if (errors.containsKey(Resource.PlaybackUrls)) {
                throw toContentException(contentConsumptionType, errors.get(Resource.PlaybackUrls), fetchUrlEquivalency);
            } else if (errors.containsKey(Resource.PlaybackSettings)) {
                throw toContentException(contentConsumptionType, errors.get(Resource.PlaybackSettings), fetchUrlEquivalency);
            } else if (errors.containsKey(Resource.CuepointPlaylist)) {
                throw toContentException(contentConsumptionType, errors.get(Resource.CuepointPlaylist), fetchUrlEquivalency);
            } else {
                // URLs are missing and no error names a requested resource, so a generic service
                // error with the fallback message is thrown.
                throw new ContentException(SERVICE_ERROR, fallbackErrorMessage, fetchUrlEquivalency);
            }
        } else {
            // A wrapper-level error is converted only when it has both a code and a message. One
            // missing either falls through to the generic SERVICE_ERROR below rather than being
            // translated.
            if (playbackResourcesWrapper.getError().isPresent() && playbackResourcesWrapper.getError().get().errorCode.isPresent() &&
                        playbackResourcesWrapper.getError().get().message.isPresent()) {
                throw toContentException(contentConsumptionType, playbackResourcesWrapper.getError().get(), fetchUrlEquivalency);
            }
        }
        // Reached when the wrapper held no resources and no fully populated error.
        throw new ContentException(SERVICE_ERROR, fallbackErrorMessage, fetchUrlEquivalency);
    }

    /**
     * Returns the {@link CuepointPlaylist}.
     *
     * @param entitledTitleId The entitled titleId for the content to play.
     * @param sessionContext  The session context provided by the client.
     */
    @Nonnull
    public Optional<CuepointPlaylist> getCuepointPlaylist(@Nonnull final String entitledTitleId,
                                                          @Nonnull final Map<String, String> sessionContext,
                                                          final boolean isTrailer,
                                                          @Nullable PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                                          @Nullable RendererSchemeType rendererSchemeType,
                                                          @Nullable String playerSessionId) throws MediaException {
        // When the ad-master config is on, the injected cuepoint is returned with no service call.
        // The result is absent if the injected value is null.
        if (AdsConfig.getInstance().getAdMasterEnabled()) {
            return Optional.fromNullable(AdsConfig.getInstance().getAdMasterInjectedCuepoint());
        }

        final PlaybackResources trueUrls;
        final PlaybackResourcesWrapper playbackResourcesWrapper;
        try {
            // True only when the video frame rate override is enabled for this renderer scheme and
            // the device supports at least one of UHD, HDR or HD on it. The value only travels
            // into AdvertisingIdInformation.
            final boolean isAdvertisingIdCollectorEnabledForPlaybackAfterSkippingEncodeDecodeDRMPipeline =
                mAVODServiceConfig.isVideoFrameRateOverrideEnabled(mPlaybackSupportEvaluator,
                        rendererSchemeType) &&
                    (mPlaybackSupportEvaluator.isUhdSupported(rendererSchemeType) || mPlaybackSupportEvaluator
                        .isHdrSupported(rendererSchemeType) || mPlaybackSupportEvaluator.isHdSupported(rendererSchemeType));

            // Unlike the URL requests, cuepoint requests carry the advertising id collector, its
            // stale-data flag, its timeout and the player session id.
            final AdvertisingIdInformation advertisingIdInformation = new AdvertisingIdInformation(mAdvertisingIdCollector,
                    mShouldAdvertisingIdCollectorUseStaleData, mAdvertisingIdCollectorTimeoutInMillis,
                    isAdvertisingIdCollectorEnabledForPlaybackAfterSkippingEncodeDecodeDRMPipeline, playerSessionId);

            // Always a Streaming, ImmediateConsumption request for CuepointPlaylist alone.
            // isTrailer picks Trailer over Feature.
            playbackResourcesWrapper =
                    mGetPlaybackResources.get(entitledTitleId,
                                              (isTrailer ? VideoMaterialType.Trailer : VideoMaterialType.Feature),
                                              com.amazon.atvplaybackdevice.types.ConsumptionType.Streaming, ResourceUsage.ImmediateConsumption,
                                              ImmutableSet.of(Resource.CuepointPlaylist), advertisingIdInformation,
                                              sessionContext, playbackResourcesResponseListener);
        } catch (final BoltException e) {
            final Throwable componentCause = e.getComponentCause();
            if (componentCause instanceof AVODRemoteException) {
                // Cuepoint errors are always translated with their streaming variants.
                throw toContentException((AVODRemoteException) componentCause, ConsumptionType.Streaming);
            }
            throw new ContentException(NETWORK_ERROR, "Failed to get cuepoint playlist");
        }
        final Optional<PlaybackResources> playbackResources = playbackResourcesWrapper.getPlaybackResources();
        if (playbackResources.isPresent()) {
            trueUrls = playbackResources.get();
            final Optional<CuepointPlaylist> resultCuepointPlaylist = trueUrls.getCuepointPlaylist();
            // A missing playlist is an error only when the response names a CuepointPlaylist
            // error. Otherwise the absent Optional is returned, so callers must handle absence.
            if (!resultCuepointPlaylist.isPresent()) {
                final Map<Resource, PRSException> errors = trueUrls.getErrorsByResource();
                if (errors.containsKey(Resource.CuepointPlaylist)) {
                    throw toContentException(ConsumptionType.Streaming, errors.get(Resource.CuepointPlaylist));
                }
            }
            return resultCuepointPlaylist;
        } else {
            // Unlike getPlaybackResourcesData, any wrapper-level error is converted here, even one
            // without a code or message. The two-argument toContentException then yields
            // SERVICE_ERROR.
            if (playbackResourcesWrapper.getError().isPresent()) {
                final PRSException exception = playbackResourcesWrapper.getError().get();
                throw toContentException(ConsumptionType.Streaming, exception);
            }
        }
        // Reached only when the wrapper carries neither resources nor an error.
        throw new ContentException(SERVICE_ERROR, "Failed to get CuepointPlaylist");
    }

    /**
     * Returns the {@link PlayReadyLicense}.
     *
     * @param contentIdentifier The entitled contentIdentifier for the content to play.
     * @param base64Challenge   The challenge to use when requesting the License.
     * @param consumptionType   Streaming or download
     * @param contentType       Distinguishes between movies and trailers.
     * @param sessionContext    The session context provided by the client.
     * @throws DrmLicensingException
     */
    @Nonnull
    public PlayReadyLicense getPlayReadyLicense(@Nonnull final PlayReadyContentIdentifier contentIdentifier,
                                                @Nonnull final String base64Challenge,
                                                final boolean isTrailer,
                                                final boolean cacheUntilExpiry,
                                                @Nonnull final ConsumptionType consumptionType,
                                                @Nonnull final ContentType contentType,
                                                final boolean isOptional,
                                                @Nonnull final PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                                @Nonnull final RendererSchemeType rendererScheme,
                                                @Nullable final String rendererVersion,
                                                final boolean persistLicense,
                                                @Nonnull final Map<String, String> sessionContext,
                                                final boolean isSIVContent,
                                                final boolean isPreroll) throws DrmLicensingException {
        // The listener and renderer scheme are required here, unlike getUrls where both may be
        // null. Each check throws NullPointerException before any request is built.
        Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");
        Preconditions.checkNotNull(base64Challenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(playbackResourcesResponseListener, "responseListener");
        Preconditions.checkNotNull(rendererScheme, "rendererSchemeType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");

        // The content identifier supplies both the title id and the key id, and the params also
        // produce the desired resource set passed below. isOptional is the caller's value here,
        // whereas the WIDEVINE request always uses true.
        final LicenseRequestResourcesAndParams licenseParams =
                new LicenseRequestResourcesAndParams(contentIdentifier.getTitleId(), consumptionType, contentType, mPlaybackSupportEvaluator,
                        rendererScheme, base64Challenge, Resource.PlayReadyLicense, rendererVersion, contentIdentifier.getKeyId(),
                        isOptional, persistLicense, isTrailer, isSIVContent, isPreroll);

        final PlaybackResourcesWrapper playbackResourcesWrapper;
        try {
            // cacheUntilExpiry picks CacheResources, otherwise ImmediateConsumption.
            playbackResourcesWrapper =
                    mGetPlaybackResources
                            .get(contentIdentifier.getTitleId(),
                                    fromPlayersContentType(contentType),
                                    com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                                    cacheUntilExpiry ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption,
                                    licenseParams.getDesiredResourcesSet(),
                                    licenseParams,
                                    sessionContext,
                                    playbackResourcesResponseListener);
        } catch (final BoltException e) {
            final Throwable componentCause = e.getComponentCause();
            if (componentCause instanceof AVODRemoteException) {
                // The AVODRemoteException variant maps only through EXPECTED_CONTENT_ERRORS, and
                // keeps the remote exception and its URL.
                throw toDrmLicensingException((AVODRemoteException) componentCause, consumptionType, PLAYREADY);
            }
            // Transport failures without a remote cause become a network licensing error, with the
            // BoltException kept as the cause.
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_NETWORK_ERROR, "Exception requesting PlayReadyLicense", e, PLAYREADY);
        }
        final Optional<PlaybackResources> playbackResources = playbackResourcesWrapper.getPlaybackResources();
        if (playbackResources.isPresent()) {
            final Optional<PlayReadyLicense> playReadyLicenseOpt = playbackResources.get().getPlayReadyLicense();
            if (playReadyLicenseOpt.isPresent()) {
                return playReadyLicenseOpt.get();
            } else {
                // The license is missing, so only a PlayReadyLicense error in the per-resource map
                // is translated. Errors for other resources are ignored.
                final Map<Resource, PRSException> errors = playbackResources.get().getErrorsByResource();
                if (errors.containsKey(Resource.PlayReadyLicense)) {
                    throw toDrmLicensingException(consumptionType, errors.get(Resource.PlayReadyLicense), PLAYREADY);
                } else {
                    // Resources came back with neither the license nor an error for it, which is
                    // reported as a malformed response.
                    throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE, "Null PlayReadyLicense response from server",
                            PLAYREADY);
                }
            }
        } else if (playbackResourcesWrapper.getError().isPresent()) {
            // The wrapper-level error is converted whether or not it has a code; a code-less one
            // becomes AIV_LICENSE_SERVICE_CALL_FAILURE.
            throw toDrmLicensingException(consumptionType, playbackResourcesWrapper.getError().get(), PLAYREADY);
        }
        // Reached when the wrapper holds neither resources nor an error.
        throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_FAILURE, "Failed to fetch PlayReadyLicense", PLAYREADY);
    }

    /**
     * Cancels a PlayReady license request. It must get the same arguments as the
     * getPlayReadyLicense call being cancelled, because it rebuilds the same
     * LicenseRequestResourcesAndParams, desired set and ResourceUsage for cancelRequest. The null
     * checks match the getter's.
     */
    public void cancelPlayreadyLicenseRequest(@Nonnull final PlayReadyContentIdentifier contentIdentifier,
                                              @Nonnull final String base64Challenge,
                                              final boolean isTrailer,
                                              final boolean cacheUntilExpiry,
                                              @Nonnull final ConsumptionType consumptionType,
                                              @Nonnull final ContentType contentType,
                                              final boolean isOptional,
                                              @Nonnull final PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                              @Nonnull final RendererSchemeType rendererScheme,
                                              @Nullable final String rendererVersion,
                                              final boolean persistLicense,
                                              @Nonnull final Map<String, String> sessionContext,
                                              final boolean isSIVContent,
                                              final boolean isPreroll) {
        Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");
        Preconditions.checkNotNull(base64Challenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(playbackResourcesResponseListener, "responseListener");
        Preconditions.checkNotNull(rendererScheme, "rendererSchemeType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");

        final LicenseRequestResourcesAndParams licenseParams =
                new LicenseRequestResourcesAndParams(contentIdentifier.getTitleId(), consumptionType, contentType, mPlaybackSupportEvaluator,
                        rendererScheme, base64Challenge, Resource.PlayReadyLicense, rendererVersion, contentIdentifier.getKeyId(),
                        isOptional, persistLicense, isTrailer, isSIVContent, isPreroll);

        mGetPlaybackResources
                .cancelRequest(contentIdentifier.getTitleId(),
                        fromPlayersContentType(contentType),
                        com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                        cacheUntilExpiry ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption,
                        licenseParams.getDesiredResourcesSet(),
                        licenseParams,
                        sessionContext,
                        playbackResourcesResponseListener);
    }

    /**
     * Returns the {@link WidevineLicenseResource}.
     *
     * @param entitlementsTitleId The entitled titleId for the content to play.
     * @param base64Challenge     The challenge to use when requesting the License.
     * @param consumptionType     Streaming or download
     * @param contentType         Distinguishes between movies and trailers.
     * @param sessionContext      The session context provided by the client.
     * @throws DrmLicensingException
     */
    @Nonnull
    public WidevineLicenseResource getWidevineLicense(@Nonnull final String entitlementsTitleId,
                                                      @Nonnull final String base64Challenge,
                                                      final boolean isTrailer,
                                                      final boolean cacheUntilExpiry,
                                                      @Nonnull final ConsumptionType consumptionType,
                                                      @Nonnull final ContentType contentType,
                                                      @Nonnull final PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                                      @Nonnull final RendererSchemeType rendererScheme,
                                                      @Nullable final String rendererVersion,
                                                      final boolean persistLicense,
                                                      @Nonnull final Map<String, String> sessionContext,
                                                      final boolean isSIVContent,
                                                      final boolean isPreroll) throws DrmLicensingException {
        // Same null checks as the PlayReady request. Here the title id is passed directly rather
        // than through a content identifier.
        Preconditions.checkNotNull(entitlementsTitleId, "titleId");
        Preconditions.checkNotNull(base64Challenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(playbackResourcesResponseListener, "responseListener");
        Preconditions.checkNotNull(rendererScheme, "rendererSchemeType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");

        // WIDEVINE requests are always marked optional; no caller value is taken.
        final boolean isOptional = true;

        // No key id is sent for WIDEVINE (null), and the resource requested is Widevine2License.
        final LicenseRequestResourcesAndParams licenseParams =
                new LicenseRequestResourcesAndParams(entitlementsTitleId, consumptionType, contentType, mPlaybackSupportEvaluator, rendererScheme,
                        base64Challenge, Resource.Widevine2License, rendererVersion, null, isOptional, persistLicense, isTrailer, isSIVContent,
                        isPreroll);

        final PlaybackResourcesWrapper playbackResourcesWrapper;
        try {
            // Same ResourceUsage rule as the PlayReady request: cacheUntilExpiry gives
            // CacheResources.
            playbackResourcesWrapper =
                    mGetPlaybackResources.get(entitlementsTitleId,
                                              fromPlayersContentType(contentType),
                                              com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                                              cacheUntilExpiry ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption,
                                              licenseParams.getDesiredResourcesSet(),
                                              licenseParams,
                                              sessionContext,
                                              playbackResourcesResponseListener);
        } catch (final BoltException e) {
            final Throwable componentCause = e.getComponentCause();
            if (componentCause instanceof AVODRemoteException) {
                throw toDrmLicensingException((AVODRemoteException) componentCause, consumptionType, WIDEVINE);
            }
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_NETWORK_ERROR, "Exception requesting WidevineLicense", e, WIDEVINE);
        }
        final Optional<PlaybackResources> playbackResources = playbackResourcesWrapper.getPlaybackResources();
        if (playbackResources.isPresent()) {
            // Resolution order matches getPlayReadyLicense: license, then its own per-resource
            // error, then a malformed-response error.
            final Optional<WidevineLicenseResource> licenseResourceOpt = playbackResources.get().getWidevineLicenseResource();
            if (licenseResourceOpt.isPresent()) {
                return licenseResourceOpt.get();
            } else {
                final Map<Resource, PRSException> errors = playbackResources.get().getErrorsByResource();
                if (errors.containsKey(Resource.Widevine2License)) {
                    throw toDrmLicensingException(consumptionType, errors.get(Resource.Widevine2License), WIDEVINE);
                } else {
                    throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE, "Null WidevineLicense response from server",
                            WIDEVINE);
                }
            }
        } else if (playbackResourcesWrapper.getError().isPresent()) {
            // The wrapper error is converted even without a code, which gives
            // AIV_LICENSE_SERVICE_CALL_FAILURE.
            throw toDrmLicensingException(consumptionType, playbackResourcesWrapper.getError().get(), WIDEVINE);
        } else {
            // Every branch returns or throws, so nothing follows this if/else chain.
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_FAILURE, "Failed to fetch WidevineLicense", WIDEVINE);
        }
    }

    /**
     * Cancels a WIDEVINE license request. It rebuilds params identical to getWidevineLicense, with
     * isOptional true and a null key id, so callers must repeat that call's arguments.
     */
    public void cancelWidevineLicenseRequest(@Nonnull final String entitlementsTitleId,
                                             @Nonnull final String base64Challenge,
                                             final boolean isTrailer,
                                             final boolean cacheUntilExpiry,
                                             @Nonnull final ConsumptionType consumptionType,
                                             @Nonnull final ContentType contentType,
                                             @Nonnull final PlaybackResourcesResponseListener playbackResourcesResponseListener,
                                             @Nonnull final RendererSchemeType rendererScheme,
                                             @Nullable final String rendererVersion,
                                             final boolean persistLicense,
                                             @Nonnull final Map<String, String> sessionContext,
                                             final boolean isSIVContent,
                                             final boolean isPreroll) {
        Preconditions.checkNotNull(entitlementsTitleId, "titleId");
        Preconditions.checkNotNull(base64Challenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(playbackResourcesResponseListener, "responseListener");
        Preconditions.checkNotNull(rendererScheme, "rendererSchemeType");
        Preconditions.checkNotNull(sessionContext, "sessionContext");

        final boolean isOptional = true;

        final LicenseRequestResourcesAndParams licenseParams =
                new LicenseRequestResourcesAndParams(entitlementsTitleId, consumptionType, contentType, mPlaybackSupportEvaluator, rendererScheme,
                        base64Challenge, Resource.Widevine2License, rendererVersion, null, isOptional, persistLicense, isTrailer, isSIVContent,
                        isPreroll);

        mGetPlaybackResources.cancelRequest(entitlementsTitleId,
                fromPlayersContentType(contentType),
                com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                cacheUntilExpiry ? ResourceUsage.CacheResources : ResourceUsage.ImmediateConsumption,
                licenseParams.getDesiredResourcesSet(),
                licenseParams,
                sessionContext,
                playbackResourcesResponseListener);
}

    /**
     * Converts from {@link PRSException} to {@link ContentException} for a given consumption type.
     */
    @Nonnull
    private ContentException toContentException(@Nonnull final ConsumptionType consumptionType, @Nonnull final PRSException exception) {

        // Used by getCuepointPlaylist. The message falls back to the code itself, so
        // "PRS.NoRights.Blackouts" with no message gives GAME_BLACKOUT with that code as its text.
        // An unmapped code or a missing one gives SERVICE_ERROR with no message at all.
        if (exception.errorCode.isPresent()) {
            final String code = exception.errorCode.get();
            final String message = exception.message.or(code);
            final GetPlaybackResourcesServiceClient.ErrorCodeWrapper errorCodeWrapper =
                    EXPECTED_CONTENT_ERRORS.get(code);
            return (errorCodeWrapper != null) ?
                    new ContentException(errorCodeWrapper.getContentError(consumptionType), message) :
                    new ContentException(SERVICE_ERROR);
        } else {
            return new ContentException(SERVICE_ERROR);
        }
    }

    /**
     * Converts from {@link AVODRemoteException} to {@link ContentException} for a given consumption type.
     */
    @Nonnull
    static ContentException toContentException(@Nonnull final AVODRemoteException exception, @Nonnull final ConsumptionType consumptionType) {
        // The error code doubles as the message, and the remote exception and its URL are kept on
        // the result. An unmapped code still gives SERVICE_ERROR but keeps the code, cause and
        // URL.
        final String code = exception.getErrorCode();
        final GetPlaybackResourcesServiceClient.ErrorCodeWrapper errorCodeWrapper =
                EXPECTED_CONTENT_ERRORS.get(code);
        return (errorCodeWrapper != null) ?
                new ContentException(errorCodeWrapper.getContentError(consumptionType), code, exception,
                        exception.getUrl()) :
                new ContentException(SERVICE_ERROR, code, exception, exception.getUrl());
    }

    /**
     * Converts from {@link PRSException} to {@link ContentException} for a given consumption type.
     */
    @Nonnull
    private ContentException toContentException(@Nonnull final ConsumptionType consumptionType,
                                                @Nonnull final PRSException exception,
                                                boolean fetchUrlEquivalency) {

        // Same mapping as the two-argument variant, except that fetchUrlEquivalency is copied into
        // every ContentException it returns, including the SERVICE_ERROR fallbacks.
        if (exception.errorCode.isPresent()) {
            final String code = exception.errorCode.get();
            final String message = exception.message.or(code);
            final GetPlaybackResourcesServiceClient.ErrorCodeWrapper errorCodeWrapper =
                    EXPECTED_CONTENT_ERRORS.get(code);
            return (errorCodeWrapper != null) ?
                    new ContentException(errorCodeWrapper.getContentError(consumptionType), message, fetchUrlEquivalency) :
                    new ContentException(SERVICE_ERROR, fetchUrlEquivalency);
        } else {
            return new ContentException(SERVICE_ERROR, fetchUrlEquivalency);
        }
    }

    /**
     * Converts from {@link PRSException} to {@link DrmLicensingException} for a given consumption type.
     */
    @Nonnull
    public static DrmLicensingException toDrmLicensingException(@Nonnull final ConsumptionType consumptionType,
                                                               @Nonnull final PRSException exception,
                                                               @Nonnull final DrmScheme drmScheme) {
        // Three-step translation. A code in EXPECTED_CONTENT_ERRORS gives its license error for
        // the consumption type. Otherwise a code that LicenseError.fromErrorCodeString recognises
        // is used. Anything else gives AIV_LICENSE_SERVICE_CALL_FAILURE with the code as its
        // message. Example: "PRS.NoRights.DownloadLimitExceeded" maps to
        // AIV_LICENSE_SERVICE_CALL_NO_AVAILABLE_DOWNLOAD_RIGHTS for Download and
        // AIV_LICENSE_SERVICE_CALL_FAILURE for Streaming.
        if (exception.errorCode.isPresent()) {
            final String code = exception.errorCode.get();
            final String message = exception.message.or(code);

            // Try First to convert as known license Errors
            final GetPlaybackResourcesServiceClient.ErrorCodeWrapper errorCodeWrapper =
                    EXPECTED_CONTENT_ERRORS.get(code);
            // The shared map comes first, so a code present there is never looked up by
            // fromErrorCodeString.
            if (errorCodeWrapper != null) {
                return new DrmLicensingException(errorCodeWrapper.getLicenseError(consumptionType), message, drmScheme);
            }

            // Try second to use the PlayReady specific errors
            if (fromErrorCodeString(code) != UNKNOWN_PLAYREADY_ERROR) {
                // This step runs for the WIDEVINE scheme too; drmScheme only labels the exception.
                return new DrmLicensingException(fromErrorCodeString(code), message, drmScheme);
            }

            // The error code does not match any known one put an error
            return new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_FAILURE, code, drmScheme);
        } else {
            // Without a code there is nothing to map, so a fixed message is used.
            return new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_FAILURE, "Unknown service error fetching license", drmScheme);
        }
    }

    /**
     * Converts from {@link AVODRemoteException} to {@link DrmLicensingException} for a given consumption type.
     */
    @Nonnull
    static DrmLicensingException toDrmLicensingException(@Nonnull final AVODRemoteException exception,
                                                         @Nonnull final ConsumptionType consumptionType,
                                                         @Nonnull final DrmScheme drmScheme) {
        // Unlike the PRSException variant there is no fromErrorCodeString step. Codes missing from
        // EXPECTED_CONTENT_ERRORS always give AIV_LICENSE_SERVICE_CALL_FAILURE, and the cause and
        // URL are kept.
        final String code = exception.getErrorCode();
        final GetPlaybackResourcesServiceClient.ErrorCodeWrapper errorCodeWrapper =
                EXPECTED_CONTENT_ERRORS.get(code);

        return (errorCodeWrapper != null) ?
                new DrmLicensingException(errorCodeWrapper.getLicenseError(consumptionType), code, exception,
                        drmScheme, exception.getUrl()) :
                new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_FAILURE, code, exception, drmScheme, exception.getUrl());
    }

    /**
     * Returns the {@link com.amazon.avod.content.urlvending.SyeUrlSessionData}.
     *
     * @param entitledTitleId          The entitled titleId for the content to play.
     * @param consumptionType          Streaming or download
     * @param contentType              Distinguishes between movies and trailers.
     * @param sessionContext           The session context provided by the client.
     */
    @Nonnull
    public SyeUrlSessionData getSyeUrl(@Nonnull final String entitledTitleId,
                                       @Nonnull final ConsumptionType consumptionType,
                                       @Nonnull final ContentType contentType,
                                       @Nonnull final Map<String, String> sessionContext,
                                       @Nullable PlaybackSettings playbackSettings) throws ContentException {
        // The params come from ClientResourcesAndParams in XRayPlaybackMode.PLAYBACK, not the
        // player-specific params used for URL requests.
        final AdditionalParams info =
                ClientResourcesAndParams.newInstance(fromPlayersContentType(contentType), XRayPlaybackMode.PLAYBACK);

        PlaybackResourcesWrapper sycUrls;
        try {
            final ImmutableSet<Resource> desiredResourceSet;
            // Settings are requested only when the caller has none: with playbackSettings null the
            // set is {SyeUrlsV2, PlaybackSettings}.
            desiredResourceSet = (playbackSettings != null) ? ImmutableSet.of(Resource.SyeUrlsV2) :
                    ImmutableSet.of(Resource.SyeUrlsV2, Resource.PlaybackSettings);

            // Always ImmediateConsumption, with no response listener.
            sycUrls = mGetPlaybackResources.get(
                    entitledTitleId,
                    fromPlayersContentType(contentType),
                    com.amazon.atvplaybackdevice.types.ConsumptionType.forValue(consumptionType.name()),
                    ResourceUsage.ImmediateConsumption,
                    desiredResourceSet,
                    info,
                    sessionContext,
                    null);
        } catch (final BoltException e) {
            final Throwable componentCause = e.getComponentCause();
            if (componentCause instanceof AVODRemoteException) {
                // Remote service errors map through EXPECTED_CONTENT_ERRORS for the given
                // consumption type; other transport failures become NETWORK_ERROR below.
                throw toContentException((AVODRemoteException) componentCause, consumptionType);
            }
            throw new ContentException(NETWORK_ERROR, CUEPOINT_PLAYLIST_ERROR_MESSAGE);
        }

        final Optional<PlaybackResources> playbackResources = sycUrls.getPlaybackResources();
        if (playbackResources.isPresent()) {
            final PlaybackResources trueUrls = playbackResources.get();
            if (trueUrls.getSyeUrls().isPresent()) {
                return new SyeUrlSessionData(null, false);
            }
            final Map<Resource, PRSException> errors = trueUrls.getErrorsByResource();
            // Only a SyeUrlsV2 error is translated. A PlaybackSettings error alone ends in the
            // generic SERVICE_ERROR. fetchUrlEquivalency is false for every exception thrown here.
            if (errors.containsKey(Resource.SyeUrlsV2)) {
                throw toContentException(consumptionType, errors.get(Resource.SyeUrlsV2), false);
            } else {
                throw new ContentException(SERVICE_ERROR, CUEPOINT_PLAYLIST_ERROR_MESSAGE, false);
            }
        } else {
            // As in getPlaybackResourcesData, a wrapper error is translated only when it has both
            // a code and a message. Otherwise the generic error below is thrown.
            if (sycUrls.getError().isPresent() && sycUrls.getError().get().errorCode.isPresent() &&
                    sycUrls.getError().get().message.isPresent()) {
                throw toContentException(consumptionType, sycUrls.getError().get(), false);
            }
        }
        throw new ContentException(SERVICE_ERROR, CUEPOINT_PLAYLIST_ERROR_MESSAGE, false);
    }

    /**
     * Provides the translation for server side errors given that one server side error translates to 2 different errors. One for Streaming and
     * another for Downloads.
     */
    public static class ErrorCodeWrapper {
        /**
         * Each service code carries four translations: a content error and a license error, each
         * for streaming and for downloads. All four are non-null once constructed.
         */
        private final ContentError mStreamingContentError;
        private final ContentError mDownloadContentError;
        private final LicenseError mStreamingLicenseError;
        private final LicenseError mDownloadLicenseError;

        /**
         * For codes whose meaning does not depend on consumption type, the same errors serve
         * streaming and downloads.
         */
        ErrorCodeWrapper(@Nonnull final ContentError contentError,
                         @Nonnull final LicenseError licenseError) {
            this(contentError, contentError, licenseError, licenseError);
        }

        /**
         * Used where downloads need their own errors. For example "PRS.NoRights.NotOwned" gives
         * STREAMING_NOT_OWNED for streaming and DOWNLOAD_NOT_OWNED for downloads.
         */
        ErrorCodeWrapper(@Nonnull final ContentError streamingContentError,
                         @Nonnull final ContentError downloadContentError,
                         @Nonnull final LicenseError streamingLicenseError,
                         @Nonnull final LicenseError downloadLicenseError) {
            mStreamingContentError = Preconditions.checkNotNull(streamingContentError, "streamingContentError");
            mDownloadContentError = Preconditions.checkNotNull(downloadContentError, "downloadContentError");
            mStreamingLicenseError = Preconditions.checkNotNull(streamingLicenseError, "streamingLicenseError");
            mDownloadLicenseError = Preconditions.checkNotNull(downloadLicenseError, "downloadLicenseError");
        }

        @Nonnull
        public ContentError getContentError(@Nonnull final ConsumptionType consumptionType) {
            // Any consumption type other than Streaming, such as Download, gets the download
            // variant.
            return (consumptionType == ConsumptionType.Streaming)
                   ? mStreamingContentError
                   : mDownloadContentError;
        }

        @Nonnull
        LicenseError getLicenseError(@Nonnull final ConsumptionType consumptionType) {
            // Same Streaming-versus-everything-else split as getContentError. Package-private, and
            // used by both toDrmLicensingException overloads.
            return (consumptionType == ConsumptionType.Streaming)
                   ? mStreamingLicenseError
                   : mDownloadLicenseError;
        }
    }
}
