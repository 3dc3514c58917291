/*
 * Playlist backed by a list whose items getter returns an immutable list.
 */
package com.amazon.video.sdk.player.playlist

import com.amazon.video.sdk.player.ContentConfig
import com.google.common.collect.ImmutableList

data class PlaylistImpl(private val playlistItems: List<ContentConfig>) : Playlist {

    /**
     * Callers cannot modify playlistItems through the returned list.
     */
    override val items: List<ContentConfig>
        get() = ImmutableList.copyOf(playlistItems)
}
