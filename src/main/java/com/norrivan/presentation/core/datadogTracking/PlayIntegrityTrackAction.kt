/*
 * Records success and failure outcomes for two stages, warm-up and token request. Each outcome has
 * its own value suffixed _playIntegrity.
 */
package com.norrivan.presentation.core.datadogTracking

enum class PlayIntegrityTrackAction(
    override val value: String,
) : TrackAction {
    WARM_UP_SUCCESSFUL("warmUpSuccessful_playIntegrity"),
    WARM_UP_FAILED("warmUpFailed_playIntegrity"),
    TOKEN_REQUEST_SUCCESSFUL("tokenRequestSuccessful_playIntegrity"),
    TOKEN_REQUEST_FAILED("tokenRequestFailed_playIntegrity"),
    /**
     * This semicolon ends the constant list, and members may follow it.
     */
    ;
}
