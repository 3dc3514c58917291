/*
 * Fetches a PlayReady or Widevine DRM license from the playback resources service, or cancels a
 * pending fetch. Each public method first builds a scheme-specific request in
 * createPRSv2DrmLicenseRequest, then hands it to the injected GetDrmLicenseResources, either to
 * get a response or to cancel. A successful response is unwrapped to the license object. Failures
 * of every kind, whether service error entries, empty responses, or transport exceptions whose
 * cause is an HTTP status or a retry limit, become a DrmLicensingException tagged with the DRM
 * scheme. The only state is the final dependency set in the constructor.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.core.Framework;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.service.drmv2.DRMV2Config;
import com.amazon.avod.media.service.drmv2.PlayReadyLicenseParamsCreator;
import com.amazon.avod.media.service.drmv2.WidevineLicenseParamsCreator;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresourcev2.PlayReadyLicenseV2;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.playbackresourcev2.WidevineLicenseV2;
import com.amazon.avod.prs.GetDrmLicenseResources;
import com.amazon.avod.prs.PlayReadyLicenseRequest;
import com.amazon.avod.prs.PlaybackResourcesResponseListener;
import com.amazon.avod.prs.PrsV2DrmLicenseRequest;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.WidevineLicenseRequest;
import com.amazon.avod.qahooks.DRMLogger;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper around GetDrmLicenseResources to construct the calls and parse the responses in order to receive licenses.
 * The method of this class will block while receiving a response from the service.
 */
public class GetDrmLicenseResourcesServiceClient {
    
    /**
     * Single collaborator for both fetching and cancelling; it is assigned once and never
     * replaced.
     */
    private final GetDrmLicenseResources mGetDrmLicenseResources;

    public GetDrmLicenseResourcesServiceClient(@Nonnull final GetDrmLicenseResources getDrmLicenseResources) {
        // checkNotNull returns its argument, so a null dependency fails construction with a
        // NullPointerException instead of failing later on the first request.
        mGetDrmLicenseResources = Preconditions.checkNotNull(getDrmLicenseResources, "getDrmLicenseResources");
    }

    /**
     * Returns the PlayReady license or throws; it never returns null. The titleId and key id both
     * come from contentIdentifier, and consumptionType is used only when mapping service errors
     * into exceptions.
     */
    @Nonnull
    public PlayReadyLicenseV2 getPlayReadyLicense(@Nonnull final PlayReadyContentIdentifier contentIdentifier,
                                                  @Nonnull final String base64EncodedChallenge,
                                                  final boolean persistentLicense,
                                                  @Nonnull final Map<String, String> sessionContext,
                                                  @Nullable final PlaybackResourcesResponseListener listener,
                                                  @Nonnull final String deviceId,
                                                  @Nonnull final ConsumptionType consumptionType,
                                                  @Nonnull final RendererSchemeType rendererSchemeType,
                                                  @Nullable final String sessionHandoff,
                                                  @Nullable final String playbackSessionToken,
                                                  @Nonnull final ContentType contentType) throws DrmLicensingException {
        // These checks run before the try block, and a NullPointerException is neither a
        // BoltException nor a ContentException, so it reaches the caller unwrapped rather than as
        // a DrmLicensingException.
        Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");
        Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(contentType, "contentType");

        try {
            // The PlayReady branch of the builder needs contentIdentifier for the key id, so it is
            // passed both as an identifier and through its title id.
            final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest = createPRSv2DrmLicenseRequest(base64EncodedChallenge,
                    sessionContext, listener, deviceId, contentIdentifier.getTitleId(), rendererSchemeType, sessionHandoff,
                    DrmScheme.PLAYREADY, persistentLicense, contentIdentifier, playbackSessionToken, contentType);
            // Exceptions thrown by the service call or by request construction are routed to the
            // catch block below, which inspects their cause.
            final PlaybackResourcesV2Wrapper prsv2Wrapper = mGetDrmLicenseResources.get(prsv2DrmLicenseRequest);

            // Debug-only bookkeeping: it runs only when debug configuration and the
            // automation-traffic flag are both on, and it has no effect on the returned license or
            // on any thrown error.
            if (Framework.isDebugConfigurationEnabled()) {
                if (DRMV2Config.INSTANCE.isDRMV2TrafficFromAutomationTests()) {
                    DRMLogger.INSTANCE.setPlayreadyEndpoint();
                }
            }

            // Outcomes are resolved in a fixed order: resources present with a license returns it;
            // resources present without one looks up a per-resource error; no resources falls back
            // to the wrapper-level error; and if nothing is present, a generic failure is thrown.
            final Optional<PlaybackResourcesV2> playbackResources = prsv2Wrapper.getPlaybackResources();
            if (playbackResources.isPresent()) {
                final PlayReadyLicenseV2 playReadyLicense = playbackResources.get().getPlayReadyLicense().orNull();
                
                if (playReadyLicense != null) {
                    return playReadyLicense;
                } else {
                    // The error map is keyed by resource kind. A missing entry for
                    // PlayReadyLicense means the service sent neither a license nor an
                    // explanation, which is reported as a malformed response.
                    final Prsv2Error prsV2ErrorResult = playbackResources.get().getErrorsByResourceV2().get(ResourceV2.PlayReadyLicense);
                    if (prsV2ErrorResult != null) {
                        // The shared converter in GetPlaybackResourcesServiceClient maps the
                        // service error, via its PRS exception form, into a licensing error that
                        // takes consumptionType into account.
                        throw GetPlaybackResourcesServiceClient.toDrmLicensingException(consumptionType, Prsv2Error.transformToPRSException(prsV2ErrorResult), DrmScheme.PLAYREADY);
                    } else {
                        throw new DrmLicensingException(LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE, "Null PlayReadyLicense response from server", DrmScheme.PLAYREADY);
                    }
                }
            } else if (prsv2Wrapper.getError().isPresent()) {
                // With no resources at all, the wrapper's own error, if any, describes why the
                // whole call failed.
                throw GetPlaybackResourcesServiceClient.toDrmLicensingException(
                        consumptionType,
                        Prsv2Error.transformToPRSException(prsv2Wrapper.getError().get()),
                        DrmScheme.PLAYREADY);
            } else {
                // Neither resources nor an error came back, so no more specific LicenseError can
                // be chosen than a generic service call failure.
                throw new DrmLicensingException(LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE,
                        "Failed to fetch PlayReadyLicense", DrmScheme.PLAYREADY);
            }
        } catch (BoltException | ContentException exception) {
            // The cause is examined, not the exception itself. For example, a BoltException
            // wrapping an HttpStatusCodeException gets its JSON body parsed for a service error
            // code. A cause of any other type yields an exception carrying only the string form of
            // the original.
            if (exception.getCause() instanceof HttpStatusCodeException) {
                throw handleHttpStatusCodeException((HttpStatusCodeException) exception.getCause(), DrmScheme.PLAYREADY);
            } else if (exception.getCause() instanceof RetryLimitException) {
                throw handleRetryLimitException((RetryLimitException) exception.getCause(), DrmScheme.PLAYREADY);
            } else {
                throw new DrmLicensingException(exception.toString());
            }
        }
    }

    /**
     * Rebuilds the same request that getPlayReadyLicense would send from these arguments and
     * passes it to cancelRequest. consumptionType is absent because request construction never
     * uses it.
     */
    public void cancelPlayReadyLicenseRequest(@Nonnull final PlayReadyContentIdentifier contentIdentifier,
                                  @Nonnull final String base64EncodedChallenge,
                                  final boolean persistentLicense,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nullable final PlaybackResourcesResponseListener listener,
                                  @Nonnull final String deviceId,
                                  @Nonnull final RendererSchemeType rendererSchemeType,
                                  @Nullable final String sessionHandoff,
                                  @Nullable final String playbackSessionToken,
                                  @Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");
        Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(contentType, "contentType");

        try {
            final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest = createPRSv2DrmLicenseRequest(base64EncodedChallenge,
                    sessionContext, listener, deviceId, contentIdentifier.getTitleId(), rendererSchemeType, sessionHandoff,
                    DrmScheme.PLAYREADY, persistentLicense, contentIdentifier, playbackSessionToken, contentType);
            mGetDrmLicenseResources.cancelRequest(prsv2DrmLicenseRequest);
        } catch (final ContentException ex) {
            PlayerDLog.errorf(
                    "Exception while cancelling license request. Skipping cancel call. Exception: %s",
                    ex.getMessage());
        }
    }

    /**
     * Widevine counterpart of getPlayReadyLicense. The title is given directly as titleId, and
     * there is no content identifier or persistence flag.
     */
    @Nonnull
    public WidevineLicenseV2 getWidevineLicense(@Nonnull final String base64EncodedChallenge,
                                                @Nonnull final Map<String, String> sessionContext,
                                                @Nullable final PlaybackResourcesResponseListener listener,
                                                @Nonnull final String deviceId,
                                                @Nonnull final String titleId,
                                                @Nonnull final ConsumptionType consumptionType,
                                                @Nonnull final RendererSchemeType rendererSchemeType,
                                                @Nullable final String sessionHandoff,
                                                @Nullable final String playbackSessionToken,
                                                @Nonnull final ContentType contentType) throws DrmLicensingException {
        // contentType is not checked here, but createPRSv2DrmLicenseRequest checks it. A null
        // there still throws a NullPointerException, which the catch below does not intercept.
        Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(titleId, "titleId");

        try {
            // The persistence flag is false and the content identifier is null because the
            // Widevine branch of the builder reads neither.
            final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest = createPRSv2DrmLicenseRequest(base64EncodedChallenge,
                    sessionContext, listener, deviceId, titleId, rendererSchemeType, sessionHandoff,
                    DrmScheme.WIDEVINE, false, null, playbackSessionToken, contentType);
            final PlaybackResourcesV2Wrapper prsv2Wrapper = mGetDrmLicenseResources.get(prsv2DrmLicenseRequest);

            // Same debug-only endpoint marking as the PlayReady path, this time recording the
            // Widevine endpoint.
            if (Framework.isDebugConfigurationEnabled()) {
                if (DRMV2Config.INSTANCE.isDRMV2TrafficFromAutomationTests()) {
                    DRMLogger.INSTANCE.setWidevineEndpoint();
                }
            }

            final Optional<PlaybackResourcesV2> playbackResources = prsv2Wrapper.getPlaybackResources();
            if (playbackResources.isPresent()) {
                final WidevineLicenseV2 widevineLicense = playbackResources.get().getWidevineLicenseResource().orNull();
                
                if (widevineLicense != null) {
                    return widevineLicense;
                } else {
                    // Per-resource errors for Widevine are stored under Widevine2License, so the
                    // lookup key must stay matched to the resource that getWidevineLicenseResource
                    // reads.
                    final Prsv2Error prsV2ErrorResult = playbackResources.get().getErrorsByResourceV2().get(ResourceV2.Widevine2License);
                    if (prsV2ErrorResult != null) {
                        throw GetPlaybackResourcesServiceClient.toDrmLicensingException(consumptionType, Prsv2Error.transformToPRSException(prsV2ErrorResult), DrmScheme.WIDEVINE);
                    } else {
                        throw new DrmLicensingException(LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE, "Null WidevineLicense response from server", DrmScheme.WIDEVINE);
                    }
                }
            } else if (prsv2Wrapper.getError().isPresent()) {
                throw GetPlaybackResourcesServiceClient.toDrmLicensingException(
                        consumptionType,
                        Prsv2Error.transformToPRSException(prsv2Wrapper.getError().get()),
                        DrmScheme.WIDEVINE);
            } else {
                throw new DrmLicensingException(LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE,
                        "Failed to fetch WidevineLicense", DrmScheme.WIDEVINE);
            }
        } catch (BoltException | ContentException exception) {
            // Same cause-based translation as the PlayReady path, with each resulting exception
            // tagged WIDEVINE.
            if (exception.getCause() instanceof HttpStatusCodeException) {
                throw handleHttpStatusCodeException((HttpStatusCodeException) exception.getCause(), DrmScheme.WIDEVINE);
            } else if (exception.getCause() instanceof RetryLimitException) {
                throw handleRetryLimitException((RetryLimitException) exception.getCause(), DrmScheme.WIDEVINE);
            } else {
                throw new DrmLicensingException(exception.toString());
            }
        }
    }

    /**
     * Mirrors cancelWidevineLicenseRequest's fetch counterpart: the request is rebuilt identically
     * and cancelled, and construction failures are only logged.
     */
    public void cancelWidevineLicenseRequest(@Nonnull final String base64EncodedChallenge,
                                  @Nonnull final Map<String, String> sessionContext,
                                  @Nullable final PlaybackResourcesResponseListener listener,
                                  @Nonnull final String deviceId,
                                  @Nonnull final String titleId,
                                  @Nonnull final RendererSchemeType rendererSchemeType,
                                  @Nullable final String sessionHandoff,
                                  @Nullable final String playbackSessionToken,
                                  @Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(contentType, "contentType");

        try {
            final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest = createPRSv2DrmLicenseRequest(base64EncodedChallenge,
                    sessionContext, listener, deviceId, titleId, rendererSchemeType, sessionHandoff,
                    DrmScheme.WIDEVINE, false, null, playbackSessionToken, contentType);
            mGetDrmLicenseResources.cancelRequest(prsv2DrmLicenseRequest);
        } catch (final ContentException ex) {
            PlayerDLog.errorf(
                    "Exception while cancelling license request. Skipping cancel call. Exception: %s",
                    ex.getMessage());
        }
    }

    /**
     * Chooses the request type from drmScheme. WIDEVINE builds a WidevineLicenseRequest, and every
     * other scheme falls into the PlayReady branch. Within each branch, the presence of
     * playbackSessionToken selects which parameter set is created.
     */
    private PrsV2DrmLicenseRequest createPRSv2DrmLicenseRequest(@Nonnull final String base64EncodedChallenge,
                                                                  @Nonnull final Map<String, String> sessionContext,
                                                                  @Nullable final PlaybackResourcesResponseListener listener,
                                                                  @Nonnull final String deviceId,
                                                                  @Nonnull final String titleId,
                                                                  @Nonnull final RendererSchemeType rendererSchemeType,
                                                                  @Nullable final String sessionHandoff,
                                                                  @Nonnull final DrmScheme drmScheme,
                                                                  final boolean persistentLicense,
                                                                  @Nullable final PlayReadyContentIdentifier contentIdentifier,
                                                                  @Nullable final String playbackSessionToken,
                                                                  @Nonnull final ContentType contentType)
            throws ContentException {

        Preconditions.checkNotNull(base64EncodedChallenge, "base64EncodedChallenge");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(contentType, "contentType");

        ResourceParams resourceParams;
        final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest;

        // Only WIDEVINE is tested explicitly, so any other DrmScheme value is treated as PlayReady
        // and must supply a content identifier.
        if (drmScheme == DrmScheme.WIDEVINE) {
            // With no token, parameters are built from deviceId and sessionHandoff. With a token,
            // deviceId and sessionHandoff are dropped. For example, token "t" and handoff "h"
            // produce token-based parameters, and "h" is ignored.
            if (playbackSessionToken == null) {
                PlayerDLog.logf("Creating Playback 2.0 DRM license request: Widevine with sessionHandoff");
                resourceParams = new WidevineLicenseParamsCreator(base64EncodedChallenge, deviceId, rendererSchemeType, sessionHandoff).create();
            } else {
                PlayerDLog.logf("Creating Playback 2.0 DRM license request: Widevine with playbackSessionToken");
                resourceParams = new WidevineLicenseParamsCreator(
                        base64EncodedChallenge,
                        rendererSchemeType,
                        playbackSessionToken).create();
            }

            // The Widevine request uses the titleId argument directly, because no content
            // identifier is available on this path.
            prsv2DrmLicenseRequest = new WidevineLicenseRequest.Builder()
                    .titleId(titleId)
                    .params(resourceParams)
                    .sessionContext(sessionContext)
                    .responseListener(listener)
                    .contentType(contentType)
                    .build();
        } else {
            // Checked here rather than at method entry because only the PlayReady path reads
            // contentIdentifier. Widevine callers pass null.
            Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");

            if (playbackSessionToken == null) {
                PlayerDLog.logf("Creating Playback 2.0 DRM license request: PlayReady with sessionHandoff");
                // The sessionHandoff variant also carries deviceId, the key id, and the
                // persistence flag.
                resourceParams = new PlayReadyLicenseParamsCreator(base64EncodedChallenge, deviceId, contentIdentifier.getKeyId(),
                        persistentLicense, rendererSchemeType, sessionHandoff).create();
            } else {
                PlayerDLog.logf("Creating Playback 2.0 DRM license request: PlayReady with playbackSessionToken");
                // Token variant: like Widevine, it omits deviceId and sessionHandoff but keeps the
                // key id and persistence flag.
                resourceParams = new PlayReadyLicenseParamsCreator(base64EncodedChallenge, contentIdentifier.getKeyId(),
                        persistentLicense, rendererSchemeType, playbackSessionToken).create();
            }

            // The title is read from contentIdentifier rather than the titleId argument. The two
            // agree when called from this class's PlayReady methods, because those pass
            // contentIdentifier.getTitleId() as titleId.
            prsv2DrmLicenseRequest = new PlayReadyLicenseRequest.Builder()
                    .titleId(contentIdentifier.getTitleId())
                    .params(resourceParams)
                    .sessionContext(sessionContext)
                    .responseListener(listener)
                    .contentType(contentType)
                    .build();
        }

        return prsv2DrmLicenseRequest;
    }

    /**
     * Handle the specific HttpStatusCodeException and convert to corresponding DrmLicensingException
     */
    private DrmLicensingException handleHttpStatusCodeException(@Nonnull final HttpStatusCodeException exception,
                                                                @Nonnull final DrmScheme drmScheme) {
        // optString tolerates a missing "code" field. By contrast, getString below throws when
        // "id" or "message" is absent, which sends control to the fallback.
        final String code = exception.getResponseBodyJson().optString("code");
        final String message, id;
        try {
            id = exception.getResponseBodyJson().getString("id");
            message = exception.getResponseBodyJson().getString("message");
        } catch (Exception ex) {
            PlayerDLog.warnf("DrmLicense: get %s when parsed response body json of %s", ex.toString(), exception.toString());
            return new DrmLicensingException(exception.toString());
        }
        // A non-empty code takes precedence and message is the fallback. For example, a code "X"
        // selects "X", while an empty code with a message "M" selects "M".
        final String licenseErrorCode = (code != null && !code.isEmpty()) ? code : message;
        // LicenseError.fromErrorCodeString turns the chosen string into the reported error. The
        // raw code, message, and id are kept separately in the debug message.
        final LicenseError licenseError = LicenseError.fromErrorCodeString(licenseErrorCode);
        PlayerDLog.warnf("DrmLicense: licenseError = %s, exception = %s, drmScheme = %s", licenseError.toReportableString() , exception.toString(), drmScheme.toString());
        final String debugMessage = String.format("code: %s, message: %s, id: %s", code, message, id);
        // The HTTP exception is kept as the cause so callers can still reach the original status
        // details.
        return new DrmLicensingException(licenseError, debugMessage, exception, drmScheme);
    }

    /**
     * Handle the specific RetryLimitException and convert to corresponding DrmLicensingException
     */
    private DrmLicensingException handleRetryLimitException(@Nonnull final RetryLimitException exception,
                                                            @Nonnull final DrmScheme drmScheme) {
        // Exhausting retries always maps to DRM_LICENSE_SERVICE_FAULT, whatever the scheme or the
        // cause of the underlying attempts.
        final LicenseError licenseError = LicenseError.DRM_LICENSE_SERVICE_FAULT;
        PlayerDLog.warnf("DrmLicense: licenseError = %s, exception = %s, drmScheme = %s", licenseError.toReportableString(), exception.toString(), drmScheme.toString());
        // The message comes from the retry exception itself, which is also attached as the cause.
        return new DrmLicensingException(licenseError, exception.getMessage(), exception, drmScheme);
    }
}
