/*
 * Holds attribute keys describing an episode event: playhead position, episode, season, free flag,
 * playlist id and duration, plus the item_details object key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackEpisode {
    companion object {
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val PLAYHEAD_POSITION = "playhead_position"
        const val EPISODE = "episode"
        const val SEASON = "season"
        const val IS_FREE = "is_free"
        const val PLAYLIST_ID = "playlist_id"
        const val DURATION = "duration"
    }
}
