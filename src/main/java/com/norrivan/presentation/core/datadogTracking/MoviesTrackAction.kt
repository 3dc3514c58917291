/*
 * Movies-tab actions with the same three constant names as SeriesTrackAction, differing only in
 * the _movies suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class MoviesTrackAction(
    override val value: String,
) : TrackAction {
    ITEM("mediaItem_movies"),
    PROGRESS_ITEM("watch_movies"),
    HARD_PRESS("hardPress_movies"),
}
