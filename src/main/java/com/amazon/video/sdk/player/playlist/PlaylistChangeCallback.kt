/*
 * Listener type for PlaylistChange events, which hand the new Playlist to on.
 */
package com.amazon.video.sdk.player.playlist

interface PlaylistChangeCallback : PlaylistEventListener<PlaylistEvent.PlaylistChange> {

}
