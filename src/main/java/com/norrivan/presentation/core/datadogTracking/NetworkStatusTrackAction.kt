/*
 * Two connectivity states whose values are bare names with no screen suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class NetworkStatusTrackAction(
    override val value: String,
) : TrackAction {
    AVAILABLE("networkAvailable"),
    UNAVAILABLE("networkUnavailable"),
}
