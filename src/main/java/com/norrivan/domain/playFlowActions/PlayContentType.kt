/*
 * Enumerates content kinds; only MOVIE and EPISODE let non-live content send heartbeats.
 */
package com.norrivan.domain.playFlowActions

enum class PlayContentType {
    MOVIE,
    EPISODE,
    PREROLL,
    TRAILER,
    UNKNOWN,
    PROMO
}
