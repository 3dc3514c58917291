package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError

/**
 * Events a download operation reports to listeners. The class is sealed, so a `when` over these
 * subclasses can be exhaustive without an else branch. License sync and refresh failures are their
 * own subclasses, distinct from DownloadOperationError.
 */
sealed class DownloadOperationEvent {
    /**
     * The state of the DownloadOperation has changed
     */
    data class DownloadOperationStateChange(val newState: DownloadOperationState) : DownloadOperationEvent()

    /**
     * Download Progress Updated
     */
    data class DownloadProgress(val percentComplete: Double) : DownloadOperationEvent()

    /**
     * Download Operation is Ready
     */
    data class DownloadedContentReadyForPlayback(val downloadedContent: DownloadedContent) : DownloadOperationEvent()

    /**
     * There was an error with this operation.
     */
    data class DownloadOperationError(val error: PlaybackError) : DownloadOperationEvent()

    /**
     * The license information of this Download Operation has updated
     */
    data class DownloadOperationSyncLicense(val licenseInformation: DownloadLicenseInformation) : DownloadOperationEvent()

    /**
     * There was an error syncing the license.
     */
    data class DownloadOperationSyncLicenseError(val error: PlaybackError) : DownloadOperationEvent()

    /**
     * The license information of this Download Operation has been released
     */
    data class DownloadOperationReleaseLicense(val licenseInformation: DownloadLicenseInformation) : DownloadOperationEvent()

    /**
     * The license information of this Downloaded Content has been refreshed
     */
    data class DownloadOperationRefreshLicense(val licenseInformation: DownloadLicenseInformation) : DownloadOperationEvent()

    /**
     * There was an error refreshing the license.
     */
    data class DownloadOperationRefreshLicenseError(val error: PlaybackError) : DownloadOperationEvent()
}
