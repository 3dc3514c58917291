package com.amazon.video.sdk.player.playlist

import com.amazon.video.sdk.player.ContentConfig

/** An ordered list of content items. */
interface Playlist {
    /** [ContentConfig] for each of the playlist items. The list is immutable. */
    val items: List<ContentConfig>
}
