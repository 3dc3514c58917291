package com.amazon.avod.userdownload;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.userdownload.reporting.MakeActiveCause;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Routes download manager calls between the PV Download SDK and the PlayerSDK.
 * When PlayerSDK downloads are disabled, only PV download API calls will happen.
 * Calls for a {@link PlaybackDownload} go only to the PlayerSDK download manager, and only if that manager knows
 * the download; all other downloads go to the PV download manager.
 */
public class MixedDownloadManagerPlayerShim implements PVDownloadManagerPlayerShim {
    /**
     * Unlike MixedDownloadDrmPersistenceProxy, the constructor does not null-check these.
     */
    private final PVDownloadManagerPlayerShim mUserDownloadManager;
    private final PlaybackDownloadManager mPlaybackDownloadManager;
    /**
     * Read once when the shim is built.
     */
    private final boolean mEnablePlayerSdkDownloads;

    public MixedDownloadManagerPlayerShim(
            @Nonnull final PVDownloadManagerPlayerShim userDownloadManager,
            @Nonnull final PlaybackDownloadManager playbackDownloadManager) {
        this(userDownloadManager, playbackDownloadManager, PlayerSdkDownloadConfig.getInstance().enablePlayerSdkDownloads());
    }

    public MixedDownloadManagerPlayerShim(
            @Nonnull final PVDownloadManagerPlayerShim userDownloadManager,
            @Nonnull final PlaybackDownloadManager playbackDownloadManager,
            final boolean enablePlayerSdkDownloads){

        this.mUserDownloadManager = userDownloadManager;
        this.mPlaybackDownloadManager = playbackDownloadManager;
        this.mEnablePlayerSdkDownloads = enablePlayerSdkDownloads;
    }

    /**
     * The same token goes to both managers. That token is the one pause returned, which always
     * comes from the PV manager.
     */
    @Override
    public void resume(PauseToken pauseToken) {
        if (mEnablePlayerSdkDownloads) {
            mPlaybackDownloadManager.resume(pauseToken);
        }
        // Always call PV Download manager.
        mUserDownloadManager.resume(pauseToken);
    }

    @Nonnull
    @Override
    public PauseToken pause(PauseCause pauseCause) {
        // The player SDK manager's own PauseToken is discarded. Only the PV token reaches the
        // caller and, later, resume.
        if (mEnablePlayerSdkDownloads) {
            mPlaybackDownloadManager.pause(pauseCause);
        }
        // Always call PV Download manager.
        return mUserDownloadManager.pause(pauseCause);
    }

    @Override
    public void makeActive(@Nonnull PVDownloadPlayerShim download, @Nonnull MakeActiveCause makeActiveCause) {
        // A PlaybackDownload never reaches the PV manager. It becomes a no-op when player SDK
        // downloads are disabled or the SDK does not list it.
        if (download instanceof PlaybackDownload) {
            // If the download is from the PlayerSDK then call the PlayerSDK Download Manager.
            if (mEnablePlayerSdkDownloads) {
                // Every call scans the downloads of all users, so the cost grows with the total
                // download count. A match is decided by PlaybackDownload equality.
                final Set<PlaybackDownload> playbackDownloads = mPlaybackDownloadManager.getAllDownloadsForAllUsers();
                // Only forward the call if the PlayerSDK knows this download.
                for (final PlaybackDownload possibleMatchingDownload : playbackDownloads) {
                    if (download.equals(possibleMatchingDownload)) {
                        mPlaybackDownloadManager.makeActive(download, makeActiveCause);
                        break;
                    }
                }
            }
        } else {
            // Otherwise call the PV Download Manager.
            mUserDownloadManager.makeActive(download, makeActiveCause);
        }
    }

    @Override
    public void registerStreamingDownloadEventListener(PVDownloadPlayerShim download, ContentSession contentSession) {
        // Same routing as makeActive: a PlaybackDownload is handled only by a player SDK manager
        // that lists it.
        if (download instanceof PlaybackDownload) {
            // If the download is from the PlayerSDK then call the PlayerSDK Download Manager.
            if (mEnablePlayerSdkDownloads) {
                final Set<PlaybackDownload> playbackDownloads = mPlaybackDownloadManager.getAllDownloadsForAllUsers();
                // Only forward the call if the PlayerSDK knows this download.
                for (final PlaybackDownload possibleMatchingDownload : playbackDownloads) {
                    if (download.equals(possibleMatchingDownload)) {
                        mPlaybackDownloadManager.registerStreamingDownloadEventListener(download, contentSession);
                        break;
                    }
                }
            }
        } else {
            // Otherwise call the PV Download Manager.
            mUserDownloadManager.registerStreamingDownloadEventListener(download, contentSession);
        }
    }

    // The following get* methods check the playback download manager first and fall back to the PV download manager.

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(VideoSpecification videoSpec, String downloadId) {
        // If both managers hold a match, the player SDK one wins. The PV result is returned even
        // when it is absent.
        if (mEnablePlayerSdkDownloads) {
            final Optional<PVDownloadPlayerShim> nullableDownload =
                    mPlaybackDownloadManager.getOfflineDownloadIfPresent(videoSpec, downloadId);
            if (nullableDownload.isPresent()) {
                return nullableDownload;
            }
        }
        // Otherwise return the PV Download manager's result.
        return mUserDownloadManager.getOfflineDownloadIfPresent(videoSpec, downloadId);
    }

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(VideoSpecification videoSpec,
            Map<String, String> appCustomParams) {
        // Same precedence as the downloadId overload.
        if (mEnablePlayerSdkDownloads) {
            final Optional<PVDownloadPlayerShim> nullableDownload =
                    mPlaybackDownloadManager.getOfflineDownloadIfPresent(videoSpec, appCustomParams);
            if (nullableDownload.isPresent()) {
                return nullableDownload;
            }
        }
        return mUserDownloadManager.getOfflineDownloadIfPresent(videoSpec, appCustomParams);
    }

    @Nonnull
    @Override
    public Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(String streamKey,
            Map<String, String> streamType) {
        // Same precedence as the other overloads.
        if (mEnablePlayerSdkDownloads) {
            Optional<PVDownloadPlayerShim> nullableDownload =
                    mPlaybackDownloadManager.getOfflineDownloadIfPresent(streamKey, streamType);
            if (nullableDownload.isPresent()) {
                return nullableDownload;
            }
        }
        return mUserDownloadManager.getOfflineDownloadIfPresent(streamKey, streamType);
    }

    @Override
    public void onPlaybackLicenseError(PVDownloadPlayerShim download, LicenseQueryException licenseQueryException,
            LicenseOperationCause licenseOperationCause) {
        // Unlike the other per-download calls, this forwards a PlaybackDownload without checking
        // that the player SDK lists it.
        if (download instanceof PlaybackDownload) {
            // If the download is from the PlayerSDK then call the PlayerSDK Download Manager.
            if (mEnablePlayerSdkDownloads) {
                mPlaybackDownloadManager.onPlaybackLicenseError(download, licenseQueryException, licenseOperationCause);
            }
        } else {
            // Otherwise call the PV Download Manager.
            mUserDownloadManager.onPlaybackLicenseError(download, licenseQueryException, licenseOperationCause);
        }
    }

    @Override
    public boolean syncLicenseState(@Nonnull PVDownloadPlayerShim download, @Nonnull LicenseOperationCause licenseOperationCause) throws LicenseQueryException {
        // Stays false when player SDK downloads are disabled or the download is not listed. A
        // LicenseQueryException from either manager propagates to the caller.
        boolean result = false;
        if (download instanceof PlaybackDownload) {
            if (mEnablePlayerSdkDownloads) {
                final Set<PlaybackDownload> playbackDownloads = mPlaybackDownloadManager.getAllDownloadsForAllUsers();
                // Only forward the call if the PlayerSDK knows this download.
                for (final PlaybackDownload possibleMatchingDownload : playbackDownloads) {
                    if (download.equals(possibleMatchingDownload)) {
                        result = mPlaybackDownloadManager.syncLicenseState(download, licenseOperationCause);
                        break;
                    }
                }
            }
        } else {
            result = mUserDownloadManager.syncLicenseState(download, licenseOperationCause);
        }
        return result;
    }

    @Override
    public void consumeRightIfNeeded(PVDownloadPlayerShim download) {
        // An unlisted PlaybackDownload, or any PlaybackDownload while player SDK downloads are
        // disabled, consumes no right.
        if (download instanceof PlaybackDownload) {
            // If the download is from the PlayerSDK then call the PlayerSDK Download Manager.
            if (mEnablePlayerSdkDownloads) {
                final Set<PlaybackDownload> playbackDownloads = mPlaybackDownloadManager.getAllDownloadsForAllUsers();
                // Only forward the call if the PlayerSDK knows this download.
                for (final PlaybackDownload possibleMatchingDownload : playbackDownloads) {
                    if (download.equals(possibleMatchingDownload)) {
                        mPlaybackDownloadManager.consumeRightIfNeeded(download);
                        break;
                    }
                }
            }
        } else {
            // Otherwise call the PV Download Manager.
            mUserDownloadManager.consumeRightIfNeeded(download);
        }
    }
}
