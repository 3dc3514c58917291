/*
 * Series-tab actions with the same three constant names as MoviesTrackAction, using the _series
 * suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class SeriesTrackAction(
    override val value: String,
) : TrackAction {
    ITEM("mediaItem_series"),
    PROGRESS_ITEM("watch_series"),
    HARD_PRESS("hardPress_series"),
}
