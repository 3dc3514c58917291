/*
 * Lists the categories a playback error's domain can take.
 */
package com.amazon.video.sdk.player.error

enum class ErrorDomain {
    Network,
    ContentProtection,
    System,
    Generic,
    Playlist,
    Sye,
}
