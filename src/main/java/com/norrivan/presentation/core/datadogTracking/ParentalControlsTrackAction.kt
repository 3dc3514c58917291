package com.norrivan.presentation.core.datadogTracking

/**
 * The single entry follows the action_screen form as submit_parentalControls.
 */
enum class ParentalControlsTrackAction(
    override val value: String,
) : TrackAction {
    SUBMIT("submit_parentalControls"),
}
