/*
 * Holds attribute keys for a main media item, recording its id, index, title and type, plus its
 * collection's short name and display type and the item_details key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackMainMediaItem {
    companion object {
        const val ID = "id"
        const val INDEX = "index"
        const val TITLE = "title"
        const val COLLECTION_SHORT_NAME = "collection_short_name"
        const val COLLECTION_DISPLAY_TYPE = "collection_display_type"
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val TYPE = "type"
    }
}
