/*
 * Lists the three error kinds: player, content and playlist errors.
 */
package com.amazon.video.sdk.player.error

enum class ErrorType {
    PlayerError,
    ContentError,
    PlaylistError,
}
