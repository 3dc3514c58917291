/*
 * Gathers the attribute keys and value strings used to report a deeplink: the object key, field
 * names, and three enums for action, identifier-field and content-type strings. Each enum carries
 * its string in value, so callers send value rather than the enum name. The season and episode
 * keys match those in TrackDetails.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackDeeplink {
    companion object {
        const val DEEPLINK_OBJECT_KEY = "deeplink"

        // deeplink values
        const val SEASON_NUMBER = "season_number"
        const val EPISODE_NUMBER = "episode_number"
        const val PLAY_TRAILER = "play_trailer"

        // deeplink fields
        const val ACTION = "action"
        const val TYPE = "type"
        const val DEEPLINK_SOURCE_KEY = "source"
        const val DEEPLINK_VALUE_KEY = "value"
        const val WIDGET_SOURCE = "widget"


        // deeplink fields values
        enum class ActionType(val value: String) {
            NAVIGATE("navigate"),
            PLAY("play"),
            ADD_TO_QUEUE("add_to_queue")
        }

        /**
         * Each value names the identifier field for a content kind; GENRE and ADD_ID do not follow
         * the _id suffix the others use.
         */
        enum class Id(val value: String) {
            MOVIE("movie_id"),
            SERIES("series_id"),
            EXTRA("extra_id"),
            COLLECTION("collection_id"),
            APP_SECTION("app_section_id"),
            GENRE("genre"),
            OFFER("offer_id"),
            ADD_ID("add")
        }

        enum class Type(val value: String) {
            MOVIE("movie"),
            SERIES("series"),
            LIVE_TV("live_tv"),
            EXTRA("extra"),
            COLLECTION("collection"),
            APP_SECTION("app_section"),
            OFFER("offer"),
            /**
             * SUBSCRIBE reuses the string offer, so once sent it cannot be told apart from OFFER.
             */
            SUBSCRIBE("offer"),
            ADD("add")
        }
    }
}
