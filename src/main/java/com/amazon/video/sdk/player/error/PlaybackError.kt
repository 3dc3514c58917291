/*
 * Describes a playback error by numeric code, domain, and integer message and description values.
 */
package com.amazon.video.sdk.player.error

interface PlaybackError {
    val errorCode: Int
    val errorDomain: ErrorDomain
    val errorMessage: Int
    val errorDescription: Int
}
