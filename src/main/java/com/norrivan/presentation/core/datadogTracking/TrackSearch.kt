/*
 * Holds attribute keys for search-result tracking, including the result's index, type and the
 * title of its collection.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackSearch {
    companion object {
        const val TITLE = "title"
        const val ID = "id"
        const val INDEX = "index"
        const val COLLECTION_TITLE = "collection_title"
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val TYPE = "type"
    }
}
