/*
 * Holds attribute keys for live TV tracking: channel id, name and short name, the playing title,
 * and the item_details key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackLiveTv {
    companion object {
        const val ID = "id"
        const val CHANNEL_NAME = "channel_name"
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val CHANNEL_SHORTNAME = "channel_short_name"
        const val PLAYING_TITLE = "playing_title"
    }
}
