/*
 * Holds attribute keys for download-item tracking: title, id, index, item count and the
 * item_details object key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackDownloads {
    companion object {
        const val TITLE = "title"
        const val ID = "id"
        const val INDEX = "index"
        const val ITEM_COUNT = "item_count"
        const val ITEM_DETAILS_OBJECT = "item_details"
    }
}
