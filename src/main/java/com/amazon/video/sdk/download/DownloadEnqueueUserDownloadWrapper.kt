package com.amazon.video.sdk.download

import com.amazon.avod.userdownload.PlaybackDownload
import com.amazon.video.sdk.player.error.PlaybackError
import com.google.common.base.Preconditions

/**
 * Wrapper class containing a [PlaybackDownload] and its [PlaybackError] if it was returned
 *  from [enqueueDownloadOrError]
 */
class DownloadEnqueueUserDownloadWrapper(val download: PlaybackDownload?, val error: PlaybackError?) {
    init {
        // At least one of download or error must be set, or this throws IllegalArgumentException.
        // Both being set is not rejected.
        Preconditions.checkArgument(download != null || error != null, "Wrapper contains all null values")
    }
}
