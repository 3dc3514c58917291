/*
 * Two search-screen actions, each with a value suffixed _search.
 */
package com.norrivan.presentation.core.datadogTracking

enum class SearchTrackAction(
    override val value: String,
) : TrackAction {
    ITEM("mediaItem_search"),
    HARD_PRESS("hardPress_search"),
}
