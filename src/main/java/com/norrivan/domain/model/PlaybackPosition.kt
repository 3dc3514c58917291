/*
 * Holds a playback offset as whole seconds; instances come only from the factory functions.
 */
package com.norrivan.domain.model

class PlaybackPosition private constructor(val seconds: Long) {
    companion object {
        fun fromSeconds(seconds: Long): PlaybackPosition = PlaybackPosition(seconds)

        /**
         * Integer division truncates, so 1999 ms gives 1 second.
         */
        fun fromMilliseconds(milliseconds: Long): PlaybackPosition =
            PlaybackPosition(milliseconds / 1000)
    }
}
