/*
 * Listener type for PlaylistError events, which hand the content and its PlaybackError to on.
 */
package com.amazon.video.sdk.player.playlist

interface PlaylistErrorCallback : PlaylistEventListener<PlaylistEvent.PlaylistError> {

}
