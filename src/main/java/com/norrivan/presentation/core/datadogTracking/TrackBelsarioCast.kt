/*
 * Holds attribute key strings for cast tracking; VIDEO_KEY is sent as item_details, not as a
 * video-named key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackBelsarioCast {
    companion object {
        const val VIDEO_KEY = "item_details"
        const val TITLE = "title"
        const val PLAYLIST_ID = "playlist_id"
        const val IS_LIVE = "isLive"
    }
}
