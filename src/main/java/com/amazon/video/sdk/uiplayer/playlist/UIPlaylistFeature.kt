/*
 * Declares a UI-level playlist contract: callers pick entries by index through play, edit the
 * queue with lists of content configs, subscribe to typed playlist events by class, and can reach
 * the underlying Playlist.
 */
package com.amazon.video.sdk.uiplayer.playlist

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.playlist.Playlist
import com.amazon.video.sdk.player.playlist.PlaylistEvent
import com.amazon.video.sdk.player.playlist.PlaylistEventListener

interface UIPlaylistFeature {
    /**
     * Nullable, so callers must handle the case where no index is reported.
     */
    val currentItemIndex: Int?
    fun play(itemIndex: Int, autoplayed: Boolean = false)
    var autoPlay: Boolean

    fun add(items: List<ContentConfig>)
    fun remove(items: List<ContentConfig>)
    fun clear()

    /**
     * Listeners are keyed by event class, so off should be given the same class and listener that
     * were registered.
     */
    fun <E : PlaylistEvent> on(event: Class<E>, callback: PlaylistEventListener<E>)
    fun <E : PlaylistEvent> once(event: Class<E>, callback: PlaylistEventListener<E>)
    fun <E : PlaylistEvent> off(event: Class<E>, callback: PlaylistEventListener<E>)

    val playlist: Playlist
}
