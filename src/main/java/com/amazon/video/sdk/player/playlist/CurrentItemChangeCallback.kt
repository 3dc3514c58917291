package com.amazon.video.sdk.player.playlist

/**
 * Callback for the current item index of Playlist.
 */

interface CurrentItemChangeCallback : PlaylistEventListener<PlaylistEvent.CurrentItemChange> {

}
