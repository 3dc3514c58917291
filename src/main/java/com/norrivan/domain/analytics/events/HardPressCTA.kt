/*
 * Lists the call-to-action choices in a hard-press menu, each with a human-readable label in
 * value.
 */
package com.norrivan.domain.analytics.events

enum class HardPressCTA(val value: String) {
    PLAY("Play"),
    RESUME("Resume"),
    PLAY_TRAILER("Play Trailer"),
    VIEW_DETAILS("View Details"),
    ADD_TO_LIST("Add to My List"),
    REMOVE_FROM_LIST("Remove from My List"),
}
