package com.amazon.video.sdk.player.playlist

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.PlayerFeature
import com.amazon.video.sdk.player.RenderingConfig

/**
 * Interface to play Playlist.
 */
interface PlaylistFeature: PlayerFeature {
    /** Subscribe to any playlist event defined in [PlaylistEvent]. */
    fun <E: PlaylistEvent> on(event: Class<E>, callback: PlaylistEventListener<E>)

    /** Subscribe to the next occurrence of a playlist event only. */
    fun <E: PlaylistEvent> once(event: Class<E>, callback: PlaylistEventListener<E>)

    /** Unsubscribe to any playlist event. */
    fun <E: PlaylistEvent> off(event: Class<E>, callback: PlaylistEventListener<E>)

    /**
     * Adds the given content items to the playlist.
     */
    fun add(items: List<ContentConfig>)

    /**
     * Removes the given content items from the playlist. Callers should read currentItemIndex
     * again afterwards, since the items it points at may have changed.
     */
    fun remove(items: List<ContentConfig>)

    /**
     * Index of the current item, or null if there is none.
     */
    val currentItemIndex: Int?

    val playlist: Playlist

    /**
     * Flag to determine if the playlist feature needs to start playing.
     */
    var autoPlay: Boolean

    /**
     * Play selected item of current playlist
     * @param itemIndex The index of content to play in play list.
     * @param renderingConfig - Optional [RenderingConfig] to use for playback.
     */
    fun play(itemIndex: Int, renderingConfig: RenderingConfig? = null, autoplayed: Boolean = false)

    /**
     * <p>
     * Removes all items from a playlist
     */
    fun clear()
}
