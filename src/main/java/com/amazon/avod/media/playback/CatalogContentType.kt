/*
 * Lists catalog content types, with static helpers that each test a value against one type; isLive
 * is the only helper that matches two types.
 */
package com.amazon.avod.media.playback

/**
 * Enumeration that holds Catalog content types.
 */
enum class CatalogContentType {
    MOVIE,
    SHOW,
    SERIES,
    SEASON,
    EPISODE,
    EVENT,
    LIVE_EVENT_ITEM,
    VOD_EVENT_ITEM,
    STATION;

    companion object {
        @JvmStatic
        fun isMovie(contentType: CatalogContentType): Boolean {
            return MOVIE == contentType
        }

        @JvmStatic
        fun isEpisode(contentType: CatalogContentType): Boolean {
            return EPISODE == contentType
        }

        @JvmStatic
        fun isSeason(contentType: CatalogContentType): Boolean {
            return SEASON == contentType
        }

        @JvmStatic
        fun isSeries(contentType: CatalogContentType): Boolean {
            return SERIES == contentType
        }

        @JvmStatic
        fun isLive(contentType: CatalogContentType): Boolean {
            // Only EVENT and LIVE_EVENT_ITEM count as live; VOD_EVENT_ITEM and STATION return
            // false.
            return EVENT == contentType ||
                    LIVE_EVENT_ITEM == contentType
        }
    }
}
