/*
 * Holds attribute key strings for detail-screen tracking: the movie or series key, id and playlist
 * id, flags for playing the content, playing the trailer or adding to the queue on init, and
 * season and episode numbers.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackDetails {

    companion object {
        const val MOVIE_KEY = "movie"
        const val SERIES_KEY = "series"
        const val ID = "id"
        const val PLAYLIST_ID = "playlist_id"
        const val SHOULD_PLAY_CONTENT_ON_INIT = "should_play_content_on_init"
        const val SHOULD_PLAY_TRAILER_ON_INIT = "should_play_trailer_on_init"
        const val SHOULD_ADD_TO_QUEUE = "should_add_to_queue"
        const val SEASON_NUMBER = "season_number"
        const val EPISODE_NUMBER = "episode_number"
    }
}
