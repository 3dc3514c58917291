/*
 * Models each callback payload from downloaded content as a closed set of data classes, so a
 * listener can match exhaustively on state changes, errors, and license sync, refresh and release
 * outcomes.
 */
package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError

/**
 * This class represents an abstraction of the value communicated via callbacks FROM Downloaded Content
 */
sealed class DownloadedContentEvent {
    data class DownloadedContentStateChange(val newState: DownloadedContentState) : DownloadedContentEvent()
    data class DownloadedContentError(val error: PlaybackError) : DownloadedContentEvent()
    /**
     * The license sync, refresh and release events hold var properties, so their payload can be
     * reassigned after construction; the state change and content error events are read-only.
     */
    data class DownloadLicenseSync(var licenseInformation: DownloadLicenseInformation) : DownloadedContentEvent()
    data class DownloadLicenseSyncError(var error: PlaybackError) : DownloadedContentEvent()
    data class DownloadLicenseRefresh(var licenseInformation: DownloadLicenseInformation) : DownloadedContentEvent()
    data class DownloadLicenseRefreshError(var error: PlaybackError) : DownloadedContentEvent()
    data class DownloadLicenseRelease(var licenseInformation: DownloadLicenseInformation) : DownloadedContentEvent()
}
