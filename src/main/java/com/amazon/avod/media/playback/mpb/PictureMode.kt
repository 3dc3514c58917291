/*
 * Picture modes, each paired with a lowercase friendlyName string.
 */
package com.amazon.avod.media.playback.mpb

/**
 * Picture Mode
 */
enum class PictureMode(val friendlyName: String) {
    NONE("none"),
    FILM_MAKER("filmmaker"),
    BROADCAST("broadcast"),
}
