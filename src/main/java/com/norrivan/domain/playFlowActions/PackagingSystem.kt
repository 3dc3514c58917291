/*
 * Enumerates the stream packaging formats DASH and HLS, plus UNKNOWN.
 */
package com.norrivan.domain.playFlowActions

enum class PackagingSystem {
    DASH,
    HLS,
    UNKNOWN
}
