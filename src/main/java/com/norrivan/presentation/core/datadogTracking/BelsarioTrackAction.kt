/*
 * Supplies the single cast-start action name as a TrackAction string.
 */
package com.norrivan.presentation.core.datadogTracking

enum class BelsarioTrackAction(override val value: String) : TrackAction {
    START_CAST("startCast")
}
