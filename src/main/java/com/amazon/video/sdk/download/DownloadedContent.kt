package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.stream.AudioStream

/**
 * A downloaded title with its license and event subscriptions. The listener methods take the event
 * Class explicitly because T is erased at runtime and cannot otherwise select which events to
 * deliver. For the same reason the class must not be parameterized.
 */
interface DownloadedContent {
    val identifier: String

    val runtimeMs: Long

    val fileSize: Long

    /**
     * The original audio language
     */
    val originalLanguage: AudioStream?

    /**
     * The names of the downloaded languages.
     */
    @Deprecated("Workaround property, use downloadedLanguages instead")
    val downloadedLanguagesNames: List<String>

    /**
     * The downloaded languages.
     */
    val downloadedLanguages: List<AudioStream>

    val state: DownloadedContentState

    val licenseInformation: DownloadLicenseInformation?

    /**
     * The current error information for the DownloadedContent.
     */
    val error: PlaybackError?

    /**
     * Releases the license for this content.
     */
    fun releaseLicense()

    /**
     * Refreshes the license for this content.
     */
    fun refreshLicense()

    /**
     * Syncs the license for this content.
     */
    fun syncLicense()

    /**
     * Return true if a license sync / refresh is possible
     */
    fun canRefreshLicense(): Boolean

    /**
     * Return true if a player can be created with this [DownloadedContent].
     */
    fun hasPlayableLicense(): Boolean

    /**
     * Deletes the downloaded content
     */
    fun delete()

    /**
     * Add an event listener for [DownloadedContentEvent]s
     * @param event a non parameterized [Class] of [DownloadedContentEvent].
     * @param callback the callback
     */
    fun <T : DownloadedContentEvent> on(event: Class<T>, callback: DownloadedContentEventListener<T>)

    /**
     * Add a single event listener for [DownloadedContentEvent].
     * @param event a non parameterized [Class] of [DownloadedContentEvent].
     * @param callback the callback
     */
    fun <T : DownloadedContentEvent> once(event: Class<T>, callback: DownloadedContentEventListener<T>)

    /**
     * Remove an event listener from [DownloadedContentEvent]s
     * @param event a non parameterized [Class] of [DownloadedContentEvent].
     * @param callback the callback
     */
    fun <T : DownloadedContentEvent> off(event: Class<T>, callback: DownloadedContentEventListener<T>)
}
