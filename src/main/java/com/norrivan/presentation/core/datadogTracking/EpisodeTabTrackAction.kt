/*
 * Episode-tab actions, each with a value ending in _episodes rather than the enum's EpisodeTab
 * wording.
 */
package com.norrivan.presentation.core.datadogTracking

enum class EpisodeTabTrackAction(
    override val value: String,
) : TrackAction {
    WATCH("watch_episodes"),
    DOWNLOAD("download_episodes"),
    EPISODE_CARD("episodeCard_episodes"),
    SEASON_PICKER("picker_episodes"),
}
