package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError

interface DownloadOperation {
    val identifier: String
    val state: DownloadOperationState
    val percentComplete: Double
    val fileSize: Long
    val runtimeMs: Long
    /**
     * Null when no downloaded content is available.
     */
    fun getDownloadedContent(): DownloadedContent?
    val error: PlaybackError?

    // Checks whether the download has a playable license.
    fun hasPlayableLicense(): Boolean

    // Checks if a download operation is eligible to have its license refreshed.
    fun canRefreshLicense(): Boolean

    /**
     * Attempts to refresh a license for this download.
     */
    fun refreshLicense()

    /**
     * Syncs the state of the license in this download, if any.
     */
    fun syncLicense()

    /**
     * Attempts to release the license for this download.
     */
    fun releaseLicense()
    fun start()
    fun pause()
    fun resume()
    fun cancel()
    /**
     * Listeners are registered per event class. E limits them to subtypes of
     * DownloadOperationEvent.
     */
    fun <E : DownloadOperationEvent> on(event: Class<E>, callback: DownloadOperationEventListener<E>)
    fun <E : DownloadOperationEvent> off(event: Class<E>, callback: DownloadOperationEventListener<E>)
    fun <E : DownloadOperationEvent> once(event: Class<E>, callback: DownloadOperationEventListener<E>)
}
