/*
 * Extends PlaybackError with an extra media error code held as a string.
 */
package com.amazon.video.sdk.player.error

interface RothkoPlaybackError: PlaybackError {
    val mediaErrorCode: String
}
