/*
 * Holds attribute keys for movie-item tracking, including the item's index, its genre and the
 * item_details key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackMovies {
    companion object {
        const val TITLE = "title"
        const val ID = "id"
        const val INDEX = "index"
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val GENRE = "genre"
    }
}
