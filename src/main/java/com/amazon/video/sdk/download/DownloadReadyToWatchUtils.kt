package com.amazon.video.sdk.download

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.media.error.DrmErrorCode
import com.amazon.avod.media.error.ServiceErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.userdownload.PVDownloadPlayerShim
import com.amazon.avod.userdownload.UserDownloadState
import com.amazon.avod.util.PlayerDLog
import com.google.common.collect.ImmutableSet
import com.google.common.collect.Sets

object DownloadReadyToWatchUtils {
    // Set of Drm and Media errors that still allow the download to be watched
    private val allowPlaybackForDownloadErrorCodes: Set<String> = setOf(
            DrmErrorCode.LICENSE_EXPIRED.getName(),
            DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK.getName(),
            DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK.getName(),
            ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS.getName(),
    )

    /**
     * A download in any of these states is never playable, whatever its error code.
     */
    private val DELETION_STATES: ImmutableSet<UserDownloadState> = Sets.immutableEnumSet(
            UserDownloadState.DELETE_REQUESTED,
            UserDownloadState.DELETING,
            UserDownloadState.DELETED)

    /**
     * @param download download to check
     * @return true if there is playable content associated with the download, false otherwise.
     */
    fun isDownloadPlayable(download: PVDownloadPlayerShim): Boolean {
        // Checked before the error codes, so a deleting download with an allowed code still
        // returns false.
        if (DELETION_STATES.contains(download.getState())) {
            return false
        }

        // Expired licenses and missing download rights still leave the download playable.
        // A network error does not make the download unavailable either.
        if (download.getErrorCode().isPresent && // The download has an errorCode
                allowPlaybackForDownloadErrorCodes.contains((download.getErrorCode().get()).getName())) {
            return true
        }
        // Reached only for codes outside the allowed set. Any such code except NETWORK_ERROR makes
        // the download unplayable. A download with no code at all returns true.
        if (download.getErrorCode().isPresent && // The download has an errorCode
                download.getErrorCode().get() != StandardErrorCode.NETWORK_ERROR) {  // That isn't a network error
            PlayerDLog.logf("Download is unavailable due to error: %s", download)
            return false
        }
        return true
    }



    /**
     * @param download       download to check for playback from timecode
     * @param timecode       Start timecode
     * @param networkConnectionManager Network Connection status to see if we can watch with no data downloaded
     * @return True if download has enough content to play from [timecode].
     */
    fun hasEnoughContentToPlayFromTimecode(download: PVDownloadPlayerShim,
                                                    timecode: Long,
                                                    networkConnectionManager: NetworkConnectionManager): Boolean {

        // If nothing is ready to watch, a start at 0 passes only with a data connection. Without
        // one it falls to the checks below, which fail unless the state is DOWNLOADED.
        if (DELETION_STATES.contains(download.getState())) {
            return false
        } else if (!(download.isReadyToWatch) && timecode == 0L) {
            // Starting from the beginning is possible with a data connection even if nothing is downloaded yet
            if (networkConnectionManager.hasDataConnection()) {
                return  true
            }
        }

        // A DOWNLOADED download plays from any timecode. Otherwise it needs at least timecode ms
        // downloaded: 60000 ms allows 60000 but not 60001.
        if (download.getState() !== UserDownloadState.DOWNLOADED) {
            if (!download.isReadyToWatch) {
                PlayerDLog.logf("Cannot resume at timecode %d because download is not ready to watch", timecode)
                return false
            } else if (download.getDownloadedRuntimeInMs() < timecode) {
                PlayerDLog.logf("Cannot resume at timecode %d because not enough data has been downloaded to play requested timecode", timecode)
                return false
            }
        }
        return true
    }
}
