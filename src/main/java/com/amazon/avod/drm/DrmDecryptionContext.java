/*
 * Decryption context backed by a BaseDrmSystem. initialize opens a playback session for the scheme
 * and renderer pair; for download consumption it also consumes a right on the matching offline
 * download. shutdown closes that session. When initialization fails with the license-not-found
 * code and a data connection exists, the repair hook reacquires the license and pauses and resumes
 * the session around the request if it was open; any other failure is rethrown. mIsInitialized is
 * the state shared between these steps and tells reacquisition whether to restart the session.
 */
package com.amazon.avod.drm;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.drm.event.DefaultLicenseAcquisitionEventReporter;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.PVDownloadsPlayerShim;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class DrmDecryptionContext implements DecryptionContext
{
    /**
     * Set true only at the end of a successful initialize and false after shutdown;
     * reacquireLicense reads it to decide whether to close and reopen the session.
     */
    private boolean mIsInitialized = false;

    private final BaseDrmSystem mBaseDrmSystem;
    private final ConsumptionType mConsumptionType;
    private final VideoSpecification mVideoSpecification;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final String mEncryptionHeader;
    private final PVDownloadManagerPlayerShim mUserDownloadManager;
    /**
     * Nullable; passed unchanged to acquireLicense when reacquiring.
     */
    private final String mOfflineKeyId;
    private final boolean mIsDash;
    private final DrmScheme mDrmScheme;
    private final RendererSchemeType mRendererSchemeType;
    /**
     * Nullable; when present it supplies the consumption id and the playback session token during
     * reacquisition.
     */
    private final ContentSession mContentSession;

    /**
     * Takes the network and download managers as arguments, while the public constructor looks
     * them up itself. Everything except the offline key id and the content session is
     * null-checked.
     */
    protected DrmDecryptionContext(@Nonnull final BaseDrmSystem baseDrmSystem,
                         @Nonnull final ConsumptionType consumptionType,
                         @Nonnull final VideoSpecification videoSpecification,
                         @Nonnull final NetworkConnectionManager networkConnectionManager,
                         @Nonnull final String encryptionHeader,
                         @Nonnull final PVDownloadManagerPlayerShim userDownloadManager,
                         @Nullable final String offlineKeyId,
                         final boolean isDash,
                         @Nonnull final DrmScheme drmScheme,
                         @Nonnull final RendererSchemeType rendererSchemeType,
                         @Nullable final ContentSession contentSession)
    {
        mBaseDrmSystem = Preconditions.checkNotNull(baseDrmSystem, "baseDrmSystem");
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mEncryptionHeader = Preconditions.checkNotNull(encryptionHeader, "encryptionHeader");
        mUserDownloadManager = Preconditions.checkNotNull(userDownloadManager, "userDownloadManager");
        mOfflineKeyId = offlineKeyId;
        mIsDash = isDash;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mContentSession = contentSession;
    }

    public DrmDecryptionContext(@Nonnull final BaseDrmSystem baseDrmSystem,
                                @Nonnull final ConsumptionType consumptionType,
                                @Nonnull final VideoSpecification videoSpecification,
                                @Nonnull final String encryptionHeader,
                                @Nullable final String offlineKeyId,
                                final boolean isDash,
                                @Nonnull final DrmScheme drmScheme,
                                @Nonnull final RendererSchemeType rendererSchemeType,
                                @Nullable final ContentSession contentSession)
    {
        // Both dependencies are fetched from their singletons once, at construction time, and kept
        // for this context's lifetime.
        this(baseDrmSystem, consumptionType, videoSpecification, NetworkConnectionManager.getInstance(), encryptionHeader,
                PVDownloadsPlayerShim.getInstance().getPlayerDownloadManagerProxy(), offlineKeyId,
                isDash, drmScheme, rendererSchemeType, contentSession);
    }

    @Override
    public void initialize() throws MediaException
    {
        // The session opens before any download right is consumed. If this throws, no right is
        // consumed and mIsInitialized stays false.
        mBaseDrmSystem.initializePlayback(mDrmScheme, mRendererSchemeType);

        // Only download consumption consumes a stored right; other consumption types open the
        // session and finish.
        if (mConsumptionType == ConsumptionType.Download) {
            // An empty parameter map means the lookup uses only the video specification.
            final Optional<PVDownloadPlayerShim> maybeDownload =
                    mUserDownloadManager.getOfflineDownloadIfPresent(mVideoSpecification, Collections.<String, String>emptyMap());
            // If no matching offline download is found, nothing is consumed and initialization
            // still succeeds.
            if (maybeDownload.isPresent()) {
                mUserDownloadManager.consumeRightIfNeeded(maybeDownload.get());
            }
        }

        // Set last, so an exception anywhere above leaves the context marked uninitialized.
        mIsInitialized = true;
    }

    @Override
    public void shutdown()
    {
        // Uses the same scheme and renderer pair as initialize, plus the title id, encryption
        // header and consumption type.
        mBaseDrmSystem.shutdownPlayback(mVideoSpecification.getTitleId(), mEncryptionHeader, mConsumptionType, mDrmScheme, mRendererSchemeType);

        mIsInitialized = false;
    }
    
    @Override
    public void repairDecryptionInitializationFailure(MediaException exception) throws MediaException
    {
        // Reacquisition needs both conditions. For example, a license-not-found error while
        // offline is rethrown unchanged, and so is any other error code while online.
        boolean canReacquire = exception.getErrorCode().getExternalCode() == DrmErrorCode.PLAYREADY_LICENSENOTFOUND && mNetworkConnectionManager
                .hasDataConnection();
        if (canReacquire) {
            PlayerDLog.warnf("Expected license for %s was missing! Reacquiring.", mVideoSpecification.getTitleId());
            // If reacquisition throws, that exception propagates in place of the original one.
            reacquireLicense();
        } else {
            throw exception;
        }
    }

    @Override @Nonnull
    public DrmScheme getDrmScheme()
    {
        return mDrmScheme;
    }

    private void reacquireLicense() throws MediaException
    {
        // The flag must be captured before shutdown clears it; reading it afterwards would always
        // give false, and the session would never be reopened.
        boolean pauseDecryptionContext = mIsInitialized;
        if (pauseDecryptionContext) {
            shutdown();
        }

        // The handoff token is taken only when both the URLs and their sessionization are present;
        // otherwise it stays null.
        String sessionHandoffToken = null;
        AudioVideoUrls audioVideoUrls = mVideoSpecification.getAudioVideoUrls();
        if ((audioVideoUrls != null) && (audioVideoUrls.getSessionization() != null)) {
            sessionHandoffToken = audioVideoUrls.getSessionization().getSessionHandoffToken();
        }
        String playbackSessionToken = null;
        if (mContentSession != null) {
            playbackSessionToken = mContentSession.getPlaybackSessionToken();
        }

        // Passes offlineRequest as true for every consumption type, with an empty header map and
        // the default event reporter. The consumption id comes from the content session, or is
        // null when there is none.
        mBaseDrmSystem.acquireLicense(mVideoSpecification.getTitleId(),
                                      mEncryptionHeader,
                                      ImmutableMap.<String, String>of(),
                                      mDrmScheme,
                                      mRendererSchemeType,
                                      mConsumptionType,
                                      mVideoSpecification.getContentType(),
                                      DefaultLicenseAcquisitionEventReporter.INSTANCE,
                                      mIsDash,
                                      mOfflineKeyId,
                                      true,
                                      ((mContentSession != null) ? mContentSession.getConsumptionId() : null),
                                      mVideoSpecification.getPlaybackToken(),
                                      mVideoSpecification.getPlaybackEnvelope(),
                                      mVideoSpecification.isRapidRecapRequest(),
                                      sessionHandoffToken,
                                      mVideoSpecification.shouldDisableHDR(),
                                      mVideoSpecification.shouldForceAVC(),
                                      playbackSessionToken);

        // Reopening runs initialize again, so for download consumption it looks up the offline
        // download and calls consumeRightIfNeeded once more. If acquireLicense throws, this step
        // is skipped and a paused context stays shut down with mIsInitialized false.
        if (pauseDecryptionContext) {
            initialize();
        }
    }

}
