package com.norrivan.domain.analytics.events

/**
 * Currently this is only Belsario.
 */
enum class CastSessionProvider(val value: String) {
    /**
     * value is the lowercase string form of this provider.
     */
    BELSARIO("belsario")
}
