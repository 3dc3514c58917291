/*
 * Holds attribute keys for My List tracking, covering each item's title, id, index and type plus
 * the list's item count.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackMyList {
    companion object {
        const val TITLE = "title"
        const val ID = "id"
        const val INDEX = "index"
        const val TYPE = "type"
        const val ITEM_COUNT = "item_count"
        const val ITEM_DETAILS_OBJECT = "item_details"
    }
}
