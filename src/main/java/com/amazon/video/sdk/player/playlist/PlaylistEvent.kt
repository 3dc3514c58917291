package com.amazon.video.sdk.player.playlist

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.error.PlaybackError

/**
 * Events published by the PlaylistFeature.
 */
sealed class PlaylistEvent {
    /**
     * Event published when the current playlist item changes.
     *
     * @property currentItemIndex The current item's index in Playlist, or null.
     * @property currentItem The current item, or null.
     * @property prevItem The previous item that was current, or null.
     */
    data class CurrentItemChange(
        val currentItemIndex: Int?,
        val currentItem: ContentConfig?,
        val prevItem: ContentConfig?,
    ) : PlaylistEvent()

    /**
     * Event published when the Playlist has changed.
     *
     * @property playlist The new playlist.
     */
    data class PlaylistChange(val playlist: Playlist) : PlaylistEvent()

    /**
     * Event published when there is an error for current playlist.
     *
     * @property content The current content, or null.
     * @property error The details of the error.
     */
    data class PlaylistError(val content: ContentConfig?, val error: PlaybackError) : PlaylistEvent()

}
