/*
 * Holds attribute key names for track selection tracking as companion constants.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackTrackSelection {
    companion object {
        const val LABEL = "label"
        const val LANGUAGE = "language"
    }
}
