/*
 * Obtains PlayReady licenses for content. It builds a license challenge through the DRM framework,
 * sends it to one of two license clients, then checks the encoded reply and wraps it in a
 * PlayReadyLicenseResponse. getLicenseResponse and cancelLicenseRequest use the same routing test.
 * That test picks the playback resources client unless a playback specification is requested, or
 * unless the V2 config both wants the envelope route and enables PlayReady for the content type.
 * On frameworks that can replay a challenge, one challenge built from a fixed header is cached
 * across calls until notifyReset or resetState clears it. When key ID mismatch detection is
 * configured, the decoded license XML is scanned for the requested key IDs, and each missing one
 * is recorded as an error keyed by title ID.
 */
package com.amazon.avod.media.service;

import android.util.Xml;

import com.amazon.atvplaybackresource.PlayReadyLicense;
import com.amazon.atvplaybackresource.playready.AsinResponse;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.drm.playready.PlayReadyHeader;
import com.amazon.avod.drm.playready.PlayReadyLicenseChallenge;
import com.amazon.avod.drm.playready.PlayReadyLicenseResponse;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.config.LicensingConfig;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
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
import com.amazon.avod.playbackresourcev2.PlayReadyLicenseV2;
import com.amazon.avod.prs.GetPlayReadyLicensePlayerRequest;
import com.amazon.avod.prs.GetPlaybackResourcesFactory;
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest;
import com.amazon.avod.prs.PlaybackResourcesResponseListener;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of {@link PlayReadyLicensingService} that acquires PlayReady licenses
 * from the playback resources services.
 */
public class PlayReadyAvodLicensingService implements PlayReadyLicensingService, ResetObserver {
    /**
     * These are compared exactly, and case-sensitively, against the ASIN response status. Only
     * GRANTED leads to a license string; the other three each map to their own LicenseError, and
     * any unlisted value is treated as a malformed response.
     */
    private static final String LICENSE_STATUS_ERROR = "ERROR";
    private static final String LICENSE_STATUS_DENIED = "DENIED";
    private static final String LICENSE_STATUS_GRANTED = "GRANTED";
    private static final String LICENSE_STATUS_DEGRADED = "DEGRADED";

    /**
     * Its getKeyIdMismatchDetectionEnabled flag decides whether key ID validation runs for either
     * license version.
     */
    private final LicensingConfig mLicensingConfig;
    /**
     * A single pull parser is reused by every validateLicenseResponse call; setInput points it at
     * each new license body before parsing.
     */
    private final XmlPullParser mXmlParser;
    /**
     * Client for the playback resources route, used both to fetch a license and to cancel that
     * fetch.
     */
    private final GetPlaybackResourcesServiceClient mGetPlaybackResourcesServiceClient;
    /**
     * Client for the envelope-based GetDrmLicense route, chosen when a playback specification is
     * requested or the V2 config enables it.
     */
    private final GetDrmLicenseResourcesServiceClient mGetDrmLicenseResourcesServiceClient;
    /**
     * Supplies the shouldCallPrsV2Service and isPlayReadyEnabled checks that pick between the two
     * clients.
     */
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;

    /*
     * Fixed header used to generate a reusable license challenge on frameworks that support challenge replay.
     */
    private static final PlayReadyHeader mFixedPlayReadyHeader = PlayReadyHeader.fromBase64(
            "EAMAAAEAAQAGAzwAVwBSAE0ASABFAEEARABFAFIAIAB4AG0AbABuAHMAPQAiAGgAdAB0AHAAOgAvAC8AcwBjAGgAZQBtAGEAcwAuAG0AaQBjAHIAbwBzAG8AZgB0AC4AYwBvAG0ALwBEAFIATQAvADIAMAAwADcALwAwADMALwBQAGwAYQB5AFIAZQBhAGQAeQBIAGUAYQBkAGUAcgAiACAAdgBlAHIAcwBpAG8AbgA9ACIANAAuADAALgAwAC4AMAAiAD4APABEAEEAVABBAD4APABQAFIATwBUAEUAQwBUAEkATgBGAE8APgA8AEsARQBZAEwARQBOAD4AMQA2ADwALwBLAEUAWQBMAEUATgA+ADwAQQBMAEcASQBEAD4AQQBFAFMAQwBUAFIAPAAvAEEATABHAEkARAA+ADwALwBQAFIATwBUAEUAQwBUAEkATgBGAE8APgA8AEsASQBEAD4ANgBnADYARABEAFUAUwBkAHYAVQB5AG0AMQB5AGYARgBmADIAagBrACsAQQA9AD0APAAvAEsASQBEAD4APABDAEgARQBDAEsAUwBVAE0APgBLAGEATwBzAGMASwB4AE4AagA2ADQAPQA8AC8AQwBIAEUAQwBLAFMAVQBNAD4APABMAEEAXwBVAFIATAA+AGgAdAB0AHAAcwA6AC8ALwBwAHIAbABzAC4AYQB0AHYALQBwAHMALgBhAG0AYQB6AG8AbgAuAGMAbwBtAC8AYwBkAHAAPAAvAEwAQQBfAFUAUgBMAD4APABDAFUAUwBUAE8ATQBBAFQAVABSAEkAQgBVAFQARQBTAD4APABJAEkAUwBfAEQAUgBNAF8AVgBFAFIAUwBJAE8ATgA+ADcALgAxAC4AMQA0ADMAOQAuADAAPAAvAEkASQBTAF8ARABSAE0AXwBWAEUAUgBTAEkATwBOAD4APAAvAEMAVQBTAFQATwBNAEEAVABUAFIASQBCAFUAVABFAFMAPgA8AC8ARABBAFQAQQA+ADwALwBXAFIATQBIAEUAQQBEAEUAUgA+AA==");

    /*
     * Challenge generated from the fixed header, reused until resetState() clears it.
     */
    private PlayReadyLicenseChallenge mFixedLicenseChallenge = null;

    /**
     * Constructs an AvodLicensingService for interfacing with the APIs for acquiring and parsing Avod Licenses, with the main entry-point being
     * {@link #getLicenseResponse}.
     */
    @Inject
    public PlayReadyAvodLicensingService(@Nonnull final PlaybackSupportEvaluator supportEvaluator, @Nonnull final QOSCommunicationService qosCommunicationService) {
        // Builds the production dependencies: a non-caching playback resources factory for the
        // first client, a PlayReady-specific factory for the GetDrmLicense client, a platform pull
        // parser and the singleton configs.
        this(LicensingConfig.getInstance(), 
             Xml.newPullParser(), 
             new GetPlaybackResourcesServiceClient(supportEvaluator, GetPlaybackResourcesFactory.createNonCachingInstance(new GetPlaybackResourcesPlayerRequest()), qosCommunicationService), 
             new GetDrmLicenseResourcesServiceClient(GetPlaybackResourcesFactory.createPlayReadyInstance(new GetPlayReadyLicensePlayerRequest())),
             PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Takes every collaborator directly so each can be replaced; a null argument fails at once
     * with NullPointerException naming the parameter.
     */
    PlayReadyAvodLicensingService(@Nonnull final LicensingConfig licensingConfig, 
                                  @Nonnull final XmlPullParser xmlParser, 
                                  @Nonnull final GetPlaybackResourcesServiceClient getPlaybackResourcesServiceClient,
                                  @Nonnull final GetDrmLicenseResourcesServiceClient getDrmLicenseResourcesServiceClient,
                                  @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mLicensingConfig = Preconditions.checkNotNull(licensingConfig, "config");
        mXmlParser = Preconditions.checkNotNull(xmlParser, "xmlParser");
        mGetPlaybackResourcesServiceClient = Preconditions.checkNotNull(getPlaybackResourcesServiceClient, "getPlaybackResourcesServiceClient");
        mGetDrmLicenseResourcesServiceClient = Preconditions.checkNotNull(getDrmLicenseResourcesServiceClient, "getDrmLicenseResourcesServiceClient");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
    }

    /**
     * Produces the challenge sent to the license service. Without replay support, a fresh
     * challenge and session come from this content's own header. With replay, the challenge is
     * built once from the fixed header, and that same object, session ID included, is returned to
     * every caller until resetState nulls it. Both branches pass the negated caching flag as the
     * third generation argument.
     */
    @Nonnull
    private PlayReadyLicenseChallenge getLicenseChallenge(@Nonnull final DrmFramework drmFramework, @Nonnull final PlayReadyContentIdentifier contentIdentifier, final boolean isCaching) throws DrmLicensingException {
        if (!drmFramework.supportsChallengeReplay()) {
            LicenseChallenge challenge = drmFramework.generateLicenseChallenge(contentIdentifier.getHeader().asBase64(), DrmScheme.PLAYREADY, !isCaching);
            // An empty challenge triggers removal of existing rights for the URI derived from this
            // key ID, then exactly one retry. A second empty result throws
            // GENERATE_CHALLENGE_FAILURE, so there is never a third attempt.
            if (challenge.getChallengeBytes().length == 0) {
                // License challenge request returned 0 bytes. Remove the rights, then retry
                // the request.
                drmFramework.removeRights(contentIdentifier.getHeader().getPlayreadyUriFromKeyID(), null, DrmScheme.PLAYREADY);
                challenge = drmFramework.generateLicenseChallenge(contentIdentifier.getHeader().asBase64(), DrmScheme.PLAYREADY, !isCaching);
                if (challenge.getChallengeBytes().length == 0) {
                    throw new DrmLicensingException(
                            LicenseError.GENERATE_CHALLENGE_FAILURE,
                            "PlayReady returned a license challenge of length 0 after a single retry",
                            DrmScheme.PLAYREADY);
                }
            }
            return new PlayReadyLicenseChallenge(challenge.getChallengeBytes(), challenge.getSessionId());
        } else {
            // Only the first call after construction or a reset reaches the framework. An empty
            // result throws and leaves the cache null, so the next call tries again instead of
            // returning a broken challenge.
            if (mFixedLicenseChallenge == null) {
                LicenseChallenge challenge = drmFramework.generateLicenseChallenge(mFixedPlayReadyHeader.asBase64(), DrmScheme.PLAYREADY, !isCaching);
                if (challenge.getChallengeBytes().length == 0) {
                    throw new DrmLicensingException(
                            LicenseError.GENERATE_CHALLENGE_FAILURE,
                            "PlayReady returned a license challenge of length 0 for the fixed PlayReady header object",
                            DrmScheme.PLAYREADY);
                }
                mFixedLicenseChallenge = new PlayReadyLicenseChallenge(challenge.getChallengeBytes(), challenge.getSessionId());
            }
            // Returning the shared instance means every license request and cancellation made
            // before the next reset carries the same challenge bytes and session ID.
            return mFixedLicenseChallenge;
        }
    }

    /**
     * Clears the cached replay challenge so the next replay-capable request generates a new one.
     * The non-replay path keeps no state and is unaffected.
     */
    @Override
    public synchronized void resetState() {
        PlayerDLog.logf("Clearing cached license challenge to force a new one to be generated");
        mFixedLicenseChallenge = null;
    }
    //CHECKSTYLE:OFF
    @Override
    @Nonnull
    public PlayReadyLicenseResponse getLicenseResponse(@Nonnull final DrmFramework drmFramework, 
                                                       @Nonnull final PlayReadyContentIdentifier contentIdentifier, 
                                                       @Nonnull final ConsumptionType consumptionType, 
                                                       @Nullable final String asinForConsumption, 
                                                       @Nonnull final ContentType contentType, 
                                                       final boolean isOfflinePlayback, 
                                                       final boolean isLive, 
                                                       @Nonnull final RendererSchemeType schemeType, 
                                                       final boolean isCaching, 
                                                       @Nullable final String userId, 
                                                       final boolean prefetch, 
                                                       @Nonnull final LicenseAcquisitionEventReporter downloadEventReporter, 
                                                       @Nonnull final Map<String, String> playbackSessionContext, 
                                                       @Nullable final PlaybackEnvelope playbackEnvelope, 
                                                       final boolean requestPlaybackSpecification, 
                                                       @Nullable final String profileId, 
                                                       final boolean queueDownload, 
                                                       final boolean highestBitrateQuality,
                                                       @Nullable final String downloadLocation) throws DrmLicensingException { //CHECKSTYLE:OFF
        // The challenge is created before the try block, so a failure here propagates without any
        // session shutdown. By contrast, a DrmLicensingException thrown inside the try, by either
        // client or by the envelope check, closes the challenge's session before being rethrown.
        // On success the session is not closed here; its ID travels in the returned response.
        final PlayReadyLicenseChallenge challenge = getLicenseChallenge(drmFramework, contentIdentifier, isCaching);
    //CHECKSTYLE:ON
        final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers = ImmutableList.of(contentIdentifier);
        // The listener only reports QOS for HTTP outcomes; it has no effect on the license that is
        // returned.
        final PlaybackResourcesResponseListener<PlaybackResourcesWrapper> responseListener = getResponseListener(downloadEventReporter, isCaching, asinForConsumption);

        try {
            // The first client is used when no playback specification is requested and the V2
            // route is either not wanted or has PlayReady disabled. Example:
            // requestPlaybackSpecification false, shouldCallPrsV2Service true and
            // isPlayReadyEnabled false gives the first client. requestPlaybackSpecification true
            // always gives the envelope route.
            if (!requestPlaybackSpecification &&
                    (!mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)
                    || !mPlaybackResourcesV2Config.isPlayReadyEnabled(contentType))) {
                // PRS V1 flow
                final PlayReadyLicense license = mGetPlaybackResourcesServiceClient.getPlayReadyLicense(
                        contentIdentifier, challenge.asBase64(), isOfflinePlayback, false, consumptionType, contentType,
                        isLive, responseListener, schemeType, userId, prefetch, playbackSessionContext, queueDownload, highestBitrateQuality);
                // A non-GRANTED status comes back from here as a response with an error-map entry,
                // not as an exception, so it does not trigger the session shutdown below.
                return getValidatedResponse(contentIdentifiers, license, challenge.getSessionId());
            } else {
                // GetDrmLicense flow using the playback envelope
                final String playbackEnvelopeXML = playbackEnvelope.getEnvelope();
                // A null envelope body is thrown as AIV_MISSING_PLAYBACK_ENVELOPE inside the try,
                // so it also closes the session in the catch below.
                if (playbackEnvelopeXML == null) {
                    throw new DrmLicensingException(LicenseError.AIV_MISSING_PLAYBACK_ENVELOPE);
                } else {
                    final PlayReadyLicenseV2 playReadyLicenseV2 = mGetDrmLicenseResourcesServiceClient.getPlayReadyLicense(contentIdentifier,
                            challenge.asBase64(), isLive, playbackSessionContext, null, playbackEnvelopeXML, 
                            consumptionType, schemeType, profileId, downloadLocation, contentType);
                    // This overload throws if the encoded license is absent or empty, which also
                    // leads to the session shutdown below.
                    return getValidatedResponse(contentIdentifiers, playReadyLicenseV2, challenge.getSessionId());
                }
            }
        } catch (final DrmLicensingException exception) {
            // Make sure we always shutdown the session even if getPlaybackResourcesServiceClient or getDrmLicenseResourcesServiceClient fails
            try {
                //CHECKSTYLE:OFF
                drmFramework.shutdownSession(challenge.getSessionId(), null, !isCaching);
            } catch (final DrmLicensingException drmLicensingException) { //CHECKSTYLE:ON
                // A shutdown failure is only logged, so that the caller receives the original
                // licensing error rather than the cleanup error.
                PlayerDLog.warnf("PlayReadyAvodLicensingService failed to close open session sessionId %s isImmediate %s, %s", 
                        challenge.getSessionId(),
                        !isCaching, 
                        drmLicensingException);
            }
            // The original exception is rethrown unchanged once cleanup has been attempted.
            throw exception;
        }
    }

    /**
     * Mirrors getLicenseResponse's inputs and routing, but asks the chosen client to cancel the
     * matching request instead of fetching a license. A challenge is still needed, so this may
     * generate one or reuse the cached replay challenge. Any DrmLicensingException raised inside
     * is logged and swallowed, so callers never see a failure, and no DRM session is shut down
     * here.
     */
    @Override
    public void cancelLicenseRequest(@Nonnull final DrmFramework drmFramework, 
                                     @Nonnull final PlayReadyContentIdentifier contentIdentifier, 
                                     @Nonnull final ConsumptionType consumptionType, 
                                     @Nullable final String asinForConsumption, 
                                     @Nonnull final ContentType contentType, 
                                     final boolean isOfflinePlayback, 
                                     final boolean isLive, 
                                     @Nonnull final RendererSchemeType schemeType, 
                                     final boolean isCaching, 
                                     @Nullable final String userId, 
                                     final boolean prefetch, 
                                     @Nonnull final LicenseAcquisitionEventReporter licenseEventReporter, 
                                     @Nonnull final Map<String, String> playbackSessionContext, 
                                     @Nullable final PlaybackEnvelope playbackEnvelope, 
                                     final boolean requestPlaybackSpecification, 
                                     @Nullable final String profileId, 
                                     final boolean enableLiveIframeDownload, 
                                     final boolean highestBitrateQuality,
                                     @Nullable final String downloadLocation) {
        // These checks fail fast with NullPointerException before any challenge is generated or
        // any client is contacted.
        Preconditions.checkNotNull(drmFramework, "drmFramework");
        Preconditions.checkNotNull(contentIdentifier, "contentIdentifier");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(schemeType, "rendererSchemeType");
        Preconditions.checkNotNull(licenseEventReporter, "reporter");
        Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");

        try {
            final PlayReadyLicenseChallenge challenge = getLicenseChallenge(drmFramework, contentIdentifier, isCaching);
            final PlaybackResourcesResponseListener<PlaybackResourcesWrapper> responseListener =
                    getResponseListener(licenseEventReporter, isCaching, asinForConsumption);
            
            // This is the same route test as getLicenseResponse, so given the same arguments a
            // cancel reaches the client the matching fetch would have used.
            if (!requestPlaybackSpecification &&
                    (!mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)
                    || !mPlaybackResourcesV2Config.isPlayReadyEnabled(contentType))) {
                // PRS V1 flow
                mGetPlaybackResourcesServiceClient.cancelPlayreadyLicenseRequest(
                        contentIdentifier, challenge.asBase64(), isOfflinePlayback, isCaching, consumptionType,
                        contentType, isLive, responseListener, schemeType, userId, prefetch, playbackSessionContext, enableLiveIframeDownload, highestBitrateQuality);
            } else {
                // GetDrmLicense flow using the playback envelope
                String playbackEnvelopeXML = playbackEnvelope.getEnvelope();
                // Unlike the fetch path, a missing envelope body is not an error here; the cancel
                // is simply skipped after logging.
                if (playbackEnvelopeXML == null) {
                    PlayerDLog.errorf("PlaybackEnvelope is null. Skipping cancellation of License Request");
                } else {
                    mGetDrmLicenseResourcesServiceClient.cancelPlayReadyLicenseRequest(contentIdentifier, challenge.asBase64(), isLive, playbackSessionContext,
                                                                                       null, playbackEnvelopeXML, schemeType, profileId, downloadLocation, contentType);
                }
            }
        } catch (DrmLicensingException e) {
            // Only the message is logged; the exception is not rethrown, so a failed challenge
            // silently means no cancel request was sent.
            PlayerDLog.errorf("DrmLicensingException when getting license challenge to cancel request. Exception: %s", e.getMessage());
        }
    }
    
    /**
     * Builds a listener that forwards each HTTP outcome to the reporter, tagged with the caching
     * flag, the consumption ID and the request URL. Success is always reported with status 200 and
     * any failure with status 500, since both codes are fixed here.
     */
    private PlaybackResourcesResponseListener<PlaybackResourcesWrapper> getResponseListener(
            @Nonnull final LicenseAcquisitionEventReporter reporter, final boolean isCaching, @Nullable final String consumptionId) {
        return new PlaybackResourcesResponseListener<PlaybackResourcesWrapper>() {
            @Override
            public void onHTTPSuccess(@Nonnull final Request<PlaybackResourcesWrapper> request, 
                                      @Nonnull final Response<PlaybackResourcesWrapper> response,
                                      @Nonnull final DownloadStatistics downloadStatistics) {                
                reporter.reportQOS2LicenseAcquisition(true, downloadStatistics, HttpURLConnection.HTTP_OK, isCaching, consumptionId, request.getUrl().toString());
            }

            @Override
            public void onHTTPFailure(@Nonnull final Request<PlaybackResourcesWrapper> request, 
                                      @Nonnull final BoltException exception,
                                      @Nonnull final DownloadStatistics downloadStatistics) {

                reporter.reportQOS2LicenseAcquisition(false, downloadStatistics, HttpURLConnection.HTTP_INTERNAL_ERROR, isCaching, consumptionId, request.getUrl().toString());
            }
        };
    }

    /**
     * Turns a playback-resources license into a response. Extraction yields either a license
     * string, or an error-map entry with a null string. Validation runs only when it is enabled
     * and a string is present, so a DENIED or DEGRADED reply skips it. The session ID is attached
     * last on every path that reaches build().
     */
    private PlayReadyLicenseResponse getValidatedResponse(@Nonnull final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers, 
                                                          @Nonnull final PlayReadyLicense playReadyLicense,
                                                          @Nullable final byte[] sessionId) throws DrmLicensingException {
        final boolean keyMismatchValidationEnabled = mLicensingConfig.getKeyIdMismatchDetectionEnabled();

        PlayReadyLicenseResponse.Builder responseBuilder = extractPlaybackResourcesLicenseResponse(playReadyLicense);

        // KeyID validation requires a license response.
        final String encodedLicenseResponse = responseBuilder.getResponseString();
        if (keyMismatchValidationEnabled && encodedLicenseResponse != null) {
            responseBuilder = validateLicenseResponse(responseBuilder, contentIdentifiers);
        }

        responseBuilder.setSessionId(sessionId);
        return responseBuilder.build();
    }
    
    
    /**
     * Builds a response from a V2 license, which has no status field to inspect. An absent or
     * empty encoded license throws AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE; otherwise the
     * string is always present, so validation runs whenever mismatch detection is enabled.
     */
    private PlayReadyLicenseResponse getValidatedResponse(@Nonnull final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers,
            @Nonnull final PlayReadyLicenseV2 playReadyLicense,
            @Nullable final byte[] sessionId) throws DrmLicensingException {
        
        Preconditions.checkNotNull(contentIdentifiers, "contentIdentifiers");
        Preconditions.checkNotNull(playReadyLicense, "playReadyLicense");
        Optional<String> encodedLicenseMaybe = playReadyLicense.getEncodedLicenseResponse();
        if (!encodedLicenseMaybe.isPresent() || encodedLicenseMaybe.get().isEmpty()) {
            throw new DrmLicensingException(
                    LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                    "GetPlayReadyLicense succeeded but did not return a license response",
                    DrmScheme.PLAYREADY);
        }
        PlayReadyLicenseResponse.Builder responseBuilder = PlayReadyLicenseResponse.newBuilder();
        responseBuilder.setResponseString(encodedLicenseMaybe.get());
        
        final boolean keyMismatchValidationEnabled = mLicensingConfig.getKeyIdMismatchDetectionEnabled();
        // KeyID validation requires a license response.
        if (keyMismatchValidationEnabled) {
            responseBuilder = validateLicenseResponse(responseBuilder, contentIdentifiers);
        }

        responseBuilder.setSessionId(sessionId);
        return responseBuilder.build();
    }

    /**
     * Reads the single ASIN response of a playback-resources license. GRANTED yields a builder
     * holding the encoded license string. Any other status yields a builder whose error map has
     * the ASIN mapped to the matching LicenseError, with a null response string. A missing ASIN
     * response, or a missing license body on GRANTED, throws instead.
     */
    PlayReadyLicenseResponse.Builder extractPlaybackResourcesLicenseResponse(@Nonnull final PlayReadyLicense playReadyLicense)
            throws DrmLicensingException {
        
        try {
            Optional<AsinResponse> asinResponseOptional = playReadyLicense.asinResponse;
            if (!asinResponseOptional.isPresent()) {
                throw new DrmLicensingException(
                        LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                        "GetPlayReadyLicense succeeded but returned no request responses",
                        DrmScheme.PLAYREADY);
            }
            // The KeyID validation logic only supports a single license response.
            PlayReadyLicenseResponse.Builder responseBuilder = PlayReadyLicenseResponse.newBuilder();
            // Unlike the message, which falls back to "none", the ASIN and status code have no
            // default, so their absence ends in the catch block.
            String asin = asinResponseOptional.get().asin.get();
            String statusCode = asinResponseOptional.get().statusCode.get().getValue();
            String message = asinResponseOptional.get().message.or("none");
            PlayerDLog.logf("Response: ASIN %s, status %s, message \"%s\"", asin, statusCode, message);

            // Build the error if necessary, otherwise build the success response.
            if (!statusCode.equals(LICENSE_STATUS_GRANTED)) {
                // Example: "DENIED" gives AIV_PLAYREADY_SERVICE_REQUEST_DENIED. Because the
                // comparison is case-sensitive, "granted" in lower case falls through to the
                // malformed-response error.
                LicenseError error;
                if (statusCode.equals(LICENSE_STATUS_DEGRADED)) {
                    error = LicenseError.AIV_PLAYREADY_SERVICE_REQUEST_DEGRADED;
                } else if (statusCode.equals(LICENSE_STATUS_DENIED)) {
                    error = LicenseError.AIV_PLAYREADY_SERVICE_REQUEST_DENIED;
                } else if (statusCode.equals(LICENSE_STATUS_ERROR)) {
                    error = LicenseError.AIV_PLAYREADY_SERVICE_REQUEST_ERROR;
                } else {
                    error = LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE;
                }

                // The error is keyed by ASIN, carries the service message and is returned inside
                // the builder rather than thrown. The caller sees it only through the response's
                // error map.
                responseBuilder.addToErrorMap(asin, new DrmLicensingException(error, message));
                return responseBuilder.setResponseString(null);
            }
            
            Optional<String> encodedLicenseMaybe = playReadyLicense.encodedLicenseResponse;
            // A GRANTED status with an absent or empty license string counts as malformed and is
            // thrown, not added to the error map.
            if (!encodedLicenseMaybe.isPresent() || encodedLicenseMaybe.get().isEmpty()) {
                throw new DrmLicensingException(
                        LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                        "GetPlayReadyLicense succeeded but did not return a license response",
                        DrmScheme.PLAYREADY);
            }

            return responseBuilder.setResponseString(encodedLicenseMaybe.get());
        }
        // Need to catch IllegalStateException here because the getter for Optional objects inside the Model objects throws
        // illegalstate Exception if the value is not there
        catch (IllegalStateException ise) {
            throw new DrmLicensingException(
                    LicenseError.AIV_LICENSE_SERVICE_CALL_MALFORMED_RESPONSE,
                    "IllegalStateException: "+ise.getMessage(),
                    DrmScheme.PLAYREADY);
        }
    }

    /**
     * Checks that the license response contains the key IDs of the requested content and adds a KeyID mismatch
     * error for every requested key ID that was not found.
     */
    PlayReadyLicenseResponse.Builder validateLicenseResponse(@Nonnull final PlayReadyLicenseResponse.Builder responseBuilder,
                                                             @Nonnull final List<PlayReadyContentIdentifier> requestedContentIdentifiers) {
        // Works on a copy so the caller's list stays untouched. Each identifier whose key ID is
        // found in the license is removed from the copy, and whatever remains afterwards is
        // checked for mismatches.
        final List<PlayReadyContentIdentifier> unverifiedContentIdentifiers = Lists.newArrayList(requestedContentIdentifiers);
        
        String encodedLicenseResponse = responseBuilder.getResponseString();
        // Iterate through the text nodes that directly follow a License start tag.
        try {
            // The response string is Base64-decoded, and the bytes are turned into XML text with
            // new String, which uses the platform default charset.
            mXmlParser.setInput(new StringReader(new String(Base64.decode(encodedLicenseResponse))));
            boolean foundLicense = false;
            // The flag is set only by a License start tag, and any non-text event resets it. Text
            // is therefore inspected only while it follows an opening License element.
            for (int eventType = mXmlParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = mXmlParser.next()) {
                if (eventType == XmlPullParser.TEXT && foundLicense) {
                    // Matching runs against the still-unverified identifiers, so a key ID already
                    // matched is not searched for again.
                    final PlayReadyContentIdentifier contentIdentifier = extractKeyId(mXmlParser.getText(), unverifiedContentIdentifiers);
                    if (null != contentIdentifier) {
                        unverifiedContentIdentifiers.remove(contentIdentifier);
                    }
                } else {
                    foundLicense = Objects.equal(mXmlParser.getName(), "License") && eventType == XmlPullParser.START_TAG;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error abandons validation and returns the builder exactly as it came
            // in, so no mismatch errors are added for that response.
            PlayerDLog.exceptionf(e, "Unable to parse licensing server response XML. Cancelling response validation.");
            return responseBuilder;
        }

        // Only KeyID mismatches are reported here.
        final StringBuilder keyIDMismatchErrors = new StringBuilder();
        for (final PlayReadyContentIdentifier expectedId : unverifiedContentIdentifiers) {
            // Identifiers without a key ID are never reported, even when nothing in the license
            // matched them.
            if (expectedId.getKeyId() != null) {
                // We have a persistent keyID here -- meaning the license should have been in there.
                // Since it is not, we have a mismatch.
                final String errorMessage 
                    = String.format(Locale.US, " KeyID mismatch detected for %s: expected %s", expectedId.getTitleId(), expectedId.getKeyId());
                keyIDMismatchErrors.append(errorMessage);
                // Each mismatch is recorded as AIV_PLAYREADY_SERVICE_CALL_KEYID_MISMATCH under its
                // title ID. The license string is left in the builder alongside the error.
                responseBuilder.addToErrorMap(
                        expectedId.getTitleId(), 
                        new DrmLicensingException(LicenseError.AIV_PLAYREADY_SERVICE_CALL_KEYID_MISMATCH, errorMessage, DrmScheme.PLAYREADY));
            }
        }
        // All mismatch messages are logged as one line, and only when at least one was found.
        final String keyIDMismatchErrorString = keyIDMismatchErrors.toString();
        if (!Strings.isNullOrEmpty(keyIDMismatchErrorString)) {
            PlayerDLog.logf(keyIDMismatchErrorString);
        }

        return responseBuilder;
    }

    /**
     * Looks for the 16-byte key ID of one of the given content identifiers inside Base64 encoded text content.
     * 
     * @param textContent
     *          A Base64 encoded string representing an arbitrary length chunk of data that may contain a 16-byte key ID
     * @param contentIdentifiers
     *          Identifiers for the content requested and whose keys will be looked for in the text portion
     * @return
     *          The content identifier whose key ID was found, or null if none was found
     */
    PlayReadyContentIdentifier extractKeyId(@Nullable String textContent, @Nonnull List<PlayReadyContentIdentifier> contentIdentifiers)
            throws IOException {
        // Guard clauses
        if (null == textContent || textContent.length() < 16 || contentIdentifiers.isEmpty()) {
            // Text under 16 characters, an empty identifier list, or identifiers that all lack a
            // Base64 key ID all return null before the text itself is decoded.
            return null;
        }
        
        // Initialize a cache for all our keyIDs to store their int-encoded hashes
        final Map<Integer, PlayReadyContentIdentifier> indexedContentIdentifiers = Maps.newHashMapWithExpectedSize(contentIdentifiers.size());
        for (PlayReadyContentIdentifier contentIdentifier: contentIdentifiers) {
            if (contentIdentifier.getKeyIdBase64() != null) {
                // Keys are indexed by Arrays.hashCode of their decoded bytes, so checking each
                // window below costs one hash and one map lookup.
                indexedContentIdentifiers.put(Arrays.hashCode(Base64.decode(contentIdentifier.getKeyIdBase64())), contentIdentifier);
            }
        }
        if (indexedContentIdentifiers.isEmpty()) {
            return null;
        }

        // Base64-decode the provided text into bytes.
        final byte[] textContentAsBytes = Base64.decode(textContent);

        // Step through each 16-byte slice of the data and compare it against the hashes
        // associated to our keyIDs
        for (int idx = 0; idx <= textContentAsBytes.length - 16; ++idx) {
            // A 16-byte window slides one byte at a time and the first window matching an indexed
            // hash wins. Example: 40 decoded bytes give windows starting at 0 through 24, 25 in
            // all; fewer than 16 bytes give none.
            final int keyHash = Arrays.hashCode(Arrays.copyOfRange(textContentAsBytes, idx, idx + 16));
            if (indexedContentIdentifiers.containsKey(keyHash)) {
                return indexedContentIdentifiers.get(keyHash);
            }
        }

        // Null means no window matched, which leaves the identifier unverified in
        // validateLicenseResponse.
        return null;
    }

    /**
     * ResetObserver callback; it delegates to resetState, so the cached replay challenge is
     * discarded.
     */
    @Override
    public void notifyReset() {
        resetState();
    }
}
