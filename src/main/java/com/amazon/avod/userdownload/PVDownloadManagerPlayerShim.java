package com.amazon.avod.userdownload;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.userdownload.reporting.MakeActiveCause;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.google.common.base.Optional;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Download manager operations needed by the player.
 */
public interface PVDownloadManagerPlayerShim {

    /**
     * Resumes download by token.
     *
     * @param pauseToken {@link PauseToken}
     */
    void resume(PauseToken pauseToken);

    /**
     * Pauses downloads.
     *
     * @param pauseCause {@link PauseCause}
     * @return {@link PauseToken}
     */
    @Nonnull
    PauseToken pause(PauseCause pauseCause);

    /**
     * Makes a download active.
     *
     * @param download {@link PVDownloadPlayerShim}
     * @param makeActiveCause {@link MakeActiveCause}
     */
    void makeActive(PVDownloadPlayerShim download, MakeActiveCause makeActiveCause);


    /**
     * Registers listener for streaming downloads.
     *
     * @param download {@link PVDownloadPlayerShim}
     * @param contentSession {@link ContentSession}
     */
    void registerStreamingDownloadEventListener(PVDownloadPlayerShim download, ContentSession contentSession);

    /**
     * Looks up an offline download by video spec and identifier. It returns an absent Optional,
     * never null, when nothing matches. The mixed shim names the second argument downloadId.
     */
    @Nonnull
    Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(
            VideoSpecification videoSpec,
            String liveHeadPdiId);

    /**
     * Same lookup keyed by app-supplied custom parameters. Returns absent rather than null when no
     * download matches.
     */
    @Nonnull
    Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(
            VideoSpecification videoSpec,
            Map<String, String> appCustomParams);

    /**
     * Same lookup keyed by an offline file path and URL parameters. The mixed shim calls these
     * streamKey and streamType. Returns absent rather than null when no download matches.
     */
    @Nonnull
    Optional<PVDownloadPlayerShim> getOfflineDownloadIfPresent(
            String offlineFilePath,
            Map<String, String> allUrlParams);

    /**
     * Handle a playback license error.
     *
     * @param download The video to handle playback license error for
     * @param licenseQueryException The exception to handle
     * @param licenseOperationCause The cause of the license operation
     */
    @Deprecated
    void onPlaybackLicenseError(PVDownloadPlayerShim download, LicenseQueryException licenseQueryException,
            LicenseOperationCause licenseOperationCause);


    /**
     * Synchronize the license state of the given download.
     *
     * @param download The video whose license state needs to get synced
     * @param licenseOperationCause The cause for syncing the license state
     */
    boolean syncLicenseState(@Nonnull PVDownloadPlayerShim download, @Nonnull LicenseOperationCause licenseOperationCause) throws LicenseQueryException;

    /**
     * Consume a right for the download if needed.
     *
     * @param download The download whose right will be consumed.
     */
    void consumeRightIfNeeded(PVDownloadPlayerShim download);
}
