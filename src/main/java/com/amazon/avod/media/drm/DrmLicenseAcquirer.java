/*
 * Turns a content session into a license request on the shared BaseDrmSystem, and can cancel such
 * a request. Both public methods first check that the session is encrypted, then read the title
 * id, encryption header, event bus, content type, playback token, DASH flag, consumption id,
 * rapid-recap flag, handoff token and HDR/AVC flags from the session and its context. doLicensing
 * picks a consumption type and error policy from the session type and hands off to getLicense,
 * which calls acquireLicense and sends a QA log of the outcome. cancelDrmRequest passes the same
 * values to BaseDrmSystem.cancelDrmRequest. Each call builds a new event reporter from the
 * injected factory.
 */
package com.amazon.avod.media.drm;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.drm.db.DrmStoredRightsWithId;
import com.amazon.avod.drm.event.EventDispatchingLicenseAcquisitionEventReporter;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles acquisition of licenses from the {@link BaseDrmSystem}. This class will work
 * out the required parameters and output required by calls to {@link BaseDrmSystem#acquireLicense}.
 *
 */
public class DrmLicenseAcquirer {

    /**
     * Shared DRM system that performs both license acquisition and cancellation; it is also asked
     * whether licensing is allowed during precache and whether playback is active.
     */
    private final BaseDrmSystem mDrmSystem;
    /**
     * Builds a new LicenseAcquisitionEventReporter around the session's event bus for every
     * acquire or cancel call, so reporters are never shared between requests.
     */
    private final EventDispatchingLicenseAcquisitionEventReporter.Factory mReporterFactory;

    /**
     * Production entry point; it wires in the default reporter factory.
     */
    public DrmLicenseAcquirer(@Nonnull final BaseDrmSystem drmSystem) {
        this(drmSystem, EventDispatchingLicenseAcquisitionEventReporter.FACTORY);
    }

    /* package */ DrmLicenseAcquirer(
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final EventDispatchingLicenseAcquisitionEventReporter.Factory reporterFactory) {
        // Both dependencies are checked here, so the rest of the class can use them without null
        // checks.
        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        mReporterFactory = Preconditions.checkNotNull(reporterFactory, "reporterFactory");
    }

    /**
     * Performs licensing given the specified parameters.
     *
     * @param contentSession Content session for which licensing is to be requested
     * @param playbackSessionContext The playback session context
     * @param drmScheme A {@link DrmScheme} object representing the DRM scheme to use
     * @param rendererSchemeType Renderer scheme type
     * @param initKey key id returned when licensing is skipped or fails during precache
     * @param playbackEnvelope playback envelope for this title
     * @param isCachedContent whether the content is cached
     * @return Offline Key ID or null in case none is found.
     * @throws MediaException on licensing failure.
     */
    @Nullable
    public String doLicensing(
            @Nonnull final ContentSession contentSession,
            @Nonnull final Map<String, String> playbackSessionContext,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String initKey,
            @Nullable final PlaybackEnvelope playbackEnvelope,
            final boolean isCachedContent) throws MediaException {
        // Only these four arguments are required; initKey and playbackEnvelope may be null and are
        // passed through to the DRM system unchanged.
        Preconditions.checkNotNull(contentSession, "contentSession");
        Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");

        // Clear content needs no license, so null is returned before any session data is read.
        if (!contentSession.isEncryptedContent()) {
            return null;
        }

        final ContentSessionContext urlContext = contentSession.getContext();
        final String asin = urlContext.getContent().getTitleId();
        final String playbackSessionId = contentSession.getPlaybackSessionToken();
        final String encodedEncryptionHeader = contentSession.getEncodedEncryptionHeader();
        final ContentManagementEventBus eventDispatcher = contentSession.getEventDispatcher();
        final ContentType contentType = urlContext.getSpecification().getContentType();
        final String deviceType = urlContext.getSpecification().getPlaybackToken();
        // The DASH flag is derived from the URL itself, not from the content type.
        final boolean isDashContent = ContentUrl.isDashUrl(urlContext.getContentUrl());
        final String consumptionId = contentSession.getConsumptionId();
        final boolean rapidRecap = urlContext.getSpecification().isRapidRecapRequest();
        // The handoff token stays null unless the URL set carries sessionization data, and the DRM
        // system receives that null.
        String sessionHandoffToken = null;
        final AudioVideoUrls urls = urlContext.getAudioVideoUrls();
        if (urls.getSessionization() != null) {
            sessionHandoffToken = urls.getSessionization().getSessionHandoffToken();
        }
        final boolean disableHDR = urlContext.getSpecification().shouldDisableHDR();
        final boolean forceAVC = urlContext.getSpecification().shouldForceAVC();

        // The session type sets both the consumption type reported to the DRM system and whether a
        // failure is fatal. For example, DOWNLOAD and PROGRESSIVE_PLAYBACK both license as
        // Download, while a CONTENT_CACHE session licenses as Streaming and never throws
        // DrmLicensingException.
        switch (urlContext.getSessionType()) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                return getLicense(
                        asin,
                        ConsumptionType.Download,
                        contentType,
                        encodedEncryptionHeader,
                        playbackSessionContext,
                        drmScheme,
                        rendererSchemeType,
                        eventDispatcher,
                        isDashContent,
                        initKey,
                        isCachedContent,
                        consumptionId,
                        deviceType,
                        playbackEnvelope,
                        rapidRecap,
                        sessionHandoffToken,
                        disableHDR,
                        forceAVC,
                        playbackSessionId);
            // Precache sessions: licensing here is best effort, so the caller always gets a key id
            // back, either the acquired one or initKey.
            case LIVE_CACHE:
            case CONTENT_CACHE:
                // The DRM system can refuse licensing for this scheme and renderer, which the log
                // below ties to an ongoing playback; in that case no request is made at all.
                if (mDrmSystem.isLicensingEnabled(drmScheme, rendererSchemeType)) {
                    try {
                        return getLicense(
                                asin,
                                ConsumptionType.Streaming,
                                contentType,
                                encodedEncryptionHeader,
                                playbackSessionContext,
                                drmScheme,
                                rendererSchemeType,
                                eventDispatcher,
                                isDashContent,
                                initKey,
                                isCachedContent,
                                consumptionId,
                                deviceType,
                                playbackEnvelope,
                                rapidRecap,
                                sessionHandoffToken,
                                disableHDR,
                                forceAVC,
                                playbackSessionId);
                    } catch (final DrmLicensingException e) {
                        // The failure is only logged, and initKey is returned as if licensing had
                        // been skipped, so a precache never aborts on a licensing error.
                        PlayerDLog.logf("Swallowing licensing exception %s during content precache of %s", e, asin);
                        return initKey;
                    }
                } else {
                    // The same fallback as the failure path: the caller gets initKey and can
                    // license later.
                    PlayerDLog.logf("Skipping license acquisition for content precache of %s, because BaseDrmSystem is currently locked for ongoing playback", asin);
                    return initKey;
                }
            // Foreground streaming: unlike precache, a DrmLicensingException from getLicense
            // propagates to the caller.
            case STREAMING:
            case STREAMING_CONTINUOUS:
                return getLicense(
                        asin,
                        ConsumptionType.Streaming,
                        contentType,
                        encodedEncryptionHeader,
                        playbackSessionContext,
                        drmScheme,
                        rendererSchemeType,
                        eventDispatcher,
                        isDashContent,
                        initKey,
                        isCachedContent,
                        consumptionId,
                        deviceType,
                        playbackEnvelope,
                        rapidRecap,
                        sessionHandoffToken,
                        disableHDR,
                        forceAVC,
                        playbackSessionId);
            // Any session type not listed above fails fast instead of silently skipping licensing.
            default:
                throw new IllegalArgumentException("Unrecognized sessionType");
        }
    }

    /**
     * Asks the DRM system to cancel the license request for this session. It rebuilds the same
     * parameters as doLicensing, does nothing for clear content, and never throws
     * ContentException.
     */
    public void cancelDrmRequest(
            @Nonnull final ContentSession contentSession,
            @Nonnull final Map<String, String> playbackSessionContext,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String initKey,
            @Nullable final PlaybackEnvelope playbackEnvelope,
            @Nullable final String playbackSessionId) {
        Preconditions.checkNotNull(contentSession, "contentSession");
        Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");

        try {
            if (!contentSession.isEncryptedContent()) {
                return;
            }

            final ContentSessionContext urlContext = contentSession.getContext();
            final String asin = urlContext.getContent().getTitleId();
            final String encodedEncryptionHeader = contentSession.getEncodedEncryptionHeader();
            final ContentManagementEventBus eventDispatcher = contentSession.getEventDispatcher();
            final ContentType contentType = urlContext.getSpecification().getContentType();
            final String deviceType = urlContext.getSpecification().getPlaybackToken();
            final boolean isDashContent = ContentUrl.isDashUrl(urlContext.getContentUrl());
            final String consumptionId = contentSession.getConsumptionId();
            final boolean rapidRecap = urlContext.getSpecification().isRapidRecapRequest();
            // Unlike doLicensing, the caller does not pass the cached flag here; it is inferred as
            // true whenever the DRM system reports no active playback.
            final boolean isCachedContent = !mDrmSystem.isPlaybackActive();
            String sessionHandoffToken = null;
            final AudioVideoUrls urls = urlContext.getAudioVideoUrls();
            if (urls.getSessionization() != null) {
                sessionHandoffToken = urls.getSessionization().getSessionHandoffToken();
            }
            final boolean disableHDR = urlContext.getSpecification().shouldDisableHDR();
            final boolean forceAVC = urlContext.getSpecification().shouldForceAVC();
            // Defaults to Streaming, so every session type other than DOWNLOAD and
            // PROGRESSIVE_PLAYBACK, including both cache types, is cancelled as Streaming,
            // matching how doLicensing acquired it.
            ConsumptionType consumptionType = ConsumptionType.Streaming;

            if (urlContext.getSessionType() == ContentSessionType.DOWNLOAD
                    || urlContext.getSessionType() == ContentSessionType.PROGRESSIVE_PLAYBACK) {
                consumptionType = ConsumptionType.Download;
            }

            PlayerDLog.warnf("Cancelling DRM license request for %s", asin);
            // The reporter is created from the session's event bus, the same way as in getLicense,
            // so cancellation events reach the same listeners as acquisition events.
            mDrmSystem.cancelDrmRequest(
                    asin,
                    encodedEncryptionHeader,
                    playbackSessionContext,
                    drmScheme,
                    rendererSchemeType,
                    consumptionType,
                    contentType,
                    mReporterFactory.newEventReporter(eventDispatcher),
                    isDashContent,
                    initKey,
                    isCachedContent,
                    consumptionId,
                    deviceType,
                    playbackEnvelope,
                    rapidRecap,
                    sessionHandoffToken,
                    disableHDR,
                    forceAVC,
                    playbackSessionId
            );
        } catch (ContentException contentException) {
            // Any ContentException raised while reading the session is logged, and the cancel is
            // skipped instead of being passed on to the caller.
            PlayerDLog.errorf("ContentException while cancelling license call. Skipping Cancellation. Exception: %s", contentException.getMessage());
        }
    }


    /**
     * Calls acquireLicense and returns its offline key id, which may be null. It reports the
     * outcome as a QA event: DOWNLOAD_ACQUIRE_LICENSE for Download usage, PLAYBACK_ACQUIRE_LICENSE
     * otherwise.
     */
    @Nullable
    private String getLicense(
            final String asin,
            final ConsumptionType usage,
            final ContentType contentType,
            final String encodedEncryptionHeader,
            @Nonnull final Map<String, String> playbackSessionContext,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            final EventDispatcher eventDispatcher,
            final boolean isDashContent,
            @Nullable final String initKey,
            final boolean isCachedContent,
            @Nullable final String consumptionId,
            @Nullable final String deviceType,
            @Nullable final PlaybackEnvelope playbackEnvelope,
            final boolean rapidRecap,
            @Nullable final String sessionHandoffToken,
            final boolean disableHDR,
            final boolean forceAVC,
            @Nullable final String playbackSessionId)
            throws DrmLicensingException {
        final LicenseAcquisitionEventReporter eventReporter = mReporterFactory.newEventReporter(eventDispatcher);
        // The title id is recorded under both the ASIN and TITLE_ID metrics.
        final QALog qalog = QALog.newQALog(
                (usage == ConsumptionType.Download) ? PlaybackQAEvent.DOWNLOAD_ACQUIRE_LICENSE : PlaybackQAEvent.PLAYBACK_ACQUIRE_LICENSE)
                .addMetric(PlaybackQAMetric.ASIN, asin)
                .addMetric(PlaybackQAMetric.TITLE_ID, asin);
        try {
            final DrmStoredRightsWithId rightsWithId =
                    mDrmSystem.acquireLicense(asin, encodedEncryptionHeader, playbackSessionContext,
                            drmScheme, rendererSchemeType, usage, contentType, eventReporter,
                                              isDashContent, initKey, isCachedContent, consumptionId,
                                              deviceType, playbackEnvelope, rapidRecap, sessionHandoffToken,
                                              disableHDR, forceAVC, playbackSessionId);
            // The expiry metric is added only when stored rights came back; the key id is returned
            // either way.
            final DrmStoredRights rights = rightsWithId.getDrmStoredRights();
            if (rights != null) {
                qalog.addMetric(PlaybackQAMetric.EXPIRATION, rights.getExpiryTimeInSeconds());
            }
            // The log is sent only after acquisition succeeds, so one QA event goes out per call,
            // marked either success or failure.
            qalog.addMetric(PlaybackQAMetric.SUCCESS, true).send();
            return rightsWithId.getOfflineKeyId();
        } catch (final DrmLicensingException e) {
            // The failure is recorded before the exception is rethrown unchanged, so callers such
            // as the precache path still see it.
            qalog.addMetric(PlaybackQAMetric.SUCCESS, false).send();
            throw e;
        }
    }
}
