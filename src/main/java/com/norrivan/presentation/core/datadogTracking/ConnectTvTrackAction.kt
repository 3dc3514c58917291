/*
 * Single-constant enum that gives the connect-TV submit action its tracked string.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ConnectTvTrackAction(
    override val value: String,
) : TrackAction {
    SUBMIT("submit_connectTv"),
}
