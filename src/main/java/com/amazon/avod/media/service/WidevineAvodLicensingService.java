/*
 * Obtains Widevine licenses by generating a license challenge from the DRM framework,
 * Base64-encoding it, sending it to one of two backend clients, then validating the reply and
 * converting it into a WidevineLicenseResponse. The client is chosen per call: a forcing flag, or
 * config that both enables the V2 service for the envelope and enables Widevine for the content
 * type, selects the envelope-based license client; otherwise the playback-resources client is used
 * with a listener that reports acquisition QOS. cancelRequest repeats the same routing to send a
 * cancel call instead. If fetching or parsing fails, the DRM session opened by the challenge is
 * shut down before the error is rethrown.
 */
package com.amazon.avod.media.service;

import com.amazon.atvplaybackresource.widevine.WidevineKeyMetadata;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseConstraints;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseHdcpConstraint;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseKeyIdInfo;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseMetadata;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseResource;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.drm.widevine.WidevineLicenseResponse;
import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.LicenseChallenge;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.ResetObserver;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresourcev2.WidevineLicenseMetadataV2;
import com.amazon.avod.playbackresourcev2.WidevineLicenseV2;
import com.amazon.avod.prs.GetPlaybackResourcesFactory;
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest;
import com.amazon.avod.prs.GetWidevineLicensePlayerRequest;
import com.amazon.avod.prs.PlaybackResourcesResponseListener;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import static com.amazon.avod.media.framework.error.LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE;
import static com.amazon.avod.media.framework.error.LicenseError.AIV_MISSING_PLAYBACK_ENVELOPE;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.copyOf;

/**
 * Implementation of {@link WidevineLicensingService} that talks to Avod services.
 */
public class WidevineAvodLicensingService implements WidevineLicensingService, ResetObserver {

    /**
     * Client for the non-V2 path; only this client receives the QOS listener built by
     * getResponseListener.
     */
    @Nonnull
    private final GetPlaybackResourcesServiceClient mGetPlaybackResourcesServiceClient;
    /**
     * Client for the V2 path, which needs the playback envelope string instead of the listener.
     */
    @Nonnull
    private final GetDrmLicenseResourcesServiceClient mGetDrmLicenseResourcesServiceClient;
    /**
     * Consulted on every get and cancel call to choose between the two clients.
     */
    @Nonnull
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;

    /**
     * keyType value marking a V2 key entry as a content key; entries of any other type are skipped
     * when collecting key IDs.
     */
    private static final String KEY_TYPE_CONTENT = "CONTENT";

    /**
     * Injected constructor: builds the playback-resources client from a non-caching request
     * factory plus the given evaluator and QOS service, builds the license client from a Widevine
     * request factory, and takes the config singleton.
     */
    @Inject
    public WidevineAvodLicensingService(@Nonnull final PlaybackSupportEvaluator supportEvaluator,
                                        @Nonnull final QOSCommunicationService communicationService) {
        this(new GetPlaybackResourcesServiceClient(supportEvaluator, GetPlaybackResourcesFactory
                .createNonCachingInstance(new GetPlaybackResourcesPlayerRequest()),
                communicationService), new GetDrmLicenseResourcesServiceClient(
                GetPlaybackResourcesFactory.createWidevineInstance(new GetWidevineLicensePlayerRequest())),
                PlaybackResourcesV2Config.getInstance()
        );
    }

    /**
     * Takes ready-made collaborators and rejects nulls with checkNotNull, so a missing dependency
     * fails at construction rather than on the first license call.
     */
    WidevineAvodLicensingService(@Nonnull final GetPlaybackResourcesServiceClient getPlaybackResourcesServiceClient,
                                 @Nonnull final GetDrmLicenseResourcesServiceClient getDrmLicenseResourcesServiceClient,
                                 @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mGetPlaybackResourcesServiceClient = checkNotNull(getPlaybackResourcesServiceClient, "getPlaybackResourcesServiceClient");
        mGetDrmLicenseResourcesServiceClient = checkNotNull(getDrmLicenseResourcesServiceClient, "getDrmLicenseResourcesServiceClient");
        mPlaybackResourcesV2Config = checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
    }

    /**
     * The third argument is the negation of isOffline, so isOffline true passes false. The
     * returned challenge carries both the bytes sent to the server and the session ID later
     * attached to the response or used to shut the session down.
     */
    @Nonnull
    private LicenseChallenge getLicenseChallenge(@Nonnull final DrmFramework drmFramework,
                                                 @Nonnull final String encryptionScheme,
                                                 final boolean isOffline) throws DrmLicensingException {
        return drmFramework.generateLicenseChallenge(encryptionScheme, DrmScheme.WIDEVINE, !isOffline);
    }

    /**
     * Only logs; nothing is cleared here, so a reset does not affect requests in flight.
     */
    @Override
    public synchronized void resetState() {
        PlayerDLog.logf("Widevine licensing service does not support challenge replay");
    }

    /**
     * Fetches and parses a license; any DrmLicensingException from the fetch or parse closes the
     * challenge's session and is then rethrown to the caller.
     */
    @Override
    @Nonnull
    public WidevineLicenseResponse getLicenseResponse(@Nonnull final DrmFramework drmFramework,
                                                      @Nonnull final String titleId,
                                                      @Nonnull final String encryptionScheme,
                                                      @Nonnull final ConsumptionType consumptionType,
                                                      @Nullable final String contentGlobalId,
                                                      @Nonnull final ContentType contentType,
                                                      final boolean isOffline,
                                                      @Nonnull final RendererSchemeType contentEncryption,
                                                      final boolean isUpfrontDownload,
                                                      final String stream,
                                                      final boolean isProtectHdContent,
                                                      @Nonnull final LicenseAcquisitionEventReporter licenseAcquisitionEventReporter,
                                                      @Nonnull final Map<String, String> atvSessionMetadata,
                                                      @Nullable final PlaybackEnvelope playbackEnvelope,
                                                      final boolean forcePrsV2Voucher,
                                                      @Nullable final String requestedPdi,
                                                      final boolean isPreview,
                                                      final boolean allowConcurrentInitializationFailover,
                                                      @Nullable String playbackToken) throws DrmLicensingException {

        // The challenge is created before the try block, so its session ID is available to the
        // catch block for shutdown; the fourth parameter is passed as the challenge's isOffline
        // argument.
        final LicenseChallenge licenseChallenge = getLicenseChallenge(drmFramework, encryptionScheme, isUpfrontDownload);
        final String licenseChallengeBase64 = ((Base64.encodeBytes(licenseChallenge.getChallengeBytes())));

        // Built on both paths, although only the non-V2 client uses it.
        final PlaybackResourcesResponseListener<PlaybackResourcesWrapper> licenseDownloadListener = getResponseListener(
                licenseAcquisitionEventReporter,
                isUpfrontDownload,
                contentGlobalId
        );

        try {
            WidevineLicenseResponse widevineLicenseResponse;
            // && binds tighter than ||, so forcePrsV2Voucher alone selects the V2 path; otherwise
            // both config checks must pass. Example: force false, shouldCallPrsV2Service true,
            // isWidevineEnabled false gives the playback-resources path.
            if (forcePrsV2Voucher
                    || mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)
                    && mPlaybackResourcesV2Config.isWidevineEnabled(contentType)) {
                // The V2 call needs the envelope string; a null string becomes a licensing error,
                // which the catch below handles like any other failure by shutting the session
                // down.
                String envelope = playbackEnvelope.getEnvelope();
                if (envelope == null) {
                    throw new DrmLicensingException(AIV_MISSING_PLAYBACK_ENVELOPE);
                }
                WidevineLicenseV2 widevineLicenseV2 =  mGetDrmLicenseResourcesServiceClient.getWidevineLicense(
                        licenseChallengeBase64,
                        atvSessionMetadata,
                        null,
                        envelope,
                        titleId,
                        consumptionType,
                        contentEncryption,
                        requestedPdi,
                        playbackToken,
                        contentType);
                // The challenge's session ID is attached so the caller can match the license to
                // the open session.
                widevineLicenseResponse = getParsedResponse(widevineLicenseV2, licenseChallenge.getSessionId());
            } else {
                // The fourth argument is fixed to false here, whereas cancelRequest passes
                // isDownloadUpfront in that position.
                WidevineLicenseResource widevineLicenseResource = mGetPlaybackResourcesServiceClient.getWidevineLicense(
                        titleId, licenseChallengeBase64, isOffline, false, consumptionType, contentType, licenseDownloadListener, contentEncryption,
                        stream, isProtectHdContent, atvSessionMetadata, isPreview, allowConcurrentInitializationFailover);
                widevineLicenseResponse = getParsedResponse(widevineLicenseResource, licenseChallenge.getSessionId());
            }
            return widevineLicenseResponse;
        } catch (DrmLicensingException exception) {
            // Closes the session the challenge opened; the immediate flag is the negation of
            // isUpfrontDownload.
            try {
                drmFramework.shutdownSession(licenseChallenge.getSessionId(), null, !isUpfrontDownload);
            } catch (DrmLicensingException subException) {
                PlayerDLog.warnf("WidevineAvodLicensingService failed to close open session sessionId %s isImmediate %s, %s",
                        licenseChallenge.getSessionId(), !isUpfrontDownload, subException);
            }
            throw exception;
        }
    }

    /**
     * Sends a cancel for a license request using the same routing rule as getLicenseResponse;
     * every DrmLicensingException is logged and swallowed, so callers never see a cancel failure.
     */
    @Override
    public void cancelRequest(@Nonnull final DrmFramework drmFramework,
                              @Nonnull final String titleId,
                              @Nonnull final String encryptionScheme,
                              @Nonnull final ConsumptionType consumptionType,
                              @Nullable final String contentGlobalId,
                              @Nonnull final ContentType contentType,
                              final boolean isOffline,
                              @Nonnull final RendererSchemeType contentEncryption,
                              final boolean isDownloadUpfront,
                              final String stream,
                              final boolean isProtectHdContent,
                              @Nonnull final LicenseAcquisitionEventReporter licenseAcquisitionEventReporter,
                              @Nonnull final Map<String, String> atvSessionMetadata,
                              @Nullable final PlaybackEnvelope playbackEnvelope,
                              final boolean forcePrsV2Voucher,
                              @Nullable final String requestedPdi,
                              final boolean isPreview,
                              final boolean allowConcurrentInitializationFailover,
                              @Nullable final String playbackToken) {

        // Null checks run before the try block, so a null here throws to the caller instead of
        // being logged like licensing errors.
        checkNotNull(drmFramework, "drmFramework");
        checkNotNull(titleId, "titleId");
        checkNotNull(encryptionScheme, "encryptionHeader");
        checkNotNull(consumptionType, "consumptionType");
        checkNotNull(contentType, "contentType");
        checkNotNull(contentEncryption, "rendererSchemeType");
        checkNotNull(licenseAcquisitionEventReporter, "reporter");
        checkNotNull(atvSessionMetadata, "playbackSessionContext");

        try {
            // A new challenge is generated and encoded as in getLicenseResponse and sent with the
            // cancel call.
            final LicenseChallenge licenseChallenge = getLicenseChallenge(drmFramework, encryptionScheme, isDownloadUpfront);
            final String licenseChallengeBase64 = ((Base64.encodeBytes(licenseChallenge.getChallengeBytes())));
            final PlaybackResourcesResponseListener<PlaybackResourcesWrapper> licenseDownloadListener = getResponseListener(
                    licenseAcquisitionEventReporter,
                    isDownloadUpfront,
                    contentGlobalId
            );

            // Same predicate as in getLicenseResponse: forcePrsV2Voucher alone, or both config
            // checks together, selects the V2 client.
            if (forcePrsV2Voucher
                    || mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)
                    && mPlaybackResourcesV2Config.isWidevineEnabled(contentType)) {
                // A missing envelope string skips the network cancel entirely; the exception is
                // caught and logged below.
                String envelope = playbackEnvelope.getEnvelope();
                if (envelope == null) {
                    throw new DrmLicensingException(AIV_MISSING_PLAYBACK_ENVELOPE);
                }
                mGetDrmLicenseResourcesServiceClient.cancelWidevineLicenseRequest(
                        licenseChallengeBase64,
                        atvSessionMetadata,
                        null,
                        envelope,
                        titleId,
                        contentEncryption,
                        requestedPdi,
                        playbackToken,
                        contentType);
            } else {
                mGetPlaybackResourcesServiceClient.cancelWidevineLicenseRequest(
                        titleId,
                        licenseChallengeBase64,
                        isOffline,
                        isDownloadUpfront,
                        consumptionType,
                        contentType,
                        licenseDownloadListener,
                        contentEncryption,
                        stream,
                        isProtectHdContent,
                        atvSessionMetadata,
                        isPreview,
                        allowConcurrentInitializationFailover);
            }
        } catch (final DrmLicensingException exception) {
            // Any licensing failure, including challenge generation or a missing envelope, ends
            // here without a network cancel.
            PlayerDLog.errorf("Exception while cancelling DRM License request. Skipping cancel network call. Exception: %s", exception.getMessage());
        }
    }

    /**
     * Builds a listener that reports each license fetch to QOS, using the request URL as the
     * latency marker name and the given offline flag and content ID.
     */
    @Nonnull
    private PlaybackResourcesResponseListener<PlaybackResourcesWrapper> getResponseListener(
        @Nonnull final LicenseAcquisitionEventReporter licenseAcquisitionEventReporter,
        final boolean isOffline, @Nullable final String contentGlobalId) {

        return new PlaybackResourcesResponseListener<PlaybackResourcesWrapper>() {

            @Override
            public void onHTTPSuccess(@Nonnull final Request<PlaybackResourcesWrapper> request,
                                      @Nonnull final Response<PlaybackResourcesWrapper> response,
                                      @Nonnull final DownloadStatistics downloadStatistics) {
                final String drmAcquisitionLatencyMarkerName = request.getUrl().toString();

                // Success always reports status 200, without reading the response's own status.
                licenseAcquisitionEventReporter.reportQOS2LicenseAcquisition(
                        true,
                        downloadStatistics,
                        200,
                        isOffline,
                        contentGlobalId,
                        drmAcquisitionLatencyMarkerName);
            }

            @Override
            public void onHTTPFailure(@Nonnull final Request<PlaybackResourcesWrapper> request,
                                      @Nonnull final BoltException boltException,
                                      @Nonnull final DownloadStatistics downloadStatistics) {
                final String drmAcquisitionLatencyMarkerName = request.getUrl().toString();
                // Failure always reports status 500; the BoltException's details are not read.
                licenseAcquisitionEventReporter.reportQOS2LicenseAcquisition(
                        false,
                        downloadStatistics,
                        500,
                        isOffline,
                        contentGlobalId,
                        drmAcquisitionLatencyMarkerName);
            }
        };
    }

    /**
     * Validates a non-V2 license resource in a fixed order (license, metadata, keyIds,
     * contentKeyIds non-null, non-empty, each entry non-empty) and throws a malformed-response
     * error with a specific message at the first check that fails; HDCP data is then added if
     * present.
     */
    @Nonnull
    WidevineLicenseResponse getParsedResponse(@Nonnull final WidevineLicenseResource widevineLicenseResource,
                                              @Nullable final byte[] sessionId) throws DrmLicensingException {

        // The buffer is turned into bytes and then Base64; the check below rejects a null or empty
        // encoded string.
        final byte[] licenseBytes = getLicenseBytes(widevineLicenseResource.license);
        final String licenseBase64 = Base64.encodeBytes(licenseBytes);
        if (Strings.isNullOrEmpty(licenseBase64)) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                            "GetWidevineLicense succeeded but did not return a license response");
        }

        WidevineLicenseMetadata widevineLicenseMetadata = widevineLicenseResource.metadata;
        if (widevineLicenseMetadata == null) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                            "GetWidevineLicense succeeded but did not return license metadata");
        }

        WidevineLicenseKeyIdInfo keyIdInfo = widevineLicenseMetadata.keyIds;
        if (keyIdInfo == null) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                            "GetWidevineLicense succeeded but license metadata does not have keyIds element");
        }

        // These content key IDs become the response's key list; keyIdInfo is reused later for the
        // HDCP test key ID.
        ImmutableList<String> contentKeyIds = keyIdInfo.contentKeyIds;
        if (contentKeyIds == null) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                            "GetWidevineLicense succeeded but license metadata contentKeyIds array is null");
        }

        // Any list with no entries fails here, after the null check above.
        if (contentKeyIds.size() < 1) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                            "GetWidevineLicense succeeded but license metadata contentKeyIds array is empty");
        }

        // Every entry must be non-empty; for example ["k1", ""] fails on the second entry even
        // though the first is valid.
        for (String eachKeyId : contentKeyIds) {
            if (Strings.isNullOrEmpty(eachKeyId)) {
                throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                                "GetWidevineLicense succeeded but the returned content keyId is null or empty");
            }
        }

        // copyOf gives the response its own immutable list of the validated IDs.
        WidevineLicenseResponse.Builder builder = WidevineLicenseResponse.newBuilder(licenseBase64, copyOf(contentKeyIds), sessionId);

        // Absent constraints leave the builder's HDCP version and resolution unset; no error is
        // raised.
        Optional<WidevineLicenseConstraints> constraintsOptional = widevineLicenseMetadata.constraints;
        if (constraintsOptional.isPresent()) {
            Optional<WidevineLicenseHdcpConstraint> hdcpConstraintOptional = constraintsOptional.get().hdcp;
            if (hdcpConstraintOptional.isPresent()) {
                // Once an HDCP constraint is present, its version string is mandatory.
                String hdcpVersion = hdcpConstraintOptional.get().hdcp.getValue();
                if (Strings.isNullOrEmpty(hdcpVersion)) {
                    throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                                                    "GetWidevineLicense succeeded but did not contain HDCP version");
                }
                builder.setHdcpVersion(hdcpVersion);
                // An absent enforcement resolution is stored as -1.
                builder.setHdcpEnforcementResolutionPixels(hdcpConstraintOptional.get().hdcpEnforcementResolutionPixels.or(-1));
            }
        }
        // Set regardless of constraints; null when the metadata has no test key ID.
        builder.setHdcpTestKeyId(keyIdInfo.hdcpTestKeyId.orNull());
        return builder.build();

    }

    /**
     * Parses a V2 license: checks the license bytes and metadata, then collects IDs of
     * CONTENT-type keys only. No HDCP fields are set on this path.
     */
    @Nonnull
    private WidevineLicenseResponse getParsedResponse(@Nonnull WidevineLicenseV2 widevineLicenseResponse,
                                                      @Nullable byte[] sessionId) throws DrmLicensingException {

        final byte[] licenseBytes = getLicenseBytes(widevineLicenseResponse.getLicense());
        final String licenseBase64 = Base64.encodeBytes(licenseBytes);
        if (Strings.isNullOrEmpty(licenseBase64)) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                    "GetWidevineLicense succeeded but did not return a license response");
        }

        WidevineLicenseMetadataV2 widevineLicenseMetadata = widevineLicenseResponse.getMetadata();
        if (widevineLicenseMetadata == null) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                    "GetWidevineLicense succeeded but did not return license metadata");
        }

        List<WidevineKeyMetadata> keyMetadataMap = widevineLicenseMetadata.getKeyMetadata();
        List<String> keyIdList = new ArrayList<>();
        // Example: entries [CONTENT k1, other k2, CONTENT k3] give [k1, k3]; an empty ID is
        // rejected only on a CONTENT entry.
        for (WidevineKeyMetadata keyMetadata : keyMetadataMap) {
            if (keyMetadata.keyType.getValue().equals(KEY_TYPE_CONTENT)) {
                final String keyId = keyMetadata.id;
                if (Strings.isNullOrEmpty(keyId)) {
                    throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                            "GetWidevineLicense succeeded but the returned content keyId is null or empty");
                }
                keyIdList.add(keyId);
            }
        }
        // Throws when no entry is of CONTENT type, even if keys of other types exist.
        if (keyIdList.isEmpty()) {
            throw new DrmLicensingException(AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                    "GetWidevineLicense succeeded but license metadata contentKeyIds array is empty");
        }

        WidevineLicenseResponse.Builder builder = WidevineLicenseResponse.newBuilder(
                licenseBase64, copyOf(keyIdList), sessionId);

        return builder.build();
    }

    /**
     * Returns the buffer's backing array itself when it has one, rather than a copy; otherwise
     * copies the remaining bytes.
     */
    private byte[] getLicenseBytes(@Nonnull final ByteBuffer licenseBuffer) {
        checkNotNull(licenseBuffer, "licenseBuffer");

        if (licenseBuffer.hasArray()) {
            return licenseBuffer.array();
        }

        byte[] licenseBytes = new byte[licenseBuffer.remaining()];
        // Reading advances the buffer's position by the bytes copied, so a second read of the same
        // buffer would find nothing remaining.
        licenseBuffer.get(licenseBytes);
        return licenseBytes;
    }

    /**
     * Reset notifications are routed to resetState, which only logs.
     */
    @Override
    public void notifyReset() {
        resetState();
    }
}
